/*
 * Compiles GLSL sources after prepending a preamble chosen for the running GL flavour, so one
 * shader text serves GLES and desktop OpenGL. GLES gets "#version 100" and precision defaults that
 * use highp when the fragment stage supports it and mediump otherwise. Desktop gets empty defines
 * for the precision qualifiers. validate reports a failed compile with GL driver details and
 * disposes the program.
 */
package lorvario.common.gdx.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.glutils.GLVersion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;

public class ShaderProgramEx extends ShaderProgram {

	static String version300 = "#version 130 core";
	static String version330 = "#version 330 core";
	static String versionNone = "";

	static String shaderVersionToUse = versionNone;

	String name;

	public ShaderProgramEx(FileHandle vertexShader, FileHandle fragmentShader) {
		this(vertexShader.readString(), fragmentShader.readString());
	}

	public ShaderProgramEx(String vertexShader, String fragmentShader) {
		super(patchShader(vertexShader, true), patchShader(fragmentShader, false));
	}

	/**
	 * The preamble goes first, so the given source should not carry its own #version line, which
	 * GLSL requires to come first.
	 */
	private static String patchShader(String source, boolean vertexShader) {
		GLVersion.Type type = GLVersion.Type.OpenGL;
		// With no application or graphics yet, the NullPointerException is swallowed and the
		// desktop OpenGL preamble is used.
		try {
			type = Gdx.app.getGraphics().getGLVersion().getType();
		} catch (NullPointerException e) { }

		StringBuilder builder = new StringBuilder();
		switch (type) {
			case GLES: {
				builder.append("#version 100\n");
				builder.append("#ifdef GL_FRAGMENT_PRECISION_HIGH\n");
				builder.append("precision highp float;\n");
				builder.append("precision highp int;\n");
				builder.append("#else\n");
				builder.append("precision mediump float;\n");
				builder.append("precision mediump int;\n");
				builder.append("#endif\n");
			} break;
			default: {
				// Defining highp, mediump and lowp as empty removes those qualifiers where desktop
				// GLSL does not accept them.
				builder.append("#define highp\n");
				builder.append("#define mediump\n");
				builder.append("#define lowp\n");
			} break;
		}
		source = builder.append(source).toString();

		return source;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A compiled program is left untouched; a failed one is disposed, and the error is thrown only
	 * when throwOnError is true.
	 */
	public void validate(boolean throwOnError) {
		if (!isCompiled()) {
			String log = getLog();
			
			if (log != null) {
				// The log is flattened to one line so the whole message fits in a single error
				// string.
				log = log.replace('\n', ' ').replace('\r', ' ');
			}

			GLVersion version = Gdx.app.getGraphics().getGLVersion();
			String error = StringHelper.format("Shader not compiled (openGL version=%s.%s; type=%s; vendor=%s; renderer=%s), name=%s, log=%s",
					version.getMajorVersion(), version.getMinorVersion(), version.getType(), version.getVendorString(), version.getRendererString(),
					name, log);
			dispose();
			if (throwOnError) {
				LangHelper.throwRuntime(error);
			}
		}
	}
}
