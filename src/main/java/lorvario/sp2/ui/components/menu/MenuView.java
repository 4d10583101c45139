/*
 * Top menu bar that hosts the context menu and Google client subviews. It forwards settings and
 * skip clicks to the model and uses the logo button to open and close the context menu popup. When
 * a model is bound, the logo becomes a popup trigger. The skip button's label is rewritten
 * whenever levelManager.skips changes, and its enabled state follows levelManager.skipEnabled.
 */
package lorvario.sp2.ui.components.menu;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindEnabled;
import lorvario.context.annotations.BindMethodHolder;
import lorvario.sp2.player.Player;
import lorvario.sp2.ui.components.common.AbstractPlayerView;
import lorvario.sp2.ui.components.google.GoogleClientView;

@Layout
public class MenuView extends AbstractPlayerView {

    @Autowired
    @Bind
    public ContextMenu contextMenu;

    @Autowired
    @Bind("googleAdapter.google")
    public GoogleClientView googleClientView;
    
    @Click
    @GdxButton
    public Button logo;

    @Click
    @GdxButton
    public Button settings;

    @Click
    @GdxButton
    @BindEnabled(@Bind("levelManager.skipEnabled"))
    public Button skip;

    @Override
	protected void onBind(Player model) {
		super.onBind(model);
		// contextMenu must already be injected and initialized here, so that its popupAdapter is
		// bound before the logo is added as a trigger.
		contextMenu.popupAdapter.addTrigger(logo);
	}

    @BindMethodHolder(@Bind("levelManager.skips"))
    public void onSkipsChange() {
		// Example: with 3 skips left, the label reads "skip (3)".
		int s = model.levelManager.skips.getInt();
        // The skip button's layout must contain a Label child named "text". The cast and the
        // setText call assume it is there.
        Label text = (Label) skip.findActor("text");
        text.setText(clearSB().append("skip (").append(s).append(')'));
	}

    public void settingsClick() {
		model.onMenu_settings();
	}

    public void skipClick() {
		model.onMenu_skip();
	}

    public void logoClick() {
		contextMenu.popupAdapter.toggle();
	}

}
