/*
 * Tracks a sign-in client's four-step connection state and its signed-in flag, and leaves the
 * platform work to the empty hooks `_signIn`, `_signOut` and `fillClientInfo`. `signIn` acts only
 * from `DISCONNECTED` and `signOut` acts only from `CONNECTED`; each first moves to the in-between
 * state and then calls its hook. The subclass then reports the result through `updateConnected`.
 * That method runs on the Gdx thread, settles the state, fills or resets the player info, and
 * fires `connectedChanged` only when the flag really flips.
 */
package lorvario.common.gdx.api.google;

import com.badlogic.gdx.Gdx;

import lorvario.common.gdx.util.GdxHelper;
import lorvario.util.lang.Holder;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.value.MBooleanHolder;

public class AbstractGoogleClient extends GoogleGamesAdapter implements GoogleClient {

    public static String SERVER_CLIENT_ID;

    public final MBooleanHolder connected = LangHelper.booleanHolder();
    protected final GoogleClientInfo info = new GoogleClientInfo();
    final Holder<GoogleClientState> clientState = LangHelper.holder(GoogleClientState.DISCONNECTED);

    /**
     * Calls made off the Gdx thread are re-posted to it, so holder changes and listeners run
     * there. The state is written on every call, which also ends `CONNECTING` or `DISCONNECTING`
     * when the flag does not change. Info is filled or reset before the flag is set, so listeners
     * woken by the flag already see the matching info.
     */
    protected void updateConnected(final boolean signedIn) {
        if (!GdxHelper.isGdxThread()) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    updateConnected(signedIn);
                }
            });
            return;
        }
        clientState.set(signedIn ? GoogleClientState.CONNECTED : GoogleClientState.DISCONNECTED);
        if (connected.getBoolean() != signedIn) {
            if (signedIn) {
                fillClientInfo();
            } else {
                info.reset();
            }
            connected.setBoolean(signedIn);
            fireEvent(GoogleGamesEventType.connectedChanged, this);
        }
    }

    /**
     * With the default `isSignedIn` this passes back the current flag, which only settles
     * `clientState` to match it; a subclass that overrides `isSignedIn` makes this re-read the
     * real status.
     */
    public void updateConnected() {
        updateConnected(isSignedIn());
    }

    @Override
    public boolean isSignedIn() {
        return connected.getBoolean();
    }

    @Override
    public final boolean isSignedOut() {
        return !isSignedIn();
    }

    @Override
    public final MBooleanHolder getSignedInHolder() {
        return connected;
    }

    @Override
    public final GoogleClientInfo getInfo() {
        // Gives null while signed out, so callers must check before reading player fields.
        if (!isSignedIn()) return null;
        return info;
    }

    @Override
    public final void signIn(boolean showUi) {
        // Calls in any other state are ignored; for example, a second `signIn` while `CONNECTING`
        // starts nothing.
        GoogleClientState s = clientState.get();
        switch (s) {
            case DISCONNECTED:
                clientState.set(GoogleClientState.CONNECTING);
                _signIn(showUi);
                break;
        }
    }

    @Override
    public final void signOut() {
        // Only `CONNECTED` starts a sign-out; calls in `DISCONNECTED`, `CONNECTING` or
        // `DISCONNECTING` do nothing.
        GoogleClientState s = clientState.get();
        switch (s) {
            case CONNECTED:
                clientState.set(GoogleClientState.DISCONNECTING);
                _signOut();
                break;

        }
    }

    @Override
    public HolderView<GoogleClientState> getClientState() {
        return clientState;
    }

    protected void _signIn(boolean showUi) {
    }

    protected void _signOut() {
    }

    protected void fillClientInfo() {
    }
}
