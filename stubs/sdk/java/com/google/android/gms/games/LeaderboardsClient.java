// Stand-in for Google Play services' com.google.android.gms.games.LeaderboardsClient; not the SDK's code.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records every submitted score in submitted, in order; the board's screen is an intent with
 * ACTION_SHOW_LEADERBOARD and the board's id in EXTRA_LEADERBOARD_ID.
 */
public class LeaderboardsClient {

    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    public static final class Score {
        public final String leaderboardId;
        public final long score;

        Score(String leaderboardId, long score) {
            this.leaderboardId = leaderboardId;
            this.score = score;
        }

        @Override
        public String toString() {
            return leaderboardId + "=" + score;
        }
    }

    public static final List<Score> submitted = Collections.synchronizedList(new ArrayList<Score>());

    LeaderboardsClient() {
    }

    /**
     * Nothing is sent here, and every score is kept; Play Games submits it to its servers, and a
     * leaderboard keeps only the player's best score.
     */
    public void submitScore(String leaderboardId, long score) {
        submitted.add(new Score(leaderboardId, score));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }
}
