/*
 * Sets up the game at startup: init registers debug settings and views, and load sets graphics and
 * error-reporting options and shows the main screen. Player setup then runs as an assets task, and
 * the final binding is posted through GdxHelper. Fields filled in loadAsync (player, audio, view)
 * are read by loadSync, so loadSync must only run after it.
 */
package lorvario.sp2;

import lorvario.common.api.time.model.TimeLog;
import lorvario.common.api.time.model.TimeLog.Event;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxGameConfigurator;
import lorvario.common.gdx.api.graphics.GraphicsApi;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.common.gdx.util.error.GameErrorSender;
import lorvario.context.annotations.Info;
import lorvario.sp2.analytics.Sp2AnalyticsAdapter;
import lorvario.sp2.audio.SupaplexAudio;
import lorvario.sp2.player.Player;
import lorvario.sp2.player.PlayerApi;
import lorvario.sp2.player.PlayerInfo;
import lorvario.sp2.ui.components.MainView;
import lorvario.sp2.ui.screens.SupaplexScreen;
import lorvario.sp2.world.WorldApi;

public class Sp2GameConfigurator extends GdxGameConfigurator {

	@Info
	public PlayerInfo playerInfo;

	SupaplexAudio audio;

	Player player;

	SupaplexScreen screen;

	MainView view;

	@Override
	public void init() {
		super.init();
		debugPreferenceTypes.add(SupaplexDebugSettings.class);
		debugViewTypes.add(SupaplexViewsDebugView.class);
	}

	@Override
	public void load() {
		super.load();

		model.fetchAdvertisingId = false;

		GraphicsApi.ENABLE_DISTANCE_FIELD_FONT = true;

		model.graphicsApi.generatedAtlasManager.setProfile(null);

		// A system property, when set, overrides the error-sender URL from playerInfo.
		GameErrorSender.setup().url = System.getProperty("PlayerInfo.errorSenderUrl", playerInfo.errorSenderUrl);

		screen = context.getBean(SupaplexScreen.class);
		model.screenApi.setScreen(screen);
		// When initSystemScreen() returns true, loading stops here and loadAsync is never queued.
		if (initSystemScreen()) {
			return;
		}
		assets.exec(new Runnable() {

			@Override
			public void run() {
				loadAsync();
			}
		});
	}

	protected void loadAsync() {
		Event timeEvent = TimeLog.begin(this, "loadAsync");
		try {
			player = context.getBean(PlayerApi.class).player;

			// In debug mode the world gets an HTML adapter and the player, its level manager and
			// compare manager are registered as debug processors.
			if (model.isDebug()) {
				context.getBean(WorldApi.class).createHtmlAdapter(player.world);
				model.debugApi.addProcessor(player);
				model.debugApi.addProcessor(player.levelManager);
				model.debugApi.addProcessor(player.googleAdapter.compareManager);
			}

			context.getBean(Sp2AnalyticsAdapter.class).bind(player);

			audio = context.getBean(SupaplexAudio.class);
			view = context.getBean(MainView.class);

			audio.bind(player);
			view.bind(player);

			// loadSync is posted only after audio and view are bound and only if no earlier step
			// threw; the timing event closes either way.
			GdxHelper.post(new Runnable() {

				@Override
				public void run() {
					loadSync();
				}
			});

		} finally {
			TimeLog.end(timeEvent);
		}
	}

	protected void loadSync() {
		Event timeEvent = TimeLog.begin(this, "loadSync");
		try {
			player.bind(model.time);
			screen.activateView(view);
		} finally {
			TimeLog.end(timeEvent);
		}
	}

}
