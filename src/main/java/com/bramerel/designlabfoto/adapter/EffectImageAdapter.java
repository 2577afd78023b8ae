/*
 * Lists blend swatches, tinting each item's image by its colour number and showing imEdit only
 * while the item's check flag is set. A tap changes check flags in the caller's list, records the
 * tapped position in lastPos, and reports the chosen colour number, or 0 on uncheck, to the
 * optional listener. It then calls notifyDataSetChanged so every row is rebound. The flags, not
 * the views, hold the state: binding only reads them, so a tap's changes reach other rows through
 * that rebind.
 */
package com.bramerel.designlabfoto.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bramerel.designlabfoto.R;
import com.bramerel.designlabfoto.data.Blend_Photo;

import java.util.ArrayList;

public class EffectImageAdapter extends RecyclerView.Adapter<EffectImageAdapter.ViewHolder> {
    private Context context;
    /**
     * The constructor replaces this with the caller's list itself, so flags set by taps are
     * visible to the caller.
     */
    ArrayList<Blend_Photo> listEffect = new ArrayList<>();
    public OnItemClickedListener onItemClickedListener;
    /**
     * Position of the item last checked by a tap, or -1 before any tap and after an uncheck; flags
     * already true in the given list are not reflected here.
     */
    private int lastPos = -1;

    /**
     * Receives the blend's colour number when an item is checked, and 0 when the checked item is
     * unchecked.
     */
    public interface OnItemClickedListener {
        void onItemClick(int colorNumber);
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    public EffectImageAdapter(Context context, ArrayList<Blend_Photo> listEffect) {
        this.context = context;
        this.listEffect = listEffect;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blend_filter, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Sets the tint and imEdit from the item, then installs a click listener that captures this
     * position; each tap ends in notifyDataSetChanged, so listeners are reinstalled with current
     * positions on the next bind.
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder,final int position) {
        final Blend_Photo blend = listEffect.get(position);

        //tint the item with the blend's color
        switch (blend.getColorNumber()) {
            case 1:
                viewHolder.imBlend.setColorFilter(context.getResources().getColor(R.color.mcolor1));
                break;
            case 2:
                viewHolder.imBlend.setColorFilter(context.getResources().getColor(R.color.mcolor2));
                break;
            case 3:
                viewHolder.imBlend.setColorFilter(context.getResources().getColor(R.color.mcolor3));
                break;
            case 4:
                viewHolder.imBlend.setColorFilter(context.getResources().getColor(R.color.mcolor4));
                break;
            case 5:
                viewHolder.imBlend.setColorFilter(context.getResources().getColor(R.color.mcolor5));
                break;
            case 6:
                viewHolder.imBlend.setColorFilter(context.getResources().getColor(R.color.mcolor6));
                break;
            case 7:
                viewHolder.imBlend.setColorFilter(context.getResources().getColor(R.color.mcolor7));
                break;
            case 8:
                viewHolder.imBlend.setColorFilter(context.getResources().getColor(R.color.mcolor8));
                break;
            case 9:
                viewHolder.imBlend.setColorFilter(context.getResources().getColor(R.color.mcolor9));
                break;
            case 10:
                viewHolder.imBlend.setColorFilter(context.getResources().getColor(R.color.mcolor10));
                break;
            case 11:
                viewHolder.imBlend.setColorFilter(context.getResources().getColor(R.color.mcolor11));
                break;
            case 12:
                viewHolder.imBlend.setColorFilter(context.getResources().getColor(R.color.mcolor12));
                break;
            case 13:
                viewHolder.imBlend.setColorFilter(context.getResources().getColor(R.color.mcolor13));
                break;
            case 14:
                viewHolder.imBlend.setColorFilter(context.getResources().getColor(R.color.mcolor14));
                break;
            case 15:
                viewHolder.imBlend.setColorFilter(context.getResources().getColor(R.color.mcolor15));
                break;
            case 16:
                viewHolder.imBlend.setColorFilter(context.getResources().getColor(R.color.mcolor16));
                break;
            case 17:
                viewHolder.imBlend.setColorFilter(context.getResources().getColor(R.color.mcolor17));
                break;
            case 18:
                viewHolder.imBlend.setColorFilter(context.getResources().getColor(R.color.mcolor18));
                break;

        }

        // Set both ways because a recycled row may still show another item's state.
        if (blend.isCheck()) {
            viewHolder.imEdit.setVisibility(View.VISIBLE);
        }else {
            viewHolder.imEdit.setVisibility(View.GONE);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trace with three items: tap 1 checks item 1, lastPos 1, reports its colour; tap
                // 2 clears item 1's flag, checks item 2, lastPos 2; tap 2 again clears it, lastPos
                // -1, reports 0.
                if (position == lastPos){
                    // Tapping the checked item again unchecks it and reports 0, which matches none
                    // of the tint colour numbers.
                    if (blend.isCheck()){
                        viewHolder.imEdit.setVisibility(View.GONE);
                        blend.setCheck(false);
                        lastPos = -1;
                        if (onItemClickedListener!=null){
                            onItemClickedListener.onItemClick(0);
                        }

                    }else{
                        // Reached only if the flag at lastPos was cleared outside this listener;
                        // the item is checked again and its colour reported.
                        viewHolder.imEdit.setVisibility(View.VISIBLE);
                        blend.setCheck(true);
                        if (onItemClickedListener!=null){
                            onItemClickedListener.onItemClick(blend.getColorNumber());
                        }
                        lastPos = position;
                    }
                }else{
                    // The previous row's view is not touched; clearing its flag is enough because
                    // the rebind below hides its imEdit.
                    if (lastPos != -1){
                       listEffect.get(lastPos).setCheck(false);
                    }
                    blend.setCheck(true);
                    viewHolder.imEdit.setVisibility(View.VISIBLE);
                    lastPos = position;
                    if (onItemClickedListener!=null){
                        onItemClickedListener.onItemClick(blend.getColorNumber());
                    }
                }
                // Rebinds every row so all flags changed above, including the previous item's,
                // appear on screen.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return listEffect.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imBlend;
        ImageView imEdit;
        public ViewHolder(View itemView) {
            super(itemView);
            imBlend = itemView.findViewById(R.id.imBlend);
            imEdit = itemView.findViewById(R.id.imEdit);
        }
    }
}
