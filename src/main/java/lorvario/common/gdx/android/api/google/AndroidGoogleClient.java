/*
 * Handles Google sign-in on Android. It lazily builds a cached sign-in client, tries silent
 * sign-in, and falls back to the interactive sign-in screen. Activity results arrive through the
 * activity's event listener registered in init. Being connected means the Play Games player id
 * lookup succeeded: that id is held in currentPlayerClientId, cleared on disconnect, and required
 * by isSignedIn. Callbacks pass state changes and superclass updates through GdxHelper.postOrRun.
 */
package lorvario.common.gdx.android.api.google;

import android.content.IntentSender;
import android.widget.Toast;

import com.badlogic.gdx.utils.Array;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import lorvario.common.gdx.android.ActivityResult;
import lorvario.common.gdx.android.GdxActivity;
import lorvario.common.gdx.android.GdxActivityEvent;
import lorvario.common.gdx.api.google.AbstractGoogleClient;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.event.PayloadEvent;

public class AndroidGoogleClient extends AbstractGoogleClient {
    /**
     * Request codes come from String.hashCode of the constant names, which Java specifies, so
     * their values are the same on every run.
     */
    private static final int RC_SIGN_IN = "RC_SIGN_IN".hashCode();
    private static final int RC_RESOLUTION = "RC_RESOLUTION".hashCode();
    private static final int RC_REQUEST_PLAY_SERVICES_ON_SIGNIN = "RC_REQUEST_PLAY_SERVICES_ON_SIGNIN".hashCode();
    @Autowired
    public GdxActivity activity;

    /**
     * Set only after a successful getCurrentPlayerId lookup and reset to null by
     * updateConnected(false).
     */
    private String currentPlayerClientId;

    GoogleSignInClient signInClient;

    /**
     * Extra scopes are read only when getClient first builds the cached client, so they must be
     * added before the first sign-in or sign-out.
     */
    public final Array<Scope> signInScopes = LangHelper.array();

    @Override
    protected void fillClientInfo() {
        // Both validations must pass, so this may only run while connected. The hi-res URL is null
        // when the account has no photo.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        LangHelper.validate(currentPlayerClientId != null);
        LangHelper.validate(account != null);
        info.playerId = currentPlayerClientId;
        info.playerTokenId = account.getIdToken();
        info.playerDisplayName = account.getDisplayName();
        info.hiResImageUrl = account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();
        info.iconImageUrl = null;
    }

