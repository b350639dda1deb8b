/*
 * Stand-in for the game service's players client: the current player is the signed-in
 * account, named by the account's display name (its email when it has none).
 */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {

    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        if (account == null || account.getEmail() == null) {
            return Tasks.forException(GameServiceStore.signInRequired());
        }
        String name = account.getDisplayName() != null ? account.getDisplayName() : account.getEmail();
        return Tasks.forResult(new Player(name));
    }
}
