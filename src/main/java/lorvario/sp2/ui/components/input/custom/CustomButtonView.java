/*
 * Draws one user-placed CustomButton and lets the user select it. On each update the button takes
 * the model's x, y, w and h, and bg is resized to match and placed at 0,0. The direction icon is
 * then rotated and centered, and selection is sized to bg plus the margin measured at init. A
 * click selects the model, and a change of selected either starts a pulsing highlight or fades it
 * away.
 */
package lorvario.sp2.ui.components.input.custom;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodHolder;
import lorvario.sp2.input.CustomButton;
import lorvario.util.math.Dir;
import lorvario.util.math.InsetsFloat;

@Layout
public class CustomButtonView extends ModelAwareGdxView<CustomButton> {
	/**
	 * Used for the highlight's fade in and fade out and for each half of its pulse, so one full
	 * pulse from alpha 0.5 back to 1 takes one second.
	 */
	static float FADE_TIME = .5f;

	public Image bg;

	@Click
	@GdxButton
	public Button button;

	public Image icon;

	public final Image selection = new Image();

	final InsetsFloat insets = new InsetsFloat();

	@Override
	public void init() {
		super.init();
		// The margin between bg and selection, as laid out, is captured once; selection keeps that
		// margin when bg is resized on later updates.
		ActorHelper.getInsets(bg, selection, insets);
	}

	@Override
	protected void onBind(CustomButton model) {
		super.onBind(model);
		registerUpdate(model.dir);
		registerUpdate(model.x);
		registerUpdate(model.y);
		registerUpdate(model.w);
		registerUpdate(model.h);
	}

	@Override
	protected void onUnbind(CustomButton model) {
		unregisterUpdate(model.dir);
		unregisterUpdate(model.x);
		unregisterUpdate(model.y);
		unregisterUpdate(model.w);
		unregisterUpdate(model.h);
		super.onUnbind(model);
	}

	@BindMethodHolder(@Bind("selected"))
	public void onSelectedChange() {
		boolean selected = model.selected.getBoolean();

		ActorHelper.centerOrigin(selection);
		// Clearing first stops a running pulse or fade-out from clashing with the new animation,
		// for example a hide landing after a fresh fade-in.
		selection.clearActions();
		if (selected) {
			selection.addAction(Actions.sequence(Actions.show(),
					Actions.alpha(0),
					Actions.fadeIn(FADE_TIME),
					Actions.forever(
							Actions.sequence(
									Actions.alpha(.5f, FADE_TIME),
									Actions.alpha(1f, FADE_TIME))
					)));
		} else {
			selection.addAction(Actions.sequence(
					Actions.fadeOut(FADE_TIME),
					Actions.hide()));
		}
	}

	@Override
	protected void onUpdate(CustomButton model) {
		super.onUpdate(model);

		if (model != null) {
			button.setBounds(model.x.getFloat(), model.y.getFloat(),
					model.w.getFloat(), model.h.getFloat());

			ActorHelper.setBounds(bg, button);
			bg.setPosition(0, 0);

			Dir dir = model.dir.get();
			// The icon is hidden for C or for no direction. The rotation is only changed when a
			// direction exists, so a null dir leaves the previous angle on the hidden icon.
			icon.setVisible(dir != null && dir != Dir.C);
			ActorHelper.centerOrigin(icon);
			if (dir != null) {
				icon.setRotation(dir.angleDeg);
			}
			ActorHelper.centerOnParent(icon);

			ActorHelper.setBounds(selection, bg);
			ActorHelper.expandBounds(selection, insets);
		}
	}

	public void buttonClick() {
		this.model.select();
	}
}
