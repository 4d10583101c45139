/*
 * Paged grid of level tiles for a LevelManager. pages binds to levels and builds one tile per
 * level through a factory that picks LevelButtonLRView for leaderboard sets, and disposes tiles
 * through gdxViewApi. After each build the grid scrolls to the current level. A levelLocked event
 * flashes that level's tile, and a currentSet change rebuilds the pages.
 */
package lorvario.sp2.ui.components.level;

import lorvario.common.api.layout.Layout;
import lorvario.common.api.pool.PoolApi;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodEvents;
import lorvario.context.annotations.BindMethodHolder;
import lorvario.context.annotations.Info;
import lorvario.sp2.level.Level;
import lorvario.sp2.level.LevelManager;
import lorvario.sp2.level.LevelManagerEvent;
import lorvario.sp2.ui.Sp2ViewInfo;
import lorvario.sp2.ui.components.common.PagesView;
import lorvario.util.lang.Callable;
import lorvario.util.lang.event.PayloadEvent;

@Layout
public class LevelsView extends ModelAwareGdxView<LevelManager> {
	@Autowired
	public PoolApi poolApi;

	@Info
	public Sp2ViewInfo info;

	@Autowired
	@Bind("levels")
	public PagesView<Level, LevelButtonView> pages;

	@Autowired
	@Bind("currentSet")
	public LevelSetCurrentButtonView levelButton;

	@Override
	public void init() {
		super.init();
		pages.elementViewType = LevelButtonView.class;
		pages.cols = info.levelsCols;
		
		// Runs after every page build, and the scroll is skipped when there is no current level.
		pages.afterBuildPagesCallback = new Runnable() {		
			@Override
			public void run() {
				Level currentLevel = model.currentLevel.get();
				if (currentLevel != null) {
					pages.scrollToElement(currentLevel.index);
				}
			}
		};

		pages.adapter.elementAwareClientFactory = new Callable.CRP<LevelButtonView, Level>() {
			@Override
			public LevelButtonView call(Level input) {
				// The view type is chosen per level, so leaderboard levels get LevelButtonLRView
				// and others get the plain view.
				Class<? extends LevelButtonView> viewType = input.isLeaderboardSet() ? LevelButtonLRView.class : LevelButtonView.class;
				return gdxViewApi.createView(viewType);
			}
		};
		// The destructor pairs with the factory's createView, so each tile is disposed through
		// gdxViewApi.
		pages.adapter.clientDestructor = new Callable.CP<LevelButtonView>() {
			@Override
			public void call(LevelButtonView view) {
				gdxViewApi.disposeView(view);
			}
		};

	}

	@BindMethodEvents(@Bind("events"))
	public void onEvent(PayloadEvent event) {
		LevelManagerEvent eventType = (LevelManagerEvent) event.getType();
		switch (eventType) {
		case levelLocked:
			Level level = (Level)event.getPayload();
			// clients maps each Level to the tile built for it, so the locked level's own tile
			// flashes.
			LevelButtonView view = pages.adapter.clients.get(level);
			view.flash();
			break;
		default:
			break;
		}
	}

	@BindMethodHolder(@Bind("currentSet"))
	public void onCurrentSetChange() {
		// The pages are rebuilt only while pages is bound, and the change is ignored otherwise.
		if (pages.isBound()) {
			pages.buildPages();
		}
	}
}
