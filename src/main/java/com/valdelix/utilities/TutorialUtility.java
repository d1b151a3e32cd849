/*
 * Tracks which in-app tutorials are completed, as bit flags in one int stored in private shared
 * preferences. Each POSITION constant is a distinct power of two. passTutorial ORs a flag in and
 * isPassed tests it, while totalPassed counts the set bits among the lowest twelve. progress turns
 * that count into a percentage, and reset clears all the flags.
 */
package com.valdelix.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class TutorialUtility {

    private static final String PREF_TUTORIAL_PROGRESS = "tutorial_progress";

    //رشته ای جهت شناسایی کلاس در زمان لاگ
    public static final String TAG = TutorialUtility.class.getSimpleName();

    private static final int TOTAL_TUTORIALS_COUNT = 12;
    public static final int POSITION_HOME = 1;
    public static final int POSITION_NAVIGATION = 2;
    public static final int POSITION_ACCOUNT = 4;
    public static final int POSITION_LOAN = 8;
    public static final int POSITION_SUPPORT = 16;
    public static final int POSITION_ABOUT = 32;
    public static final int POSITION_TRANSFER_SELF = 64;
    public static final int POSITION_TRANSFER_INTER_BRANCH = 128;
    public static final int POSITION_TRANSFER_SATNA = 256;
    public static final int POSITION_SELF_INS_PAY = 512;
    public static final int POSITION_INS_PAY = 1024;
    public static final int POSITION_CHANGE_PASSWORD = 2048;


    public static void passTutorial(Context context, int tutorial){
        SharedPreferences prefs = context.getSharedPreferences(
                "com.dorudgaran.mobilebank.debug", Context.MODE_PRIVATE);
        int num = prefs.getInt(PREF_TUTORIAL_PROGRESS, 0);
        // OR keeps the earlier flags, so repeating a call changes nothing; for example, stored 5
        // (home and account) OR LOAN 8 gives 13.
        num = num | tutorial;
        prefs.edit().putInt(PREF_TUTORIAL_PROGRESS, num).apply();
    }

    public static boolean isPassed(Context context, int tutorial){
        SharedPreferences prefs = context.getSharedPreferences(
                "com.dorudgaran.mobilebank.debug", Context.MODE_PRIVATE);
        int num = prefs.getInt(PREF_TUTORIAL_PROGRESS, 0);
        // If the argument combines several flags, this returns true when any one of them is set.
        return (num & tutorial) != 0;
    }

    public static int totalPassed(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "com.dorudgaran.mobilebank.debug", Context.MODE_PRIVATE);
        int num = prefs.getInt(PREF_TUTORIAL_PROGRESS, 0);
        int passed = 0;

        for (int i = 0; i < TOTAL_TUTORIALS_COUNT; i++) {
            // Only bits 0 to 11 are counted, matching the twelve POSITION values from 1 to 2048.
            if ((num >>> i & 1) == 1)
                passed++;
        }

        return passed;
    }

    public static int progress(Context context){
        // The cast floors the percentage; for example, 5 of 12 passed gives 41.66 and returns 41.
        return (int)(((double) totalPassed(context) / TOTAL_TUTORIALS_COUNT) * 100);
    }

    public static void reset(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "com.dorudgaran.mobilebank.debug", Context.MODE_PRIVATE);
        prefs.edit().putInt(PREF_TUTORIAL_PROGRESS, 0).apply();
    }
}
