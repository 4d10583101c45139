/*
 * Loads particle effect libraries by name from the "tfx" resource directory, caches them, and
 * creates Effect instances from their templates. The cache calls libraryFactory on a miss, which
 * reads the binary file for that name, so getLibrary, createEffect and getEffect all go through
 * the cache. The debug handlers use the same cache: "loadLibrary" fills it, "playEffect" plays on
 * a test actor that is created once, and processResponse builds forms listing the cached libraries
 * and the effects of the selected one.
 */
package lorvario.common.gdx.api.tfx;

import com.badlogic.gdx.utils.ObjectMap;
import com.cm.gdx.tlfx.Effect;
import com.cm.gdx.tlfx.EffectsLibrary;
import com.cm.gdx.tlfx.GdxEffectsLibrary;
import com.cm.gdx.tlfx.template.EffectTemplate;

import java.io.IOException;
import java.util.Iterator;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.api.AbstractGdxApi;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.util.html.HtmlWriter;
import lorvario.util.lang.Callable;
import lorvario.util.lang.NamedCache;
import lorvario.util.lang.StringHelper;
import lorvario.util.net.http.HttpRequest;
import lorvario.util.net.http.HttpResponse;

public class TfxApi extends AbstractGdxApi {
	public static final String RESOURCE_DIRECTORY = "tfx";

	/**
	 * Created on the first "playEffect" debug command and reused by later ones.
	 */
	public TfxActor testActor;

	/**
	 * Runs on each cache miss and maps a library name to a newly loaded binary library.
	 */
	Callable.CRP<GdxEffectsLibrary, String> libraryFactory
	= new Callable.CRP<GdxEffectsLibrary, String>() {
		@Override
		public GdxEffectsLibrary call(String v) {
			return loadBinaryLibrary(v);
		}
	};

	public final NamedCache<GdxEffectsLibrary> libraryCache = new
			NamedCache<GdxEffectsLibrary>(libraryFactory);

	@Override
	public void init() {
		super.init();
		// Registers for debug requests only when a debug API is present.
		if (debugApi != null) {
			debugApi.addProcessor(this);
		}
		// A static setter, so the rate of 30 applies through EffectsLibrary as a whole, not to one
		// library.
		EffectsLibrary.setUpdateFrequency(30);
	}

	public Effect createEffect(String libraryName, String effectName) {
		// Each call returns a new Effect, so callers never share one effect instance.
		EffectTemplate template = getLibrary(libraryName).getEffectTemplate(effectName);
		Effect e = new Effect();
		e.setTemplate(template);
		return e;
	}

	public Effect createEffect(EffectTemplate template) {
		Effect e = new Effect();
		e.setTemplate(template);
		return e;
	}

	private GdxEffectsLibrary loadLibrary(String libraryName) {
		if (log.isDebugEnabled()) {
			log.debugMethod("name", libraryName);
		}
		GdxEffectsLibrary library = new GdxEffectsLibrary();
		String s = RESOURCE_DIRECTORY + "/" + libraryName + ".xml";
		try {
			library.load(s);
		}
		catch (IOException e) {
			// On an IOException the error goes to handle with name and path, and the library
			// object is still returned.
			handle(e, "Failed to load GdxEffectsLibrary, name=%s, path=%s", libraryName, s);
		}
		return library;
	}

	private GdxEffectsLibrary loadBinaryLibrary(String libraryName) {
		if (log.isDebugEnabled()) {
			log.debugMethod("name", libraryName);
		}
		GdxEffectsLibrary library = new GdxEffectsLibrary();
		// A library named "sparks" is read from "tfx/sparks.bin".
		String s = RESOURCE_DIRECTORY + "/" + libraryName + ".bin";
		library.loadBinary(s);
		return library;
	}

	public GdxEffectsLibrary getLibrary(String name) {
		return libraryCache.get(name);
	}

	public EffectTemplate getEffect(String id) {
		// Splits a combined id into a library part and an effect part around '.', using the
		// StringHelper prefix and suffix.
		return getEffect(StringHelper.getPrefix(id, '.'),
				StringHelper.getSuffix(id, '.'));
	}

	public EffectTemplate getEffect(String libName, String effectName) {
		GdxEffectsLibrary lib = getLibrary(libName);
		// Returns null when the library lookup gives null or no effect name is given.
		if (lib != null && effectName != null) {
			return lib.getEffectTemplate(effectName);
		}
		return null;
	}

	@Override
	public void processRequest(HttpRequest request) {
		final String cmd = request.getCmd();
		final String libraryName = request.get("libraryName");
		final String effectName = request.get("effectName");

		if ("playEffect".equals(cmd)) {
			// The test actor is built through the context, added to the stage and centered once;
			// later requests reuse it wherever it is.
			if (testActor == null) {
				testActor = context.getBean(TfxActor.class);
				GdxContextGame.instance.screenApi.getStage().addActor(testActor);
				ActorHelper.centerOnStage(testActor);
			}
			testActor.playEffect(libraryName, effectName);
		}

		if ("loadLibrary".equals(cmd)) {
			// Only touches the cache, so the library then appears in the select list built by
			// processResponse.
			getLibrary(libraryName);
		}

	}

	@Override
	public void processResponse(HttpResponse response, HtmlWriter w) {
		HttpRequest request = response.request;
		String libraryName = request.get("libraryName");
		String effectName = request.get("effectName");
		w.form();
		w.text("libraryName").inputText("libraryName", libraryName);
		w.cmd("loadLibrary");
		w.endForm();

		w.form();
		w.text("libraryName");
		w.select("libraryName");
		// Iterates the cache's map directly, so only libraries that are already loaded are
		// offered.
		Iterator<ObjectMap.Entry<String, GdxEffectsLibrary>> it = libraryCache.cache.entries()
				.iterator();
		GdxEffectsLibrary lib = null;

		while (it.hasNext()) {
			ObjectMap.Entry<String, GdxEffectsLibrary> e = it.next();
			String key = e.key;
			boolean selected = key.equals(libraryName);
			// The effect select appears only when the submitted libraryName matches a cached
			// entry.
			if (selected) {
				lib = e.value;
			}
			w.selectOption(key, key, selected);
		}
		w.endSelect();

		if (lib != null) {
			w.text("effectName");
			w.select("effectName");
			for (EffectTemplate t : lib.effectTemplates) {
				// Each option is keyed by the template's _path, and that value is sent back as
				// effectName.
				String key = t._path;
				w.selectOption(key, key, key.equals(effectName));
			}
			w.endSelect();
		}
		w.cmd("playEffect");
		w.endForm();

	}
}
