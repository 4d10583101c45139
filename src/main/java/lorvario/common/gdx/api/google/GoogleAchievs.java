/*
 * Achievement operations a backend provides: step increments, absolute steps, unlock and
 * percentage, plus showing the achievement screen and checking sign-in for it.
 */
package lorvario.common.gdx.api.google;

public interface GoogleAchievs {

    void increment(String id, int steps);
    void setSteps(String id, int steps);
    void unlock(String id);
    void setPercentage(String id, float percentage);

    void showAchievs();
    boolean isAchievementSignedIn();
}
