/*
 * Stand-in for the game-service helper utilities: whether a screen reader is on, plain
 * OK dialogs for errors and messages, and an in-memory count of quizzes played with a flag
 * saying whether they have been reported since the last one was played.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

public final class BaseGameUtils {

    private static final String TAG = "BaseGameUtils";

    private static int quizzesPlayed;
    /** True when no quiz was played since the last report. */
    private static boolean quizzesReported = true;

    private BaseGameUtils() {
    }

    /** A screen reader is active when accessibility is on and touch exploration is enabled. */
    public static boolean isScreenReaderActive(Context context) {
        AccessibilityManager am =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }

    /** Shows the error message named by errorDescription in an OK dialog. */
    public static void showActivityResultError(Activity activity, int requestCode,
                                               int actualResponseCode, int errorDescription) {
        if (activity == null) {
            return;
        }
        Log.w(TAG, "Activity result error: request " + requestCode + ", response " + actualResponseCode);
        makeSimpleDialog(activity, activity.getString(errorDescription)).show();
    }

    /** An OK dialog with the given text; the caller shows it. */
    public static Dialog makeSimpleDialog(Activity activity, String text) {
        return new AlertDialog.Builder(activity)
                .setMessage(text)
                .setNeutralButton(android.R.string.ok, null)
                .create();
    }

    public static synchronized void incrementQuizzesPlayed() {
        quizzesPlayed++;
        quizzesReported = false;
    }

    public static synchronized boolean areQuizzesReported() {
        return quizzesReported;
    }

    public static synchronized void setQuizzesReported(boolean reported) {
        quizzesReported = reported;
    }
}
