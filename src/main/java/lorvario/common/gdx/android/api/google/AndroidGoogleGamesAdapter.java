/*
 * Base for the Android Google adapters. It forwards sign-in state and actions to
 * AndroidGoogleGames and launches intents through the injected activity. androidGames stays null
 * until AndroidGoogleGames.setupAdapter assigns it, so these methods work only after init.
 */
package lorvario.common.gdx.android.api.google;

import android.content.Intent;

import lorvario.common.gdx.android.GdxActivity;
import lorvario.common.gdx.api.google.GoogleGamesAdapter;
import lorvario.context.annotations.Autowired;

public class AndroidGoogleGamesAdapter extends GoogleGamesAdapter {
    @Autowired
    public GdxActivity activity;
    public AndroidGoogleGames androidGames;

    @Override
    public boolean isSignedIn() {
        return androidGames.isSignedIn();
    }

    @Override
    public void signIn() {
        androidGames.signIn();
    }

    public void signOut() {
        androidGames.signOut();
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
