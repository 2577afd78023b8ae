/*
 * A color-picker flag that, on each refresh, shows the picked color as its hex code prefixed with
 * "#" and paints a swatch tile in that same color.
 */
package com.bramerel.designlabfoto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.skydoves.colorpickerview.AlphaTileView;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.flag.FlagView;

@SuppressLint("ViewConstructor")
public class CustomFlag extends FlagView {

    private TextView textView;
    private AlphaTileView alphaTileView;

    /**
     * Both child views are looked up once here; the layout passed in must contain both ids, or
     * onRefresh fails on a null view.
     */
    public CustomFlag(Context context, int layout) {
        super(context, layout);
        textView = findViewById(R.id.flag_color_code);
        alphaTileView = findViewById(R.id.flag_color_layout);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onRefresh(ColorEnvelope colorEnvelope) {
        textView.setText("#" + colorEnvelope.getHexCode());
        alphaTileView.setPaintColor(colorEnvelope.getColor());
    }
}
