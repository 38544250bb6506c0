package com.belmenia.progressbar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CircularProgressDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Indeterminate material spinner; setColorSchemeResources sets the colours it turns through.
 */
public class MaterialProgressBar extends ImageView {

    private final CircularProgressDrawable progressDrawable;

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressDrawable = new CircularProgressDrawable(context);
        progressDrawable.setStyle(CircularProgressDrawable.LARGE);
        setImageDrawable(progressDrawable);
        progressDrawable.start();
    }

    public void setColorSchemeResources(int... colorResIds) {
        int[] colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), colorResIds[i]);
        }
        progressDrawable.setColorSchemeColors(colors);
    }
}
