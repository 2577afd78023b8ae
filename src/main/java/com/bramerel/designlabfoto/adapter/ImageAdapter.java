/*
 * Shows image paths as thumbnails loaded by Glide, each with delete and save buttons that pass the
 * item's path to the optional listener. The adapter only reports taps: it neither deletes, saves
 * nor edits listImage. A caller that removes a path must change the list it passed in and notify
 * the adapter.
 */
package com.bramerel.designlabfoto.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bramerel.designlabfoto.R;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    private Context context;
    /**
     * Replaced by the constructor with the caller's list, which binding reads by position.
     */
    private ArrayList<String> listImage = new ArrayList<>();
    public OnClickItemImage onClickItemImage;
    public interface OnClickItemImage{
        void onClickSave(String path);
        void onClickDel(String path);
    }

    public void setOnClickItemImage(OnClickItemImage onClickItemImage) {
        this.onClickItemImage = onClickItemImage;
    }

    public ImageAdapter(Context context, ArrayList<String> listImage) {
        this.context = context;
        this.listImage = listImage;
    }



    @NonNull
    @Override
    public ImageAdapter.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_image, parent, false);
        return new ImageAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final String image = listImage.get(position);
        // Glide loads the path string into imShow; loading into the view also replaces any earlier
        // load started on a recycled row.
        Glide.with(context).load(image).into(holder.imShow);

        holder.imDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes both buttons do nothing.
                if (onClickItemImage!=null){
                    onClickItemImage.onClickDel(image);
                }
            }
        });

        holder.imSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickItemImage!=null){
                    onClickItemImage.onClickSave(image);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listImage.size();
    }




    /**
     * imShow holds the picture; imDel and imSave are the buttons wired in binding.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imShow,imSave,imDel;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imShow = itemView.findViewById(R.id.imShow);
            imDel = itemView.findViewById(R.id.imDel);
            imSave = itemView.findViewById(R.id.imSave);
        }
    }
}
