/*
 * Stand-in for the sign-in service's entry point: the app asks it for a client, for the account
 * that is signed in now, and for the account carried back by the sign-in screen's answer.
 * The signed-in account is kept in the app's own data (SharedPreferences file
 * "google_sign_in_standin", keys "email" and "displayName") until the client signs out.
 * The sign-in screen is whoever answers GoogleSignInClient#getSignInIntent(); an OK answer
 * carries the chosen account in the extras EXTRA_EMAIL and EXTRA_DISPLAY_NAME.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /** Extra of the sign-in answer: the chosen account's email (required for success). */
    public static final String EXTRA_EMAIL = "email";
    /** Extra of the sign-in answer: the chosen account's display name (optional). */
    public static final String EXTRA_DISPLAY_NAME = "displayName";

    static final String PREFS_FILE = "google_sign_in_standin";
    static final String KEY_EMAIL = "email";
    static final String KEY_DISPLAY_NAME = "displayName";

    /** Application context remembered from getClient / getLastSignedInAccount. */
    private static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        remember(activity);
        return new GoogleSignInClient(activity.getApplicationContext(), options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        remember(context);
        SharedPreferences prefs = prefs(context);
        String email = prefs.getString(KEY_EMAIL, null);
        if (email == null) {
            return null;
        }
        return new GoogleSignInAccount(email, prefs.getString(KEY_DISPLAY_NAME, null));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null || email.isEmpty()) {
            return Tasks.forException(new ApiException(
                    new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No account in the sign-in answer")));
        }
        Context context = appContext;
        if (context == null) {
            return Tasks.forException(new ApiException(
                    new Status(CommonStatusCodes.DEVELOPER_ERROR, "getClient was never called")));
        }
        GoogleSignInAccount account =
                new GoogleSignInAccount(email, data.getStringExtra(EXTRA_DISPLAY_NAME));
        prefs(context).edit()
                .putString(KEY_EMAIL, account.getEmail())
                .putString(KEY_DISPLAY_NAME, account.getDisplayName())
                .commit();
        return Tasks.forResult(account);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    private static void remember(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }
}
