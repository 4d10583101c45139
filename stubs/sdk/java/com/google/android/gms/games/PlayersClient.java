// Stand-in for Google Play services' com.google.android.gms.games.PlayersClient; not the SDK's code.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {

    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * The signed-in local player's id; fails with sign-in required when there is no account.
     */
    public Task<String> getCurrentPlayerId() {
        if (account == null) {
            return Tasks.forException(new ApiException(4, "sign in required"));
        }
        // Gives the account id here; Play Games gives its own, different player id.
        return Tasks.forResult(account.getId());
    }
}
