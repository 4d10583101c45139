/*
 * Serves a debug HTML page that runs performance and memory experiments inside the running game.
 * processRequest dispatches on the submitted cmd, does the work and stores results in fields
 * (processTime, spineResults, fileLen). processResponse prints memory use, the command buttons,
 * the spine results table, the object-creation, file-read and spine-load forms, and the stored
 * timings. Object creation is handled in processResponse itself, not processRequest. Some commands
 * only schedule work on the async executor or render thread and return at once.
 */
package lorvario.common.gdx.api.screen.impl.debug.benchmark;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import lorvario.common.api.info.InfoApi;
import lorvario.common.api.time.impl.TimeImpl;
import lorvario.common.api.time.model.Time;
import lorvario.common.gdx.GameInfo;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.api.graphics.GraphicsApi;
import lorvario.common.gdx.api.spine.SpineApi;
import lorvario.common.gdx.api.spine.SpineClip;
import lorvario.common.gdx.api.spine.SpineClipPlayer;
import lorvario.common.gdx.api.spine.SpineClipRenderer;
import lorvario.common.gdx.api.spine.SpineClipSet;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.context.annotations.Autowired;
import lorvario.util.html.AbstractHtmlTableRenderer;
import lorvario.util.html.ModelAwareHtmlAdapter;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.reflect.ReflectHelper;

public class BenchmarkHtmlAdapter extends ModelAwareHtmlAdapter<Object> {

	/**
	 * Values of the cmd parameter; each string must match its comparison in processRequest or
	 * processResponse exactly.
	 */
	final static String CMD_BENCHMARK_SPINE = "benchmark spine";
	final static String CMD_BENCHMARK_LOADING = "benchmark loading";
	final static String CMD_LOAD_GENERATED_ATLASES = "load generated atlases";
	final static String CMD_BLOCK_SCHEDULER = "block scheduler";
	final static String CMD_CREATE_OBJS = "create objs";

	@Autowired
	public GdxContextGame game;

	@Autowired
	public GraphicsApi graphicsApi;

	@Autowired
	public InfoApi infoApi;

	@Autowired
	public SpineApi spineApi;

	@Autowired
	public SpineClipRenderer spineRenderer;

	/**
	 * Nanoseconds spent in the last processRequest, shown at the bottom of the response.
	 */
	long processTime;
	/**
	 * Null until the first spine benchmark, and replaced wholesale on each run.
	 */
	Array<SpineBenchmarkResult> spineResults;

	/**
	 * Byte count from the last pass of the readFile command.
	 */
	int fileLen;

	enum SpineColumns {
		id, skeletonFileLength, loadTime, clipCount, totalLength, totalUpdateTime, weight,
	};

	/**
	 * Maps each column to its result field. Load and update times are in microseconds and total
	 * length is in milliseconds.
	 */
	AbstractHtmlTableRenderer<SpineBenchmarkResult, SpineColumns> renderer = new AbstractHtmlTableRenderer<SpineBenchmarkResult, SpineColumns>() {
		@Override
		public Object getValue(SpineColumns columns, SpineBenchmarkResult model) {
			switch (columns) {
			case id:
				return model.id;
			case skeletonFileLength:
				return model.skeletonFileLength;
			case clipCount:
				return model.clipCount;
			case loadTime:
				return model.loadTimeMicro;
			case totalLength:
				return model.totalLengthMillis;
			case totalUpdateTime:
				return model.totalUpdateTimeMicro;
			case weight:
				return model.weight;
			}
			return null;
		}

		@Override
		public Class<SpineColumns> getColumnsType() {
			return SpineColumns.class;
		}
	};

