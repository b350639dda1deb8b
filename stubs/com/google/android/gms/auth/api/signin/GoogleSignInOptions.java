/*
 * Stand-in for the sign-in service's request options: whether the email is asked for and
 * which extra scopes are requested. The sign-in intent carries them along.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleSignInOptions {

    /** Options for signing in to the game service: no email, no extra scopes. */
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
            new GoogleSignInOptions(false, Collections.<Scope>emptyList());

    final boolean emailRequested;
    final List<Scope> scopes;

    private GoogleSignInOptions(boolean emailRequested, List<Scope> scopes) {
        this.emailRequested = emailRequested;
        this.scopes = Collections.unmodifiableList(new ArrayList<>(scopes));
    }

    public static final class Builder {
        private boolean emailRequested;
        private final List<Scope> scopes = new ArrayList<>();

        public Builder(GoogleSignInOptions base) {
            emailRequested = base.emailRequested;
            scopes.addAll(base.scopes);
        }

        public Builder requestEmail() {
            emailRequested = true;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            addScope(scope);
            for (Scope s : more) {
                addScope(s);
            }
            return this;
        }

        private void addScope(Scope scope) {
            if (!scopes.contains(scope)) {
                scopes.add(scope);
            }
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(emailRequested, scopes);
        }
    }
}
