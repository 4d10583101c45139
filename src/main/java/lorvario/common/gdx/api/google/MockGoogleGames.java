/*
 * `GoogleGames` whose sign-in, sign-out and event firing do nothing, so pending connected
 * listeners are never drained or called here.
 */
package lorvario.common.gdx.api.google;

public class MockGoogleGames extends GoogleGames {

    @Override
    public void signIn(boolean showUi) {

    }

    @Override
    public void signOut() {

    }

    @Override
    public void fireEvent(GoogleGamesEventType event, Object payload) {

    }


}
