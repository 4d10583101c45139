/*
 * A sign-in toggle for Google Games. The button's checked state and the visibility of the two
 * labels follow client.signedInHolder. A click signs out when signed in, otherwise signs in,
 * inside AsyncSync's async step, and then sets the button from the fresh state in sync.
 */
package lorvario.sp2.ui.components.google;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.api.google.GoogleGames;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.common.gdx.util.AsyncSync;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindChecked;
import lorvario.context.annotations.BindEnabled;
import lorvario.context.annotations.BindVisible;

@Layout
public class GoogleClientView extends ModelAwareGdxView<GoogleGames> {

    @Click
    @GdxButton
    @BindChecked(@Bind(value = "client.signedInHolder"))
    @BindEnabled(@Bind)
    public Button button;

    /**
     * The inverse binding here and the plain one on signOut show the signIn label while signed out
     * and the signOut label while signed in.
     */
    @GdxLabel
    @BindVisible(@Bind(value = "client.signedInHolder", inverse = true))
    public Label signIn;

    @GdxLabel
    @BindVisible(@Bind(value = "client.signedInHolder", inverse = false))
    public Label signOut;

    public void buttonClick() {
        GdxContextGame.instance.exec(new AsyncSync() {
            @Override
            public void async() throws Exception {
                // Chooses the action from the state at the moment the task runs, not the button's
                // checked state.
                if (model.isSignedIn()) {
                    model.signOut();
                } else {
                    model.signIn(false);
                }
            }

            @Override
            public void sync() {
                // Re-reads the state after the call, so the button matches the actual result
                // rather than the one requested.
                boolean signedIn = model.isSignedIn();
                button.setChecked(signedIn);
            }

            @Override
            public void syncError(Throwable error) {
                super.syncError(error);
            }
        });
    }

}
