/*
 * Shows stories as a name and an image, with a fallback drawable when the image fails to load. A
 * tap reports the story's name and a long press its id and name, each to its own optional
 * listener. The adapter reads the caller's list and changes nothing in it.
 */
package com.bramerel.designlabfoto.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramerel.designlabfoto.R;
import com.bramerel.designlabfoto.data.Story_Photo;

import java.util.ArrayList;

public class StoryPhotoAdapter extends RecyclerView.Adapter<StoryPhotoAdapter.ViewHolder>{
    private Context context;
    /**
     * Replaced by the caller's list in the constructor; binding indexes it directly by position.
     */
    private ArrayList<Story_Photo> listStory = new ArrayList<>();
    public OnItemClickedListener onItemClickedListener;
    /**
     * Its boolean result is ignored; the long press is consumed whatever it returns.
     */
    public OnItemLongClickListener onItemLongClickListener;

    public StoryPhotoAdapter(Context context, ArrayList<Story_Photo> listStory) {
        this.listStory = listStory;
        this.context = context;
    }

    public interface OnItemClickedListener{
        void onItemClick(String name);
    }

    public interface OnItemLongClickListener{
        boolean onItemLongClick(int id, String name);
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @NonNull
    @Override
    public StoryPhotoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view  = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_story,viewGroup,false);
        return new StoryPhotoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StoryPhotoAdapter.ViewHolder viewHolder, int position) {
        final Story_Photo story = listStory.get(position);
        viewHolder.tvName.setText(story.getName());
        // defaults is drawn when getImage() cannot be loaded, so the row shows that drawable
        // instead of staying empty.
        Glide.with(context).load(story.getImage()).error(R.drawable.defaults).into(viewHolder.imStory);
        // Set on the whole row at each bind, so a recycled view gets listeners capturing its
        // current story.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickedListener!=null){
                    onItemClickedListener.onItemClick(story.getName());
                }
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener the press is still consumed, so a long press never falls
                // through to a click.
                if (onItemLongClickListener != null){
                    onItemLongClickListener.onItemLongClick(story.getId(),story.getName());
                }
                // Returning true consumes the long press, so the click listener does not also run
                // on release.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return listStory.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imStory;
        TextView tvName;
        FrameLayout line;
        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvNameStory);
            imStory = itemView.findViewById(R.id.imStory);
            line = itemView.findViewById(R.id.line);
        }
    }
}
