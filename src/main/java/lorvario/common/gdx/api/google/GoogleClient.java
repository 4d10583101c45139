/*
 * Contract for a sign-in client: starting and ending sign-in, the signed-in flag as a value or an
 * observable holder, player info, and the connection state.
 */
package lorvario.common.gdx.api.google;

import lorvario.util.lang.HolderView;
import lorvario.util.lang.value.MBooleanHolder;

public interface GoogleClient {
    void signIn(boolean showUi);

    void signOut();

    MBooleanHolder getSignedInHolder();

    GoogleClientInfo getInfo();

    boolean isSignedIn();

    boolean isSignedOut();

    HolderView<GoogleClientState> getClientState();
}