	@Override
	public void processResponse() throws IOException {
		// Collects garbage first so memUsedBegin reflects live data rather than pending garbage.
		System.gc();
		String memUsed = StringHelper.getMemUsed();
		html.p("memUsedBegin: %s", memUsed);
		// CMD_CREATE_OBJS is left out here because it has its own form below.
		commandsForm(html, CMD_BENCHMARK_SPINE, CMD_BENCHMARK_LOADING, CMD_LOAD_GENERATED_ATLASES,
				CMD_BLOCK_SCHEDULER);
		if (spineResults != null) {
			renderer.render(html, spineResults);
		}
		String type = request.get("type");
		int count = request.getInt("count");
		if (CMD_CREATE_OBJS.equals(cmd)) {
			Runtime runtime = Runtime.getRuntime();
			// Used heap before creation. For example, 1000 objects that raise used heap by 24000
			// bytes report 24 bytes/object.
			long memBefore = runtime.totalMemory() - runtime.freeMemory();
			Array<Object> array = LangHelper.array();
			for (int i = 0; i < count; i++) {
				// Instances are created by class name and kept in the array, so they are still
				// referenced when memory is measured.
				array.add(ReflectHelper.newInstance(type));
			}
			// Collecting again removes temporary garbage from creation, so the difference mainly
			// counts the kept objects.
			System.gc();
			long memUsedByObjs = runtime.totalMemory() - runtime.freeMemory() - memBefore;
			long bytesPerObject = memUsedByObjs / count;
			html.p("objs=%d, mem=%d, %d bytes/object", count, memUsedByObjs, bytesPerObject);
		}
		html.h3("obj create");
		html.form();
		html.table();
		html.tr().td("type").td().inputText("type", type).endTd().endTr();
		html.tr().td("count").td().inputText("count", count).endTd().endTr();
		html.endTable();
		html.submit("cmd", CMD_CREATE_OBJS);
		html.endForm();

		html.h3("read file");
		html.form();
		html.table();
		html.tr().td("path").td().inputText("path", request.get("path")).endTd().endTr();
		html.tr().td("buffer").td().inputText("buffer", request.getInt("buffer", 1024)).endTd().endTr();
		html.tr().td("count").td().inputText("count", request.getInt("count", 1)).endTd().endTr();
		// Shows the result of the last readFile pass; it is not an input.
		html.tr().td("fileLen").td(fileLen).endTr();
		html.endTable();
		html.submit("cmd", "readFile");
		html.endForm();

		html.h3("load spine");
		html.form();
		html.table();
		html.tr().td("id").td().inputText("id", request.get("id")).endTd().endTr();
		html.endTable();
		html.submit("cmd", "loadSpine");
		html.endForm();

		html.p("processTime=%d, memUsedEnd: %s", processTime, StringHelper.getMemUsed());

	}

	@Override
	public void processRequest() throws IOException {
		// Times the whole dispatch, including the synchronous spine benchmark and file reads. Work
		// scheduled by benchmarkLoading and the blocking tasks runs after this returns and is not
		// counted.
		long time = System.nanoTime();
		if (CMD_BENCHMARK_SPINE.equals(cmd)) {
			benchmarkSpine();
		}
		if (CMD_BENCHMARK_LOADING.equals(cmd)) {
			benchmarkLoading();
		}
		if (CMD_LOAD_GENERATED_ATLASES.equals(cmd)) {
			loadGeneratedAtlases();
		}
		if (CMD_BLOCK_SCHEDULER.equals(cmd)) {
			// Submits ten tasks that sleep in 100 ms steps without end, each permanently occupying
			// an executor thread.
			ScheduledExecutorService asyncExecutor = game.getAsyncExecutor();
			for (int i = 0; i < 10; i++) {
				asyncExecutor.execute(new Runnable() {
					@Override
					public void run() {
						while (true) {
							LangHelper.sleep(100);
						}
					}
				});
			}
		}
		if ("readFile".equals(cmd)) {
			String path = request.get("path");
			int buffer = request.getInt("buffer", 1024);
			int count = request.getInt("count", 1);
			// Reads the file count times, one byte per read call, through a buffer of the given
			// size. fileLen is reset each pass, so it ends as the length from the last pass.
			for (int i = 0; i < count; i++) {
				BufferedInputStream bis = Gdx.files.internal(path).read(buffer);
				fileLen = 0;
				while (bis.read() != -1) {
					fileLen++;
				}
				bis.close();
			}
		}
		if ("loadSpine".equals(cmd)) {
			String id = request.get("id");
			// The created set is discarded; only the cost of creating it shows up in processTime.
			spineApi.createSpineClipSet(id);
		}
		processTime = System.nanoTime() - time;
	}

