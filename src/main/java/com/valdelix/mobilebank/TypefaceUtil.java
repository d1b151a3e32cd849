package com.valdelix.mobilebank;

import android.content.Context;
import android.graphics.Typeface;

import com.valdelix.helpers.LogHelper;

import java.lang.reflect.Field;

public class TypefaceUtil {

    private TypefaceUtil() {
    }

    /**
     * Replaces Typeface's static field of that name (e.g. "SERIF") with the font from the assets.
     * A name that is no Typeface field, or a field that cannot be set, is only logged.
     */
    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        try {
            Typeface customFont = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);
            Field field = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            field.setAccessible(true);
            field.set(null, customFont);
        } catch (Exception e) {
            LogHelper.w("TypefaceUtil", "Cannot override " + defaultFontNameToOverride + ": " + e);
        }
    }
}
