package lorvario.common.gdx.annotations.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonEx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.LabelEx;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.SliderEx;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Proxy;

import lorvario.common.gdx.api.graphics.GraphicsApi;

/**
 * The widgets are built from a skin made in code (a font without glyphs), so no GL is needed.
 * Tables (buttons) only need some Gdx.files for their default cell.
 */
public class GdxGeneratedAnnotationManagerTest {

	/**
	 * Keeps the previous Gdx.files so restoreFiles can put it back for later test classes.
	 */
	static Files files;

	@BeforeClass
	public static void setFiles() {
		files = Gdx.files;
		// Every Files call returns null; only button tables touch Gdx.files here.
		Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] { Files.class },
				(proxy, method, args) -> null);
	}

	@AfterClass
	public static void restoreFiles() {
		Gdx.files = files;
	}

	final Skin skin = new Skin();

	final Skin named = new Skin();

	final GraphicsApi graphicsApi = new GraphicsApi() {
		@Override
		public Skin getDefaultSkin() {
			return skin;
		}

		@Override
		public Skin getSkin(String name) {
			// Only "system" names a skin; any other name gives null.
			return "system".equals(name) ? named : null;
		}
	};

	public GdxGeneratedAnnotationManagerTest() {
		// A font with empty data and one empty region gives text widgets a style without loading
		// any file.
		BitmapFont font = new BitmapFont(new BitmapFont.BitmapFontData(), Array.with(new TextureRegion()), true);
		for (Skin s : new Skin[] { skin, named }) {
			s.add("default", new Button.ButtonStyle());
			s.add("default", new TextButton.TextButtonStyle(null, null, null, font));
			s.add("default", new Label.LabelStyle(font, null));
			Slider.SliderStyle slider = new Slider.SliderStyle(new BaseDrawable(), new BaseDrawable());
			s.add("default-horizontal", slider);
			// The vertical style is a copy of the horizontal one, a different object, so
			// assertSame shows which of the two the slider took.
			s.add("default-vertical", new Slider.SliderStyle(slider));
		}
		// "big" exists only in the named skin, so finding it proves the "system" skin was used.
		named.add("big", new Button.ButtonStyle());
	}

	@Test
	public void buttonFollowsTheFieldType() {
		Button button = GdxGeneratedAnnotationManager.createButton(graphicsApi, "", "", "", "", true, true,
				Button.class);
		// An empty skin name uses the default skin; a Button field still gets a ButtonEx, and the
		// two true flags set dialogDefault and disabled.
		assertTrue(button instanceof ButtonEx);
		assertTrue(((ButtonEx) button).dialogDefault);
		assertTrue(button.isDisabled());
		assertSame(skin.get(Button.ButtonStyle.class), button.getStyle());

		button = GdxGeneratedAnnotationManager.createButton(graphicsApi, "system", "big", "", "", false, false,
				ButtonEx.class);
		assertSame(named.get("big", Button.ButtonStyle.class), button.getStyle());
		assertFalse(button.isDisabled());

		// Non-empty text with a Button field gives a TextButton showing that text.
		button = GdxGeneratedAnnotationManager.createButton(graphicsApi, "system", "", "exit", "", false, false,
				Button.class);
		assertEquals("exit", ((TextButton) button).getText().toString());

		// A TextButton field gives a TextButton even with empty text.
		button = GdxGeneratedAnnotationManager.createButton(graphicsApi, "system", "", "", "", false, false,
				TextButton.class);
		assertTrue(button instanceof TextButton);
	}

	@Test
	public void sliderTakesRangeStepAndOrientation() {
		// Arguments 2, 8 and 0.5f become min, max and step, and true makes it vertical, which
		// selects the "default-vertical" style.
		Slider slider = GdxGeneratedAnnotationManager.createSlider(graphicsApi, "", "", 2, 8, 0.5f, true);
		assertTrue(slider instanceof SliderEx);
		assertEquals(2, slider.getMinValue(), 0);
		assertEquals(8, slider.getMaxValue(), 0);
		assertEquals(0.5f, slider.getStepSize(), 0);
		assertTrue(slider.isVertical());
		assertSame(skin.get("default-vertical", Slider.SliderStyle.class), slider.getStyle());
	}

	@Test
	public void labelIsExOnlyWhenAsked() {
		// The first alignment argument becomes the line alignment and the second the label
		// alignment.
		Label label = GdxGeneratedAnnotationManager.createLabel(graphicsApi, "", "", "title", "hello", true,
				Align.left, Align.center, 1, false, true);
		assertFalse(((LabelEx) label).fit);
		assertEquals("title", label.getName());
		assertEquals("hello", label.getText().toString());
		assertEquals(Align.center, label.getLabelAlign());
		assertEquals(Align.left, label.getLineAlign());

		// With the Ex flag false the result is exactly Label, not a subclass.
		label = GdxGeneratedAnnotationManager.createLabel(graphicsApi, "", "", "plain", "", false, Align.left,
				Align.left, 1, true, false);
		assertEquals(Label.class, label.getClass());
	}
}
