/*
 * A TextView that swaps in a bold font read from the app's assets in each of the three standard
 * constructors, so it looks the same whether it is built in code or inflated from XML with or
 * without a default style.
 */
package com.bramerel.designlabfoto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class MontserratBoldView extends TextView {

    public MontserratBoldView(Context context) {
        super(context);
        setTypeface(context);
    }

    public MontserratBoldView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTypeface(context);
    }

    public MontserratBoldView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(context);
    }

    /**
     * Each construction reads the font file from assets again; no typeface is shared between
     * instances.
     */
    private void setTypeface(Context context) {
        setTypeface(Typeface.createFromAsset(context.getAssets(), "font/Montserrat-Bold_0.otf"));
    }
}
