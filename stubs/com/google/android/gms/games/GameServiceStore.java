/*
 * Stand-in for the game server's per-player storage, shared by the game-service clients of
 * this package. Everything lives in the app's own data: SharedPreferences file
 * "play_games_standin", every key prefixed by the signed-in account's email and "/":
 *   <email>/snapshot/<name>               saved game contents, Base64
 *   <email>/snapshot/<name>/description   description of the last commit
 *   <email>/leaderboard/<id>              best raw score submitted (long)
 *   <email>/achievement/<id>/unlocked     true once unlocked (boolean)
 *   <email>/achievement/<id>/steps        steps incremented so far (int)
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

final class GameServiceStore {

    static final String PREFS_FILE = "play_games_standin";

    final SharedPreferences prefs;
    /** Key prefix of the player, or null when no account was given. */
    private final String prefix;
    final GoogleSignInAccount account;

    GameServiceStore(Context context, GoogleSignInAccount account) {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        this.account = account;
        this.prefix = (account == null || account.getEmail() == null) ? null : account.getEmail() + "/";
    }

    boolean signedIn() {
        return prefix != null;
    }

    String key(String kind, String id) {
        return prefix + kind + "/" + id;
    }

    static ApiException signInRequired() {
        return new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No signed-in account"));
    }
}
