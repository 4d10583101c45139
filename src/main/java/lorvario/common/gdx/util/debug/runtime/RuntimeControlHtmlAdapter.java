/*
 * processRequest turns each command into a change of model.debugSettings or a direct runtime call,
 * and processResponse reads the same settings back to build the page. Pause and resume share one
 * button whose label follows skipRender, so the page always offers the opposite of the current
 * state. Both methods dereference model, so a game must be bound before either runs.
 */
package lorvario.common.gdx.util.debug.runtime;

import com.badlogic.gdx.Gdx;

import java.io.IOException;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxDebugSettings;
import lorvario.util.html.ModelAwareHtmlAdapter;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;

/**
 * Controls the running game: its frame state and timing, pausing and resuming the frames (the
 * skipRender setting), the time scale and per-frame sleep of GdxDebugSettings, gc and exit.
 */
public class RuntimeControlHtmlAdapter extends ModelAwareHtmlAdapter<GdxContextGame> {
	static final String CMD_PAUSE = "pause";
	static final String CMD_RESUME = "resume";
	static final String CMD_GC = "gc";
	static final String CMD_EXIT = "exit";
	static final String CMD_APPLY = "apply";

	static final String PARAM_TIME_SCALE = "timeScale";
	static final String PARAM_SLEEP_TIME = "sleepTime";

	@Override
	public void processRequest() throws IOException {
		GdxDebugSettings settings = model.debugSettings;
		if (CMD_PAUSE.equals(cmd)) {
			settings.skipRender = true;
		}
		if (CMD_RESUME.equals(cmd)) {
			settings.skipRender = false;
		}
		if (CMD_GC.equals(cmd)) {
			// Only a request to the JVM; the memory figure on the page may not change.
			System.gc();
		}
		if (CMD_EXIT.equals(cmd)) {
			// The rest of this request, including the page, still runs.
			Gdx.app.exit();
		}
		if (CMD_APPLY.equals(cmd)) {
			// A missing or empty value keeps the current one.
			settings.timeScale = request.getFloat(PARAM_TIME_SCALE, settings.timeScale);
			settings.sleepTime = request.getFloat(PARAM_SLEEP_TIME, settings.sleepTime);
		}
	}

	@Override
	public void processResponse() throws IOException {
		GdxContextGame game = model;
		GdxDebugSettings settings = game.debugSettings;

		// Shows resume while paused and pause otherwise.
		commandsForm(html, CMD_REFRESH, settings.skipRender ? CMD_RESUME : CMD_PAUSE, CMD_GC, CMD_EXIT);

		// fps is null when Gdx.graphics is not set; version reads as "name (code)".
		html.propertyTable("state", game.state.get(),
				"paused", settings.skipRender,
				"frames", game.renderCount,
				"fps", Gdx.graphics == null ? null : Gdx.graphics.getFramesPerSecond(),
				"update", fmt("%d ms", LangHelper.nanoToMilli(game.timeUpdate)),
				"render", fmt("%d ms", LangHelper.nanoToMilli(game.timeRender)),
				"memory", StringHelper.getSystemMemory(),
				"version", fmt("%s (%d)", game.versionName, game.versionCode));

		html.h3("Time");
		html.form();
		html.text(PARAM_TIME_SCALE).nbsp();
		// The step values only set the spinner increments of the inputs.
		html.inputNumber(PARAM_TIME_SCALE, settings.timeScale, "step", "0.1");
		html.nbsp().text(PARAM_SLEEP_TIME + " ms").nbsp();
		html.inputNumber(PARAM_SLEEP_TIME, settings.sleepTime, "step", "10");
		html.submit(PARAM_CMD, CMD_APPLY);
		html.endForm();

		// Shown only while the game holds a failure.
		if (game.failure != null) {
			html.h3("Failure");
			html.pre(StringHelper.getStackTrace(game.failure));
		}
	}
}
