/*
 * Lists font choices, drawing each name in its own typeface loaded from the app's assets, and
 * hands the tapped Font_Photo to the optional listener.
 */
package com.bramerel.designlabfoto.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramerel.designlabfoto.R;
import com.bramerel.designlabfoto.data.Font_Photo;

import java.util.ArrayList;

public class FontTextAdapter extends RecyclerView.Adapter<FontTextAdapter.ViewHolder> {

    /**
     * Used for getAssets both in binding and by the inner ViewHolder.
     */
    Context context;
  private ArrayList<Font_Photo> listFont;

  public OnClickItemListener onClickItemListener;

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    public interface OnClickItemListener{
        void onClickItem(Font_Photo fonts);
    }

  public FontTextAdapter(Context context, ArrayList<Font_Photo> listFont) {
    this.context = context;
    this.listFont = listFont;
  }


  @NonNull
  @Override
  public FontTextAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_fonts, viewGroup, false);

    return new FontTextAdapter.ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull final FontTextAdapter.ViewHolder viewHolder, int position) {
     final Font_Photo font = listFont.get(position);
     viewHolder.tvFont.setText(font.getName());
    // Read on every bind from fonts/ plus getFont(); createFromAsset throws if that asset is
    // missing, and this typeface replaces the ViewHolder's default.
    viewHolder.tvFont.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/"+font.getFont()));
    // Only the text view listens, so taps elsewhere in the row report nothing; with no listener a
    // tap does nothing.
    viewHolder.tvFont.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (onClickItemListener!=null){
          onClickItemListener.onClickItem(font);
        }
      }
    });

  }

  @Override
  public int getItemCount() {
    return listFont.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    TextView tvFont;
    public ViewHolder(View itemView) {
      super(itemView);
      tvFont = itemView.findViewById(R.id.tvFont);
      // Default from the font/ folder, not the fonts/ folder used in binding; each bind overrides
      // it.
      tvFont.setTypeface(Typeface.createFromAsset(context.getAssets(),"font/SF-UI-Display-Light.otf"));

    }
  }
}
