/*
 * Shows a debug panel that rebuilds a multi-line diagnostic report into one label on each update.
 * The report covers app and platform details, memory, clocks, graphics and stage size, local
 * network addresses with the debug HTTP server port, locale, Google Games player data and all
 * system properties. The Click methods, named after the button fields, act on the panel: they
 * refresh it, request garbage collection and refresh, throw to force a close, invalidate textures,
 * toggle label debugging, dump the reflection cache or flag a batch dump.
 */
package lorvario.common.gdx.api.screen.impl.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.util.Date;
import java.util.Locale;

import lorvario.common.api.debug.DebugApi;
import lorvario.common.api.layout.Layout;
import lorvario.common.api.platform.PlatformApi;
import lorvario.common.api.platform.PlatformInfo;
import lorvario.common.api.system.SystemApi;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.api.google.GoogleClientInfo;
import lorvario.common.gdx.api.google.GoogleGames;
import lorvario.common.gdx.api.screen.ScreenApi;
import lorvario.common.gdx.api.view.model.GdxView;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.StringHelper;
import lorvario.util.reflect.ReflectHelper;

@Layout
public class SystemView extends GdxView {

	@Autowired
	public GdxContextGame game;

	@GdxLabel(skin = "system", ex = false)
	public Label infoLabel;

	@Click
	@GdxButton(skin = "system", text = "Refresh")
	public TextButton refreshButton;

	@Click
	@GdxButton(skin = "system", text = "GC")
	public TextButton gcButton;

	@Click
	@GdxButton(skin = "system", text = "Force close")
	public TextButton fcButton;

	@Click
	@GdxButton(skin = "system", text = "invalidate textures")
	public TextButton invalidateTexturesButton;

	@Click
	@GdxButton(skin = "system", text = "debug labels")
	public TextButton debugLabelsButton;

	@Click
	@GdxButton(skin = "system", text = "dump reflections")
	public TextButton dumpReflectionsButton;

	@Click
	@GdxButton(skin = "system", text = "dump batch")
	public TextButton dumpBatchButton;

	@Autowired
	public SystemApi systemApi;

	@Autowired
	public PlatformApi platformApi;

	@Autowired
	public ScreenApi screenApi;

	@Override
	protected void onUpdate() {
		// The text is built from scratch on every update, so nothing from an earlier report is
		// kept.
		super.onUpdate();
		StringBuilder sb = new StringBuilder();
		PlatformInfo pi = platformApi.getPlatformInfo();
		sb.append("App");
		sb.append(" vname=");
		sb.append(pi.appVersionName);
		sb.append(", vcode=");
		sb.append(pi.appVersionCode);
		sb.append(", build=");
		sb.append(pi.buildNumber);
		sb.append(", pcg=");
		sb.append(platformApi.getAppPackage());
		sb.append(StringHelper.EOL);
		// The library version shown here is a fixed string and is not queried at runtime.
		sb.append("Gdx version: 1.9.10");
		sb.append(", OS version: ");
		sb.append(Gdx.app.getVersion());
		sb.append(", insets=");
		sb.append(pi.screenCutOut);
		sb.append(StringHelper.EOL);
		sb.append(", isScreenCutOut=");
		sb.append(platformApi.isScreenCutOut());
		sb.append(StringHelper.EOL);
		sb.append("Memory:");
		sb.append(StringHelper.getSystemMemory());
		sb.append(", java heap=");
		sb.append(StringHelper.getLengthFormatted(Gdx.app.getJavaHeap()));
		sb.append(", native heap=");
		sb.append(StringHelper.getLengthFormatted(Gdx.app.getNativeHeap()));
		sb.append(StringHelper.EOL);
		sb.append("System time: ");
		sb.append(System.currentTimeMillis());
		sb.append(", ");
		sb.append(new Date());
		sb.append(", nano=");
		sb.append(System.nanoTime());
		sb.append(StringHelper.EOL);
		Graphics g = Gdx.graphics;
		sb.append("Graphics: type=").append(g.getType()).append(", res:").append(g.getWidth()).append("x").append(g.getHeight());
		sb.append(", ratio:");
		// The aspect ratio uses float division, so a 1920x1080 screen prints "1.78", and a zero
		// height prints Infinity or NaN instead of throwing.
		sb.append(String.format("%.2f", g.getWidth() / (float) g.getHeight()));
		sb.append(", supportsDisplayModeChange:").append(g.supportsDisplayModeChange());

		sb.append(StringHelper.EOL);

		Actor view = getView();
		// The stage section appears only once the view is attached to a stage.
		Stage stage = view == null ? null : view.getStage();
		if (stage != null) {
			sb.append("Stage: ");
			sb.append(stage.getWidth()).append("x").append(stage.getHeight());
			sb.append(", ratio:");
			sb.append(String.format("%.2f", stage.getWidth() / stage.getHeight()));
			sb.append(StringHelper.EOL);
		}
		// Any failure here, including a missing DebugApi bean or HTTP server, is logged and the
		// rest of the report still builds. The "Net addresses:" header may already have been
		// written by then.
		try {
			sb.append("Net addresses:").append(StringHelper.EOL);
			String[] addresses = platformApi.listLocalNetworkAddresses();
			DebugApi debugApi = context.getBean(DebugApi.class);
			int port = debugApi.httpServer.port;
			// A null address array leaves the section with just its header.
			if (addresses != null) {
				for (String a : addresses) {
					sb.append(a);
					sb.append(" :port");
					sb.append(port);
					sb.append(StringHelper.EOL);
				}
			}
			sb.append(StringHelper.EOL);
		} catch (Exception e) {
			log.error("Failed to acquire network interfaces", e);
		}
		sb.append("Default locale:").append(Locale.getDefault().getLanguage()).append(StringHelper.EOL);

		// The Google Games bean comes from the game's context. Player data is added only when a
		// client exists and returns info.
		GoogleGames gg = game.context.getBean(GoogleGames.class);
		sb.append("GoogleGames ServerAuthCode: ");
		sb.append(gg.getServerAuthCode());
		sb.append(StringHelper.EOL);
		if (gg.client != null) {
			GoogleClientInfo info = gg.client.getInfo();

			if (info != null) {
				sb.append("GG info.playerId: ");
				sb.append(info.playerId);
				sb.append(",");
				sb.append("info.playerDisplayName : ");
				sb.append(info.playerDisplayName).append(StringHelper.EOL);
			}
		}
		sb.append("System properties:").append(StringHelper.EOL);
		// System properties go last because they are by far the longest part of the report.
		sb.append(StringHelper.toString(System.getProperties(), true));
		infoLabel.setText(sb.toString());
	}

	public void refreshButtonClick() {
		update();
	}

	public void gcButtonClick() {
		// System.gc only requests a collection; the update that follows shows the memory figures
		// after the request.
		System.gc();
		update();
	}

	public void fcButtonClick() {
		// Throws a RuntimeException out of the click handler so that it propagates out of input
		// handling.
		throw new RuntimeException("Force close");
	}

	public void invalidateTexturesButtonClick() {
		// Asks libGDX to reload every managed texture of the application.
		Texture.invalidateAllTextures(Gdx.app);
	};

	public void debugLabelsButtonClick() {
		screenApi.debugLabels();
	};

	public void dumpReflectionsButtonClick() {
		ReflectHelper.dumpCache();
	};

	public void dumpBatchButtonClick() {
		// Only sets the static flag; the dump happens wherever GdxHelper checks that flag.
		GdxHelper.dumpBatch = true;
	};

}
