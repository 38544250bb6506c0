package com.belmenia.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Map;

public class TypefaceUtily {

    /**
     * Replaces the default face named by defaultFontName (e.g. "SERIF") with the font file in the
     * assets, for every view that later asks for that face, by name or through the constant.
     */
    @SuppressWarnings("unchecked")
    public static void overrideFont(Context context, String defaultFontName, String customFontAssetPath) {
        try {
            Typeface customFont = Typeface.createFromAsset(context.getAssets(), customFontAssetPath);
            Field defaultFont = Typeface.class.getDeclaredField(defaultFontName);
            defaultFont.setAccessible(true);
            defaultFont.set(null, customFont);
            Field systemFontMap = Typeface.class.getDeclaredField("sSystemFontMap");
            systemFontMap.setAccessible(true);
            Map<String, Typeface> fonts = (Map<String, Typeface>) systemFontMap.get(null);
            fonts.put(defaultFontName.toLowerCase(), customFont);
        } catch (Exception e) {
            Log.e("TypefaceUtily", "Can not set custom font " + customFontAssetPath + " instead of " + defaultFontName, e);
        }
    }
}
