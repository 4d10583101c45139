/*
 * Debug view with one button per SupaplexView value; clicking a button hides the dialog holding
 * the controls and shows that view for the current player. The buttons are placed in a table that
 * starts a new row after every fifth button.
 */
package lorvario.sp2;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.api.graphics.GraphicsApi;
import lorvario.common.gdx.api.view.model.GdxView;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.context.annotations.Autowired;
import lorvario.sp2.player.PlayerApi;
import lorvario.sp2.player.SupaplexView;

public class SupaplexViewsDebugView extends GdxView {

	@Autowired
	public GraphicsApi graphicsApi;

	@Autowired
	public PlayerApi playerApi;

	public final Table controls = new Table();

	@GdxButton(skin = "system", text = "reset and restart")
	@Click
	public Button reset;

	@Override
	public void init() {
		super.init();

		controls.defaults().pad(4).fill();

		int i = 0;
		// view is final so each anonymous listener captures its own iteration's value.
		for (final SupaplexView view : SupaplexView.values()) {
			TextButton button = graphicsApi.createTextButton(view.name());
			button.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// The enclosing dialog is looked up from controls at click time, not during
					// init.
					ActorHelper.findParentDialog(controls).hide();

					playerApi.player.views.show(view);
				}
			});

			controls.add(button);

			// i is compared before it is incremented: the first four buttons raise it from 0 to 4,
			// and the fifth sees 4 > 3, breaks the row and resets the count, so each row holds
			// five buttons.
			if (i++ > 3) {
				controls.row();
				i = 0;
			}
		}

		setView(controls);
	}

}
