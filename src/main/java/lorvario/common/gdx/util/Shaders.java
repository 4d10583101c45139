/*
 * Loads GLSL shader pairs by name from the internal "shaders" directory, builds ShaderProgramEx
 * objects and caches them by name. getShaderProgram checks the cache and otherwise reads name.vert
 * and name.frag and compiles them. Compilation must happen on the GL thread: called from any other
 * thread, the four-argument overload re-runs itself through runInUIAndWait and blocks for the
 * result. On a headless desktop no program is built and null is returned.
 */
package lorvario.common.gdx.util;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import java.util.Map;

import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;

public class Shaders {

	public static final String SHADERS_DIR = "shaders";

	public static final String UNIFORM_GRAYSCALE_DARKNESS = "darknessCoeff";

	/**
	 * Cache filled lazily by getShaderProgram, keyed by the shader name.
	 */
	final static Map<String, ShaderProgram> shaders = LangHelper.createMap();

	/**
	 * For "grayscale.average" this reads shaders/grayscale.average.vert and
	 * shaders/grayscale.average.frag.
	 */
	public static ShaderProgram createShaderProgram(String name) {
		FileHandle dir = GdxHelper.getFiles().internal(SHADERS_DIR);
		String vertexShader = dir.child(name + ".vert").readString();
		String fragmentShader = dir.child(name + ".frag").readString();
		return createShaderProgram(name, vertexShader, fragmentShader);
	}

	public static ShaderProgram createShaderProgram(final String name,
			final String vertexShader, final String fragmentShader) {
		// Always passes true as the compilationException flag to validate.
		return createShaderProgram(name, vertexShader, fragmentShader, true);
	}

	public static ShaderProgramEx createShaderProgram(final String name,
			final String vertexShader, final String fragmentShader,
			final boolean compilationException) {
		if (GdxHelper.isHeadlessDesktop()) {
			// HEADLESS MODE
			return null;
		}

		// The callable below calls this same method again on the UI thread, where this check
		// passes and the program is built there.
		if (GdxHelper.isGdxThread()) {
			ShaderProgramEx r = new ShaderProgramEx(vertexShader, fragmentShader);
			r.setName(name);
			r.validate(compilationException);
			return r;
		}

		return GdxHelper.runInUIAndWait(new Callable.CR<ShaderProgramEx>() {
			@Override
			public final ShaderProgramEx call() {
				return Shaders.createShaderProgram(name, vertexShader, fragmentShader,
						compilationException);
			}
		});
	}

	public static ShaderProgram getGrayscaleAverage() {
		return getShaderProgram("grayscale.average");
	}

	public static ShaderProgram getGrayscaleLuminosity() {
		return getShaderProgram("grayscale.luminosity");
	}

	public static ShaderProgram getShaderProgram(String name) {
		ShaderProgram r = shaders.get(name);
		// A null result, as on a headless desktop, is also stored, so the next lookup finds null
		// again and tries to create the program again.
		if (r == null) {
			r = Shaders.createShaderProgram(name);
			shaders.put(name, r);
		}
		return r;
	}

}
