/*
 * View bound to a TextBubble model. On bind it measures the layout once, copies the visibility
 * onto root without animation, renders the text and attaches click listeners; unbind detaches
 * them. Text changes go through onTextChange, which can translate the text as a message key and,
 * when boundsMax is set, resizes the label and background to fit. Visibility changes pass root,
 * the new state and run to popupAnimator. policy decides how the button drives visibility.
 */
package lorvario.common.gdx.util.actor;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonEx;
import com.badlogic.gdx.scenes.scene2d.ui.LabelEx;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import lorvario.common.api.local.LocalApi;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.api.input.InputApi;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodHolder;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.math.Dir;
import lorvario.util.math.InsetsFloat;
import lorvario.util.math.RectFloat;

public class TextBubbleAdapter extends ModelAwareGdxView<TextBubble> {

	public Actor bg;

	public Actor boundsMax;

	public ButtonEx button;

	public boolean hideOnClick;

	/**
	 * Initial measurements are taken on the first bind only and reused for later models, so layout
	 * changes made to bg or text afterwards are not picked up.
	 */
	boolean initDone;

	@Autowired
	public InputApi inputApi;

	@Autowired
	public LocalApi localApi;

	public Actor origin;

	public Callable.CP3<Actor, Boolean, Runnable> popupAnimator;

	public TextBubblePolicy policy = TextBubblePolicy.toggleOnClick;

	public Actor root;

	public Runnable run;

	public boolean useTextAsKey = true;

	@GdxLabel
	public LabelEx text;

	public Dir anchorDir = Dir.N;

	public final Array<Actor> ignorableAncestors = LangHelper.array();

	/**
	 * Gap between the text label and the background, kept so the background can be grown back
	 * around resized text.
	 */
	final InsetsFloat textInsets = new InsetsFloat();

	final RectFloat bgBounds = new RectFloat();

	/**
	 * Original label size, used as the minimum size when the text is resized.
	 */
	final RectFloat textBounds = new RectFloat();

	final RectFloat rc = new RectFloat();

	@Override
	public void init() {
		super.init();
		// Makes the label ignore touches so clicks reach the actors beneath it.
		text.setTouchable(Touchable.disabled);
	}

	@Override
	protected void onBind(TextBubble m) {
		super.onBind(m);
		if (!initDone) {
			ActorHelper.getBounds(bg, bgBounds);
			ActorHelper.getInsets(text, bg, textInsets);
			ActorHelper.getBounds(text, textBounds);
			initDone = true;
		}
		boolean visible = m.isVisible();
		root.setVisible(visible);
		onTextChange();

		// Added here and removed in onUnbind; hideOnClick must not change while bound, or bgClick
		// would be left attached or never removed.
		button.addListener(click);
		if (hideOnClick) {
			bg.addListener(bgClick);
		}

	}

	@Override
	protected void onUnbind(TextBubble m) {
		button.removeListener(click);
		if (hideOnClick) {
			bg.removeListener(bgClick);
		}
		super.onUnbind(m);
	}

	final ClickListener click = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x,
				float y) {
			// Under showWhileDown, clicks do nothing here; onButtonStateChange handles the button
			// instead.
			if (policy == TextBubblePolicy.toggleOnClick) {
				model.toggleVisible();
			}
		}
	};

	ClickListener bgClick = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x,
				float y) {
			model.hide();
		}
	};

	@BindMethodHolder(@Bind("visible"))
	public void onVisibleChange() {
		boolean visible = model.isVisible();
		if (origin != null) {
			ActorHelper.setOriginOnScreen(origin, root);
		}
		// popupAnimator must be set before visibility changes; it gets the root actor, the new
		// visibility and run.
		popupAnimator.call(root, visible, run);
	}

	@BindMethodHolder(@Bind("text"))
	public void onTextChange() {

		String txt = (String) model.text.get();
		// With useTextAsKey, the model's text is a message key that localApi resolves.
		if (useTextAsKey) {
			txt = localApi.getMessage(txt);
		}

		// Example: boundsMax of 200x100 with insets of 10 on each side gives a 180x80 text box.
		// Text measured at 120x20 against original bounds of 50x30 gives w=120 and h=30. rc is
		// sized to 120x30 using anchorDir, and the background grows to 140x50.
		if (boundsMax != null) {
			// apply new bounds

			ActorHelper.getBounds(boundsMax, rc);
			rc.reduce(textInsets);
			ActorHelper.setBounds(text, rc);

			// The label is first given the maximum box so that validate lays the text out within
			// it before its bounds are read.
			text.setText(txt);
			text.validate();

			RectFloat bounds = text.getTextBounds();

			float w = Math.max(bounds.w, textBounds.w);
			float h = Math.max(bounds.h, textBounds.h);

			rc.setSize(anchorDir, w, h);
			ActorHelper.setBounds(text, rc);

			rc.expand(textInsets);
			ActorHelper.setBounds(bg, rc);

		} else {
			text.setText(txt);
		}

	}

	/**
	 * Moves root so that origin lands on the actor's screen position, then restores origin's own
	 * position. Example: origin at (10,20) matched to (40,60) moves root by (30,40).
	 */
	public void moveOriginToActor(Actor actor) {
		float x = origin.getX();
		float y = origin.getY();
		ActorHelper.matchScreenPos(actor, origin);
		float xx = origin.getX() - x;
		float yy = origin.getY() - y;

		root.moveBy(xx, yy);
		origin.setPosition(x, y);
	}

	@BindMethodHolder(@Bind(".button.buttonState"))
	public void onButtonStateChange() {
		// Only showWhileDown reacts: pressing shows the bubble and releasing hides it.
		switch (policy) {
		case showWhileDown:
			boolean pressed = button.isPressed();
			model.show(pressed);
			break;

		default:
			break;
		}
	}

}
