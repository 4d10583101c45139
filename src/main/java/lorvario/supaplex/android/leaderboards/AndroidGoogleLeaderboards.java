/*
 * Implements the game's leaderboard calls on Google Play Games. A LeaderboardsClient is built from
 * the signed-in account when the connection opens and dropped when it closes, so submitScore and
 * showLeaderboard depend on being called while connected. Showing a board fetches its intent
 * asynchronously and then launches it from the activity.
 */
package lorvario.supaplex.android.leaderboards;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnSuccessListener;

import lorvario.common.gdx.android.GdxActivity;
import lorvario.common.gdx.android.api.google.AndroidGoogleGames;
import lorvario.context.annotations.Autowired;
import lorvario.sp2.player.google.leaderboards.GoogleLeaderboards;

public class AndroidGoogleLeaderboards extends GoogleLeaderboards {

    // Request code used to show the leaderboard UI.
    static final int RC_LEADERBOARD_UI = 9004;

    @Autowired
    public AndroidGoogleGames games;

    @Autowired
    public GdxActivity activity;

    public LeaderboardsClient leaderboardsClient;

    @Override
    protected void onConnected() {
        super.onConnected();
        GoogleSignInAccount account = games.getAccount();
        leaderboardsClient = Games.getLeaderboardsClient(activity, account);
    }

    @Override
    protected void onDisconnected() {
        // Cleared before the superclass hears of the disconnect. After that, any call that uses
        // the client throws NullPointerException.
        leaderboardsClient = null;
        super.onDisconnected();
    }

    @Override
    public void submitScore(String leaderboardId, long score) {
        // Fire-and-forget: the task's result or failure is not observed here.
        leaderboardsClient.submitScore(leaderboardId, score);
    }

    @Override
    public void showLeaderboard(String leaderboardId) {
        leaderboardsClient.getLeaderboardIntent(leaderboardId)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        activity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                    }
                });
    }
}