	/**
	 * For five seconds of game time, repeatedly reloads GameInfo on the async executor while the
	 * render thread repeatedly loads and disposes the ui atlas, so both kinds of loading run
	 * concurrently. Each runnable reschedules itself until endTime and then stops. The method
	 * itself returns immediately.
	 */
	void benchmarkLoading() {
		final float endTime = game.time.getTime() + 5f;
		Runnable reloadInfo = new Runnable() {
			@Override
			public void run() {
				// The cache is cleared before each load, so every pass starts from an empty cache.
				infoApi.cache.clear();
				infoApi.loadInfo(GameInfo.class);
				if (game.time.getTime() < endTime) {
					game.execAsync(this);
				}
			}
		};
		game.getAsyncExecutor().execute(reloadInfo);
		Runnable reloadAtlas = new Runnable() {
			@Override
			public void run() {
				// Disposed right away so repeated loads don't pile up atlas textures.
				GdxHelper.loadTextureAtlas("ui").dispose();
				if (game.time.getTime() < endTime) {
					Gdx.app.postRunnable(this);
				}
			}
		};
		Gdx.app.postRunnable(reloadAtlas);
	}

	/**
	 * Measures each spine entity listed by infoApi: the best-of-five load time, then the time
	 * needed to advance every clip over its full duration.
	 */
	void benchmarkSpine() {
		List<String> list = infoApi.loadEntityList("spine");
		spineResults = new Array<SpineBenchmarkResult>();
		Time time = new TimeImpl();
		SpineClipPlayer player = spineRenderer.player;
		for (String id : list) {
			SpineBenchmarkResult res = new SpineBenchmarkResult();
			spineResults.add(res);
			res.id = id;
			res.skeletonFileLength = spineApi.getSkeletonFileHandle(id, spineApi.defaultType).length();

			SpineClipSet set = null;
			// Loads five times and destroys the previous set before each new load. The minimum
			// time is kept, so a slower first load is ignored if later loads are faster. The last
			// set stays alive for the update measurement.
			for (int i = 0; i < 5; i++) {
				if (set != null) {
					set.destroy();
				}
				long time0 = System.nanoTime();
				set = spineApi.createSpineClipSet(id);
				long time1 = System.nanoTime();
				long dt = LangHelper.nanoToMicro(time1 - time0);
				if (i != 0) {
					dt = Math.min(dt, res.loadTimeMicro);
				}
				res.loadTimeMicro = dt;
			}
			long updateTime = System.nanoTime();
			for (SpineClip clip : set.clips.values()) {
				res.clipCount++;
				// The compound assignment truncates the float sum to int; a 1.5 s clip adds 1500.
				res.totalLengthMillis += clip.duration * 1000;
				// Each clip restarts the shared Time at zero, so clips are measured one after
				// another.
				time.setTime(0);
				player.play(time, clip);
				float dt = 0.01f;

				// Advances in steps of 0.01 s; a 1 s clip takes about 100 updates.
				for (float t = 0; t < clip.duration; t += dt) {
					time.update(dt);
				}
			}
			updateTime = System.nanoTime() - updateTime;
			res.totalUpdateTimeMicro = LangHelper.nanoToMicro(updateTime);
			// Gives microseconds of update per second of animation. For example, 500 µs over 2000
			// ms gives 500*1000/2000 = 250. A zero total length yields 0 instead of dividing by
			// zero.
			res.weight = res.totalLengthMillis == 0 ? 0 : (int) (res.totalUpdateTimeMicro * 1000 / res.totalLengthMillis);
			set.destroy();
		}
	}

	void loadGeneratedAtlases() {
		loadNextAtlas();
	}

	void loadNextAtlas() {
	}

}
