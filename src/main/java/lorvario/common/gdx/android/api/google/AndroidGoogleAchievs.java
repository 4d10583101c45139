package lorvario.common.gdx.android.api.google;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;

import lorvario.common.gdx.api.google.GoogleAchievs;

/**
 * Achievement writes are forwarded to a Play Games AchievementsClient built from the last
 * signed-in account. setSteps, increment and unlock quietly do nothing when isAvailable() is
 * false. showAchievs either opens the achievements screen through the adapter's
 * startActivityForResult, using RC_ACHIEVEMENT_UI, or starts sign-in.
 */
public class AndroidGoogleAchievs extends AndroidGoogleGamesAdapter implements GoogleAchievs {
    final static int RC_ACHIEVEMENTS = 9002;
    final static int RC_ACHIEVEMENT_UI = 9003;

    @Override
    public void setSteps(String achievementId, int steps) {
        if (!isAvailable()) {
            return;
        }

        getClient().setSteps(achievementId, steps);
    }

    @Override
    public void setPercentage(String achievementId, float percentage) {

    }

    @Override
    public void increment(String achievementId, int delta) {
        if (!isAvailable()) {
            return;
        }

        getClient().increment(achievementId, delta);
    }

    /**
     * A new client is built on each call from androidGames.getAccount(), so it always uses the
     * current last signed-in account; androidGames is set by AndroidGoogleGames.setupAdapter.
     */
    private AchievementsClient getClient() {
        GoogleSignInAccount account = androidGames.getAccount();

        return Games.getAchievementsClient(activity, account);
    }

    @Override
    public void unlock(String achievementId) {
        if (!isAvailable()) {
            return;
        }

        getClient().unlock(achievementId);
    }

    @Override
    public boolean isAchievementSignedIn() {
        // games.client is the proxy of the client that AndroidGoogleGames.init assigns.
        return games.client.isSignedIn();
    }

    @Override
    public void showAchievs() {
        if (!games.isAvailable()) {
            return;
        }

        // When signed out, this only starts sign-in; the achievements screen is not opened after
        // sign-in finishes, so the user has to call again.
        if (isSignedIn()) {
            getClient().getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                    }
                });
        } else {
            signIn();
        }

    }
}
