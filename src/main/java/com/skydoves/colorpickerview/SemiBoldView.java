/*
 * A TextView that always shows a semi-bold font loaded from the app assets. Each constructor calls
 * the private helper after the superclass constructor, so this font replaces any typeface applied
 * from XML attributes or styles.
 */
package com.skydoves.colorpickerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
public class SemiBoldView extends TextView {

    public SemiBoldView(final Context context) {
        super(context);
        setTypeface(context);
    }

    public SemiBoldView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        setTypeface(context);
    }

    public SemiBoldView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr){
        super(context, attrs, defStyleAttr);
        setTypeface(context);
    }

    private void setTypeface(final Context context) {
        // Each new view loads the font again from the asset path, which is relative to the assets
        // root.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "font/Montserrat-SemiBold_0.otf"));
    }
}
