/*
 * Holds a single preference, whether to show the welcome dialog. It is read from a private
 * SharedPreferences file when the object is constructed, with true as the default when the key is
 * absent.
 */
package com.valdelix.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Loads the settings when created; setters change only this object until saveSettings().
 */
public class SettingsHelper {

    private static final String PREF_SHOW_WELCOME_DIALOG = "show_welcome_dialog";

    private final SharedPreferences prefs;
    private boolean showWelcomeDialog;

    public SettingsHelper(Context context) {
        prefs = context.getSharedPreferences("com.dorudgaran.mobilebank.debug", Context.MODE_PRIVATE);
        showWelcomeDialog = prefs.getBoolean(PREF_SHOW_WELCOME_DIALOG, true);
    }

    public boolean isShowWelcomeDialog() {
        return showWelcomeDialog;
    }

    public void setShowWelcomeDialog(boolean showWelcomeDialog) {
        this.showWelcomeDialog = showWelcomeDialog;
    }

    public void saveSettings() {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // Another SettingsHelper created afterwards therefore reads the new value.
        prefs.edit().putBoolean(PREF_SHOW_WELCOME_DIALOG, showWelcomeDialog).apply();
    }
}
