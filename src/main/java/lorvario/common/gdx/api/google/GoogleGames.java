/*
 * Singleton bean in front of the sign-in client and achievements: it forwards sign-in calls to
 * `client` and passes events on through the injected event manager. Listeners for signed-in
 * changes may be added before any client is set. They wait in a pending list until the next
 * `connectedChanged` event. At that point each one is called once with the current value and then
 * attached to the client's signed-in holder, so later changes reach it directly.
 */
package lorvario.common.gdx.api.google;

import com.badlogic.gdx.utils.Array;

import lorvario.common.gdx.util.GdxHelper;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bean;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.lang.value.MBoolean;
import lorvario.util.lang.value.MBooleanHolder;

@Bean(singleton = true)
public class GoogleGames extends GenericBean {

    /**
     * Set from outside this class. `signIn` and `signOut` throw `NullPointerException` while it is
     * null, whereas `isSignedIn` treats null as signed out.
     */
    public GoogleClient client;
    public GoogleAchievs achievs;

    @Autowired
    public GenericPayloadEventManager<GoogleGamesEventType> events;

    public void signIn() {
        signIn(false);
    }

    public void signIn(boolean showUi) {
        client.signIn(showUi);
    }


    public void signOut() {
        client.signOut();
    }

    public boolean isAvailable() {
        return isAvailable(0);
    }

    /**
     * Gives true for every timeout value.
     */
    public boolean isAvailable(int timeout) {
        return true;
    }

    public boolean isSignedIn() {
        return client != null && client.isSignedIn();
    }

    /**
     * For `connectedChanged`, each pending listener first gets `afterSet` with the current value
     * and a null old value, so it learns the state it missed. It is then registered on the holder
     * for later changes. The list is cleared afterwards, so this catch-up happens once per
     * listener.
     */
    public void fireEvent(GoogleGamesEventType event, Object payload) {
        if (event == GoogleGamesEventType.connectedChanged) {
            synchronized (this) {
                if (pendingConnectedListeners.size > 0) {
                    MBooleanHolder cl = client.getSignedInHolder();
                    MBoolean signedIn = cl.get();
                    for (HolderListener<MBoolean> holderListener : pendingConnectedListeners) {
                        holderListener.afterSet(cl, signedIn, null);
                        cl.addListener(holderListener);
                    }
                    pendingConnectedListeners.clear();
                }
            }
        }
        events.fireEvent(event, payload);
    }

    @Override
    public void destroy() {
        pendingConnectedListeners.clear();
        super.destroy();
    }

    /**
     * Takes the adapter bean from the context and points its `games` back here, so the adapter's
     * `fireEvent` and `isSignedIn` reach this instance.
     */
    protected <T extends GoogleGamesAdapter> T createGoogleGamesAdapter(Class<T> cls) {
        T adapter = context.getBean(cls);
        adapter.games = this;
        return adapter;
    }

    @Deprecated
    final Array<HolderListener<MBoolean>> pendingConnectedListeners = LangHelper.array();

    /**
     * Headless desktop runs ignore listeners. Removing first keeps a single registration per
     * listener. Without a client the listener is queued, compared by identity. The size check runs
     * after adding, so with 19 queued, adding a 20th makes the size 20 and the validation fails.
     */
    public void addConnectedListener(HolderListener<MBoolean> listener) {
        if (GdxHelper.isHeadlessDesktop()) {
            return;
        }
        removeConnectedListener(listener);
        if (client != null) {
            client.getSignedInHolder().addListener(listener, true);
            return;
        }
        if (!pendingConnectedListeners.contains(listener, true)) {
            pendingConnectedListeners.add(listener);
        }
        LangHelper.validate(pendingConnectedListeners.size < 20,
                "Out of memory issue reason; size " + pendingConnectedListeners.size);
    }

    /**
     * Removes from the client's holder when a client exists, otherwise from the pending list by
     * identity.
     */
    public void removeConnectedListener(HolderListener<MBoolean> listener) {
        if (client != null) {
            client.getSignedInHolder().removeListenerSafe(listener);
            return;
        }
        pendingConnectedListeners.removeValue(listener, true);
    }

    public String getServerAuthCode() {
        return null;
    }


    public boolean isGoogle() {
        return true;
    }
}
