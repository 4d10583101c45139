/*
 * A popup menu view with five buttons. Each @Click button is paired with a handler named after it
 * plus "Click", and each handler forwards to one action on the player model. init binds the popup
 * adapter to this view, and MenuView later registers its logo button as the trigger and toggles
 * the popup.
 */
package lorvario.sp2.ui.components.menu;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.context.annotations.Autowired;
import lorvario.sp2.ui.components.common.AbstractPlayerView;
import lorvario.sp2.ui.components.common.PopupAdapter;

@Layout
public class ContextMenu extends AbstractPlayerView {
    @Click
    @GdxButton
	public Button cast;

    @Click
    @GdxButton
    public Button credits;

    @Autowired
	public PopupAdapter popupAdapter;

    @Click
    @GdxButton
    public Button importLevel;

    @Click
    @GdxButton
    public Button rate;

    @Click
    @GdxButton
    public Button command;

	@Override
	public void init() {
        super.init();
		// This must run after super.init(). MenuView relies on this binding when it calls
		// addTrigger and toggle on the same adapter.
		popupAdapter.bind(this);
	}

    public void castClick() {
		model.castShow();
	}

    public void rateClick() {
        model.rateShow();
    }

    public void creditsClick() {
		model.creditsShow();
	}

    public void commandClick() {
		model.commandShow();
	}

    public void importLevelClick() {
		model.levelImport();
	}
}
