// Stand-in for Google Play services' com.google.android.gms.games.AchievementsClient; not the SDK's code.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records every unlock, increment and setSteps call in submitted, in order; the achievements
 * screen is an intent with ACTION_SHOW_ACHIEVEMENTS.
 */
public class AchievementsClient {

    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    public static final class Submission {
        /** "unlock", "increment" or "setSteps". */
        public final String call;
        public final String achievementId;
        /** The delta or the steps; 0 for unlock. */
        public final int value;

        Submission(String call, String achievementId, int value) {
            this.call = call;
            this.achievementId = achievementId;
            this.value = value;
        }

        @Override
        public String toString() {
            return call + " " + achievementId + " " + value;
        }
    }

    public static final List<Submission> submitted = Collections.synchronizedList(new ArrayList<Submission>());

    AchievementsClient() {
    }

    public void unlock(String achievementId) {
        submitted.add(new Submission("unlock", achievementId, 0));
    }

    public void increment(String achievementId, int delta) {
        submitted.add(new Submission("increment", achievementId, delta));
    }

    public void setSteps(String achievementId, int steps) {
        submitted.add(new Submission("setSteps", achievementId, steps));
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }
}
