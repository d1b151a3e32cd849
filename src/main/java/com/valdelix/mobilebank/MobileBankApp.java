/*
 * Before any activity starts, asks TypefaceUtil to replace the SERIF, MONOSPACE, NORMAL and SANS
 * default typefaces with one bundled font asset, fonts/main_font.ttf.
 */
package com.valdelix.mobilebank;

import android.app.Application;

public class MobileBankApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/main_font.ttf");
        TypefaceUtil.overrideFont(getApplicationContext(), "MONOSPACE", "fonts/main_font.ttf");
        TypefaceUtil.overrideFont(getApplicationContext(), "NORMAL", "fonts/main_font.ttf");
        TypefaceUtil.overrideFont(getApplicationContext(), "SANS", "fonts/main_font.ttf");
    }
}
