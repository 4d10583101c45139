/*
 * Runs the particle library with no GL by redirecting Gdx.files to the source tree and replacing
 * the batch with a proxy that only counts calls. The first test loads "sparks", steps the manager
 * in 50 ms updates and checks that particles spawn, move, fade, get drawn, die out, and that the
 * idle effect is removed. The second test saves the library to bytes, loads those bytes back from
 * a temporary file and checks that saving again gives the same bytes.
 */
package com.cm.gdx.tlfx;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.cm.gdx.tlfx.template.EffectTemplate;
import com.cm.gdx.tlfx.template.EmitterTemplate;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import lorvario.util.io.dataio.DataIO;

import static org.junit.Assert.*;

/**
 * Plays the shipped placeholder library (src/main/assets/tfx/placeholder.xml) without GL: files
 * come from the source tree, the emitter's image gives a region without a texture, and the batch
 * only records what is drawn.
 */
public class EffectsLibraryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Internal files are read from src/main/assets; absolute paths as they are. */
	@BeforeClass
	public static void files () {
		// Every Files method is answered with a FileHandle built from its first argument as a path
		// string; relative paths resolve under src/main/assets.
		Gdx.files = (Files)Proxy.newProxyInstance(Files.class.getClassLoader(), new Class[] {Files.class}, new InvocationHandler() {
			@Override
			public Object invoke (Object proxy, Method method, Object[] args) {
				File file = new File((String)args[0]);
				return new FileHandle(file.isAbsolute() ? file : new File("src/main/assets", file.getPath()));
			}
		});
	}

	@Test
	public void playedEffectHasParticlesThatMoveAndFadeAndThenNone () throws Exception {
		EffectTemplate template = loadXml().getEffectTemplate("sparks");
		EmitterTemplate emitterTemplate = template.emitterTemplates.first();
		// The image returns an empty TextureRegion for every frame, so drawing never needs a
		// texture.
		GdxImage image = new GdxImage() {
			@Override
			public TextureRegion getRegion (int frame) {
				return new TextureRegion();
			}
		};
		image.SetWidth(16);
		image.SetHeight(16);
		emitterTemplate.setImage(image);

		GdxParticleManager gpm = new GdxParticleManager();
		Effect effect = new Effect();
		effect.setTemplate(template);
		gpm.addEffect(effect);
		gpm.setWorldPosition(100, -50);
		// 10 updates of 0.05 s play the first half second, the time during which the effect
		// spawns.
		step(gpm, 10);
		Array<Particle> particles = effect.emitters.first().particles;
		assertTrue(particles.size > 5);
		Particle oldest = particles.first();
		float x = oldest._d_wx, y = oldest._d_wy, alpha = oldest._alpha;
		step(gpm, 3);
		// After 0.15 s more the first particle is still the same object, so it has not died and
		// been replaced; its stored position and alpha show whether it moved and faded.
		assertSame(oldest, particles.first());
		assertTrue(oldest._d_wx != x || oldest._d_wy != y);
		assertTrue(oldest._alpha < alpha);

		float[] drawn = new float[2]; // sprites drawn, lowest alpha seen
		// The lowest alpha starts at 1, so any setColor with a smaller alpha lowers it.
		drawn[1] = 1;
		gpm.drawParticles(recordingBatch(drawn));
		assertTrue(drawn[0] > 0);
		assertTrue(drawn[1] < 1);

		step(gpm, 40); // 2 s: spawning ended at 0.5 s and no life passes 1 s
		assertEquals(0, particles.size);
		assertFalse(effect.hasParticles());
		drawn[0] = 0;
		gpm.drawParticles(recordingBatch(drawn));
		assertEquals(0, drawn[0], 0);
		// 100 updates are 5 s with no particles; the effect count then shows the manager dropped
		// the effect.
		step(gpm, 100); // idle past the manager's limit: the effect closes itself
		assertEquals(0, gpm.getEffectCount());
	}

	@Test
	public void libraryWrittenInBinaryLoadsBackTheSameEffect () throws Exception {
		GdxEffectsLibrary library = loadXml();
		// The binary goes to a temporary file and is loaded by its absolute path, which the files
		// proxy passes through unchanged.
		byte[] bytes = DataIO.saveBytes(library);
		File file = tmp.newFile("placeholder.bin");
		java.nio.file.Files.write(file.toPath(), bytes);

		GdxEffectsLibrary loaded = new GdxEffectsLibrary();
		loaded.loadBinary(file.getAbsolutePath());
		EffectTemplate sparks = loaded.getEffectTemplate("sparks");
		assertEquals(1, sparks.emitterTemplates.size);
		assertEquals("tfx/placeholder.png", sparks.emitterTemplates.first()._image.getFilename());
		// Saving the reloaded library must reproduce the exact bytes, so every field written is
		// also read back.
		assertArrayEquals(bytes, DataIO.saveBytes(loaded));
	}

	private static GdxEffectsLibrary loadXml () throws Exception {
		GdxEffectsLibrary library = new GdxEffectsLibrary();
		library.load("tfx/placeholder.xml");
		return library;
	}

	/** Steps of 50 ms. */
	private static void step (GdxParticleManager gpm, int count) {
		for (int i = 0; i < count; i++) {
			// Each update advances the manager by 0.05 s, so count 20 is one second.
			gpm.update(0.05f);
		}
	}

	/** Counts region draws in drawn[0] and keeps the lowest alpha set in drawn[1]. */
	private static Batch recordingBatch (final float[] drawn) {
		return (Batch)Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class[] {Batch.class}, new InvocationHandler() {
			@Override
			public Object invoke (Object proxy, Method method, Object[] args) {
				// Only draw calls whose first argument is a TextureRegion are counted, so other
				// draw overloads do not add to drawn[0].
				if (method.getName().equals("draw") && args[0] instanceof TextureRegion) drawn[0]++;
				// setColor(r, g, b, a) has four arguments; the fourth is the alpha, and the lowest
				// one seen is kept.
				if (method.getName().equals("setColor") && args.length == 4) drawn[1] = Math.min(drawn[1], (Float)args[3]);
				Class<?> type = method.getReturnType();
				// Primitive return types get 0, 0f or false, since returning null for them would
				// fail on unboxing; all other types get null.
				return type == int.class ? 0 : type == float.class ? 0f : type == boolean.class ? false : null;
			}
		});
	}
}
