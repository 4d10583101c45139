/*
 * Base for beans that work through the `GoogleGames` front. `games` is set by
 * `GoogleGames.createGoogleGamesAdapter`, and the helpers here forward events, sign-in and status
 * through it. `isSignedIn` and `signIn` treat a missing `games` as not signed in or do nothing,
 * while `fireEvent` and `isAvailable` need it set.
 */
package lorvario.common.gdx.api.google;

import lorvario.util.lang.GenericBean;

public abstract class GoogleGamesAdapter extends GenericBean {

    public transient GoogleGames games;

    protected void fireEvent(GoogleGamesEventType googleGamesEventType, Object payload) {
        games.fireEvent(googleGamesEventType, payload);
    }

    public boolean isSignedIn() {
        return games != null && games.isSignedIn();
    }

    public void signIn() {
        if (games != null) {
            games.signIn(false);
        }
    }

    public boolean isAvailable() {
        return games.isAvailable();
    }
}