    @Override
    public void init() {
        super.init();

        debug();

        activity.events.addListener(new Callable.CP<PayloadEvent>() {
            @Override
            public void call(PayloadEvent event) {
                switch ((GdxActivityEvent) event.getType()) {
                    case onActivityResult: {
                        ActivityResult ar = (ActivityResult) event.getPayload();

                        // Returning from the Play Services error dialog shown by _signIn retries
                        // sign-in with force set to true.
                        if (ar.requestCode == RC_REQUEST_PLAY_SERVICES_ON_SIGNIN) {
                            signIn(true);
                            return;
                        }

                        if (ar.requestCode == RC_RESOLUTION) {
                            updateConnected();
                            break;
                        }

                        // The interactive sign-in started in _signIn reports back here, and
                        // resolutions are allowed for it.
                        if (ar.requestCode == RC_SIGN_IN) {
                            handleResult(GoogleSignIn.getSignedInAccountFromIntent(ar.data), true);
                            break;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });

    }

    /**
     * The client is built once and cached. It starts from DEFAULT_SIGN_IN plus the Games lite
     * scope, adds each extra scope, and requests an id token only when SERVER_CLIENT_ID is set.
     */
    GoogleSignInClient getClient() {
        if (signInClient == null) {
            GoogleSignInOptions.Builder gso =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestScopes(Games.SCOPE_GAMES_LITE);

            for (Scope scope : signInScopes) {
                gso.requestScopes(scope);
            }
            if (SERVER_CLIENT_ID != null) {
                gso.requestIdToken(SERVER_CLIENT_ID);
            }

            GoogleSignInOptions signInOptions = gso.build();

            signInClient = GoogleSignIn.getClient(activity, signInOptions);
        }
        return signInClient;
    }

    /**
     * Returns true when sign-in succeeded or a resolution was started. It returns false on any
     * other error, or for a resolvable error when resolveResolution is false; in _signIn, false
     * opens the interactive sign-in.
     */
    boolean handleResult(Task<GoogleSignInAccount> task, boolean resolveResolution) {
        // The connection state is refreshed before the task's outcome is checked, reading the last
        // signed-in account.
        updateConnected();
        try {
            task.getResult(ApiException.class);

            return true;
        } catch (ResolvableApiException resolvable) {
            if (!resolveResolution) {
                return false;
            }

            try {
                resolvable.startResolutionForResult(activity, RC_RESOLUTION);
                return true;
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                return false;
            }
        } catch (ApiException apiException) {
            apiException.printStackTrace();
            log.error("signInResult:failed code=" + apiException.getStatusCode());
            // A toast is shown only for status code 12500; other codes are only logged.
            if (apiException.getStatusCode() == 12500) {
                Toast.makeText(activity, "google sign in error: " + apiException.getStatusCode(), 2000).show();
            }
            return false;
        }
    }


    @Override
    protected void _signIn(boolean force) {
        // Passing the request code lets a user-fixable Play Services error show a dialog whose
        // result comes back through the init listener.
        if (!games.isAvailable(RC_REQUEST_PLAY_SERVICES_ON_SIGNIN)) {
            return;
        }

        if (!isSignedIn()) {
            final GoogleSignInClient googleClient = getClient();

            // Silent sign-in is tried first. If it fails, including a resolvable error, the
            // sign-in intent is launched with RC_SIGN_IN.
            googleClient.silentSignIn()
                    .addOnCompleteListener(activity,
                            new OnCompleteListener<GoogleSignInAccount>() {
                                @Override
                                public void onComplete(Task<GoogleSignInAccount> task) {
                                    boolean success = handleResult(task, false);
                                    if (!success) {
                                        activity.startActivityForResult(googleClient.getSignInIntent(), RC_SIGN_IN);
                                    }
                                }
                            });
        } else {
            updateConnected();
        }
    }

    @Override
    protected void _signOut() {
        if (!games.isAvailable()) {
            return;
        }

        // Once sign-out completes, updateConnected re-reads the last signed-in account to report
        // the new state.
        getClient().signOut()
                .addOnCompleteListener(activity,
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                updateConnected();
                            }
                        });
    }

    @Override
    public void updateConnected() {
        // Without an account this reports disconnected at once. Otherwise the player id is fetched
        // asynchronously: success stores it and calls the superclass's no-argument update, and
        // failure reports disconnected.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);

        if (account == null) {
            updateConnected(false);
            return;
        }
        final PlayersClient client = Games.getPlayersClient(activity, account);

        client.getCurrentPlayerId()
                .addOnCompleteListener(activity, new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()) {
                            final String result = task.getResult();

                            GdxHelper.postOrRun(new Runnable() {
                                @Override
                                public void run() {
                                    currentPlayerClientId = result;

                                    AndroidGoogleClient.super.updateConnected();
                                }
                            });
                        } else {
                            updateConnected(false);
                        }
                    }
                });
    }

    @Override
    protected void updateConnected(final boolean con) {
        GdxHelper.postOrRun(new Runnable() {
            @Override
            public void run() {
                // Clearing the id on disconnect makes isSignedIn false even if an account is still
                // cached.
                if (!con) {
                    currentPlayerClientId = null;
                }
                AndroidGoogleClient.super.updateConnected(con);
            }
        });
    }

    @Override
    public boolean isSignedIn() {
        // Signed in requires Play Services to be available, a known player id, and a last
        // signed-in account.
        return    isAvailable()
                && currentPlayerClientId != null
                && GoogleSignIn.getLastSignedInAccount(activity) != null;
    }
}
