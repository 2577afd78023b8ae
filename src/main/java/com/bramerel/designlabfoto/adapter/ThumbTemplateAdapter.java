/*
 * Shows template thumbnails stored in the app's assets under layout/, one per file name, and
 * passes the tapped file name, still relative to that folder, to an optional listener. Rows use
 * item_thumb_template, whose image view has the id imTemplates.
 */
package com.bramerel.designlabfoto.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bramerel.designlabfoto.R;

import java.util.ArrayList;

public class ThumbTemplateAdapter extends RecyclerView.Adapter<ThumbTemplateAdapter.ViewHolder> {
    private Context context;
    /**
     * Package-private, and replaced by the caller's list in the constructor.
     */
    ArrayList<String> listFrame = new ArrayList<>();
    public OnItemClickedListener onItemClickedListener;
    public interface OnItemClickedListener{
        void onItemClick(String fileName);
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    public ThumbTemplateAdapter(Context context, ArrayList<String> listFrame) {
        this.context = context;
        this.listFrame = listFrame;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thumb_template, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int position) {
        final String fileName = listFrame.get(position);
        // Glide's view target on imFrame cancels the load that a recycled row started earlier, so
        // a late bitmap cannot replace this row's picture.
        Glide.with(context).load(Uri.parse("file:///android_asset/layout/"+fileName)).asBitmap().into(new BitmapImageViewTarget(viewHolder.imFrame));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // With no listener set a tap does nothing.
               if (onItemClickedListener!=null){
                   onItemClickedListener.onItemClick(fileName);
               }
            }
        });

    }

    @Override
    public int getItemCount() {
        return listFrame.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imFrame;
        public ViewHolder(View itemView) {
            super(itemView);
            // The field is named imFrame but is bound to the view with id imTemplates.
            imFrame = itemView.findViewById(R.id.imTemplates);
        }
    }
}
