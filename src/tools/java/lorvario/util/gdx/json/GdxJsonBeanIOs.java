package lorvario.util.gdx.json;

import com.badlogic.gdx.utils.Json;

/**
 * Build-tool access to a {@link GdxJsonBeanIO} of its own (its constructor is package-private) and
 * to its {@link Json}, so a tool can add class tags and serializers without changing the shared
 * instance. Not part of the shipped game.
 */
public class GdxJsonBeanIOs {

	public static GdxJsonBeanIO create() {
		return new GdxJsonBeanIO();
	}

	public static Json json(GdxJsonBeanIO io) {
		return io.json;
	}
}
