/*
 * Stand-in for the sign-in service's client: gives the intent that opens the sign-in screen
 * and signs the kept account out of the app's data (see GoogleSignIn).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    /** Action of the sign-in screen's intent; the host answers it (see GoogleSignIn extras). */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra("requestEmail", options.emailRequested);
        String[] scopes = new String[options.scopes.size()];
        for (int i = 0; i < scopes.length; i++) {
            scopes[i] = options.scopes.get(i).getScopeUri();
        }
        intent.putExtra("scopes", scopes);
        return intent;
    }

    public Task<Void> signOut() {
        GoogleSignIn.prefs(context).edit()
                .remove(GoogleSignIn.KEY_EMAIL)
                .remove(GoogleSignIn.KEY_DISPLAY_NAME)
                .commit();
        return Tasks.forResult(null);
    }
}
