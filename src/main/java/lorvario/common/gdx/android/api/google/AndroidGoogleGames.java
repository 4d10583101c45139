/*
 * Android GoogleGames. init wires the injected client and achievements adapters into this instance
 * and exposes each one through a proxy of its interface. isAvailable checks Play Services and can
 * show a resolution dialog. Account data comes from the last signed-in Google account.
 */
package lorvario.common.gdx.android.api.google;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import lorvario.common.gdx.android.GdxActivity;
import lorvario.common.gdx.api.google.GoogleAchievs;
import lorvario.common.gdx.api.google.GoogleClient;
import lorvario.common.gdx.api.google.GoogleGames;
import lorvario.common.gdx.api.google.GoogleGamesAdapter;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.LangHelper;
import lorvario.util.reflect.ReflectHelper;

public class AndroidGoogleGames extends GoogleGames {

    @Autowired
    public GdxActivity activity;

    @Autowired
    public AndroidGoogleAchievs androidAchievs;
    @Autowired
    public AndroidGoogleClient androidClient;

    @Override
    public void init() {
        super.init();

        // Fails here when the activity was not injected, before any adapter is wired.
        validate(activity != null);

        client = setupAdapter(androidClient, GoogleClient.class);
        achievs = setupAdapter(androidAchievs, GoogleAchievs.class);
    }

    @Override

    public boolean isAvailable(int playServicesRequestCode) {
        // With request code 0 only an error is logged. With a nonzero code and a user-resolvable
        // result, an error dialog is shown and its result returns with that code.
        final GoogleApiAvailability av = GoogleApiAvailability.getInstance();

        int result = av.isGooglePlayServicesAvailable(activity);
        boolean available = result == ConnectionResult.SUCCESS;

        if (!available) {
            log.error("GooglePlayServices not available on this device, result=%d", result);
            if (playServicesRequestCode != 0) {
                if (av.isUserResolvableError(result)) {
                    av.showErrorDialogFragment(activity, result, playServicesRequestCode);
                }
            }
        }
        return available;
    }

    <I> I setupAdapter(final I adapter, final Class<I> iface) {
        // setupAdapter gives the adapter back-references to this instance (games, and androidGames
        // for Android adapters), then returns a proxy of iface that forwards each call to the
        // adapter.
        if (adapter instanceof GoogleGamesAdapter) {
            ((GoogleGamesAdapter) adapter).games = this;
        }
        if (adapter instanceof AndroidGoogleGamesAdapter) {
            ((AndroidGoogleGamesAdapter) adapter).games = this;
            ((AndroidGoogleGamesAdapter) adapter).androidGames = this;
        }

        return ReflectHelper.newProxy(iface, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // The proxy catches any exception and returns null instead. It logs only when a
                // SecurityException is in the cause chain, naming the interface and method.
                try {
                    return method.invoke(adapter, args);
                } catch (Exception e) {
                    SecurityException securityException = LangHelper.findCause(SecurityException.class, e);

                    if (securityException != null) {
                        log.error("Invocation failed: %s.%s", securityException, new Object[]{iface.getSimpleName(), method.getName()});
                    }
                    return null;
                }
            }
        });
    }

    @Override
    public String getServerAuthCode() {
        // Returns null when no account is signed in.
        GoogleSignInAccount account = getAccount();
        if (account != null) {
            return account.getServerAuthCode();
        }
        return null;
    }

    public GoogleSignInAccount getAccount() {
        return GoogleSignIn.getLastSignedInAccount(activity);
    }

}
