/*
 * Shared UI helpers. init caches a drawable for each level state, taken from the injected images,
 * into an array indexed by LevelState ordinal, and builds one scroll pane style from two graphics
 * drawables. The getters then return these cached objects, so init must run before they are used.
 */
package lorvario.sp2.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import lorvario.common.gdx.api.AbstractGdxApi;
import lorvario.common.gdx.api.graphics.GraphicsApi;
import lorvario.common.gdx.api.view.GdxViewApi;
import lorvario.context.annotations.Autowired;
import lorvario.sp2.level.LevelState;

/**
 * Supaplex UI API, contains common UI methods
 */
public class SupaplexUIApi extends AbstractGdxApi {

	@Autowired
	GdxViewApi gdxViewApi;

	@Autowired
	GraphicsApi graphicsApi;

	@Autowired("sp2ui>LevelState-null")
	Image levelStateNull;

	@Autowired("sp2ui>LevelState-CURRENT")
	Image levelStateCurrent;

	@Autowired("sp2ui>LevelState-COMPLETED")
	Image levelStateCompleted;

	@Autowired("sp2ui>LevelState-LOCKED")
	Image levelStateLocked;

	@Autowired("sp2ui>LevelState-SKIPPED")
	Image levelStateSkipped;

	/**
	 * init fills the COMPLETED, CURRENT, SKIPPED and LOCKED slots; the slot of any other state
	 * stays null.
	 */
	final Drawable[] levelStateDrawables = new Drawable[LevelState.values().length];

	final StringBuilder sb = new StringBuilder();
	
	ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();

	@Override
	public void init() {
		super.init();
		levelStateDrawables[LevelState.COMPLETED.ordinal()] = levelStateCompleted.getDrawable();
		levelStateDrawables[LevelState.CURRENT.ordinal()] = levelStateCurrent.getDrawable();
		levelStateDrawables[LevelState.SKIPPED.ordinal()] = levelStateSkipped.getDrawable();
		levelStateDrawables[LevelState.LOCKED.ordinal()] = levelStateLocked.getDrawable();
		
		scrollPaneStyle.vScroll = graphicsApi.getDrawable("ui-scroll-bg");
		scrollPaneStyle.vScrollKnob = graphicsApi.getDrawable("ui-scroll-knob");
		
	}

	public Drawable getLevelStateDrawable(LevelState state) {
		// A null state maps to cached=false and gets the null-state image. Any other state is
		// looked up in the cache.
		return getLevelStateDrawable(state, state != null);
	}

	/**
	 * When cached is false, the state is ignored and the null-state drawable is returned.
	 */
	public Drawable getLevelStateDrawable(LevelState state, boolean cached) {
		if (cached) {
			return levelStateDrawables[state.ordinal()];
		}
		return levelStateNull.getDrawable();
	}

	public void applyLevelState(LevelState state, Image image) {
		// This always reads the cache, so state is dereferenced through ordinal().
		image.setDrawable(getLevelStateDrawable(state, true));
	}

	public Drawable getObjDrawable(String name) {
		// For example, "base" resolves to the drawable named "sp2_base".
		String drawableName = "sp2_" + name;
		return graphicsApi.getDrawable(drawableName);
	}

	/**
	 * The same instance is returned on every call, so a change made through one caller shows for
	 * all of them.
	 */
	public ScrollPane.ScrollPaneStyle getScrollPaneStyle() {
		return scrollPaneStyle;
	}

}
