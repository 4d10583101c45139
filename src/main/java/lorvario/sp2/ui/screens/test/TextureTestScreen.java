/*
 * Puts three injected cast item views side by side in a debug-outlined 800×100 table and makes
 * each one blink at random. Three background threads loop forever, one per item. Each sleeps for a
 * random time and then hands a visibility toggle for its item to GdxHelper.post, so the actor is
 * not changed from the background thread.
 */
package lorvario.sp2.ui.screens.test;

import com.badlogic.gdx.scenes.scene2d.ui.LayoutTable;

import lorvario.common.gdx.api.screen.Screen;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.context.annotations.Autowired;
import lorvario.sp2.ui.components.cast.CastItemView;
import lorvario.util.lang.LangHelper;

public class TextureTestScreen extends Screen {

	@Autowired
	public CastItemView i1;

	@Autowired
	public CastItemView i2;

	@Autowired
	public CastItemView i3;

	public LayoutTable t = new LayoutTable();

	@Override
	public void init() {
		super.init();


		t.debug();
		t.setSize(800, 100);
		t.setPosition(20, 100);

		t.add(i1.getView());
		t.add(i2.getView());
		t.add(i3.getView());

		stage.addActor(t);

		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					// Math.random() is in [0,1), so each pause is 0 to just under 1000 ms; for
					// example, 0.42 gives 420 ms.
					LangHelper.sleep((long) (Math.random() * 1000));
					GdxHelper.post(new Runnable() {
						@Override
						public void run() {
							i1.setVisible(!i1.isVisible());
						}
					});
				}
			}
		}).start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					LangHelper.sleep((long) (Math.random() * 1000));
					GdxHelper.post(new Runnable() {
						@Override
						public void run() {
							i2.setVisible(!i2.isVisible());
						}
					});
				}
			}
		}).start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					LangHelper.sleep((long) (Math.random() * 1000));
					GdxHelper.post(new Runnable() {
						@Override
						public void run() {
							i3.setVisible(!i3.isVisible());
						}
					});
				}
			}
		}).start();

	}

	@Override
	public void draw() {
		// Clearing first gives the stage a fresh background every frame.
		GdxHelper.clearGraphics();
		super.draw();
	}
}
