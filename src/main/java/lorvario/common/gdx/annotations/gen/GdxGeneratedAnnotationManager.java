package lorvario.common.gdx.annotations.gen;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonEx;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.LabelEx;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBarEx;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.SliderEx;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import lorvario.common.api.info.InfoApi;
import lorvario.common.api.local.LocalApi;
import lorvario.common.gdx.api.graphics.GraphicsApi;
import lorvario.common.gdx.api.render.RenderApi;
import lorvario.common.gdx.api.render.model.info.AbstractRendererInfo;
import lorvario.context.generated.AbstractGeneratedAnnotationManager;

/**
 * Base of the generated annotation managers of the Gdx layer, with the widget factories that the
 * field programs (@GdxButton, @GdxLabel, @GdxSlider, @GdxCheckBox, @GdxProgress, @GdxTextField,
 * @Renderer) call. An empty or null skin means the default skin, an empty or null style the skin's
 * default style for the widget.
 */
public abstract class GdxGeneratedAnnotationManager extends AbstractGeneratedAnnotationManager {

	static Skin getSkin(GraphicsApi graphicsApi, String skin) {
		return isEmpty(skin) ? graphicsApi.getDefaultSkin() : graphicsApi.getSkin(skin);
	}

	/**
	 * A TextButton when the field takes one and there is text (or the field takes no ButtonEx);
	 * otherwise a ButtonEx with the skin's ButtonStyle, holding a label for the text and an image
	 * of the drawable named by image.
	 */
	public static Button createButton(GraphicsApi graphicsApi, String skin, String style, String text,
			String image, boolean disabled, boolean dialogDefault, Class<?> fieldType) {
		Skin s = getSkin(graphicsApi, skin);
		boolean ex = fieldType == null || fieldType.isAssignableFrom(ButtonEx.class);
		Button button;
		if (fieldType != null && fieldType.isAssignableFrom(TextButton.class) && (!isEmpty(text) || !ex)) {
			String t = isEmpty(text) ? "" : text;
			button = isEmpty(style) ? new TextButton(t, s) : new TextButton(t, s, style);
		} else {
			ButtonEx buttonEx = new ButtonEx();
			buttonEx.setStyle(isEmpty(style) ? s.get(ButtonStyle.class) : s.get(style, ButtonStyle.class));
			buttonEx.dialogDefault = dialogDefault;
			if (!isEmpty(text)) {
				buttonEx.add(new Label(text, s));
			}
			button = buttonEx;
		}
		if (!isEmpty(image)) {
			button.add(new Image(graphicsApi.getDrawable(image)));
		}
		button.setDisabled(disabled);
		return button;
	}

	public static CheckBox createCheckBox(GraphicsApi graphicsApi, String skin, String style, String text) {
		Skin s = getSkin(graphicsApi, skin);
		String t = isEmpty(text) ? "" : text;
		return isEmpty(style) ? new CheckBox(t, s) : new CheckBox(t, s, style);
	}

	/**
	 * ex gives a LabelEx, which fits its text into its size when fit is set.
	 */
	public static Label createLabel(GraphicsApi graphicsApi, String skin, String style, String name, String text,
			boolean wrap, int lineAlign, int align, float fontScale, boolean fit, boolean ex) {
		Skin s = getSkin(graphicsApi, skin);
		LabelStyle labelStyle = isEmpty(style) ? s.get(LabelStyle.class) : s.get(style, LabelStyle.class);
		Label label;
		if (ex) {
			LabelEx labelEx = new LabelEx(text, labelStyle);
			labelEx.fit = fit;
			label = labelEx;
		} else {
			label = new Label(text, labelStyle);
		}
		label.setName(name);
		label.setWrap(wrap);
		label.setAlignment(align, lineAlign);
		label.setFontScale(fontScale);
		return label;
	}

	/**
	 * Covers 0..1 in steps of 0.01, as layouts build it; a bound ProgressFloat sets its own range.
	 */
	public static ProgressBar createProgressBar(GraphicsApi graphicsApi, String skin, String style, boolean vertical) {
		Skin s = getSkin(graphicsApi, skin);
		return isEmpty(style) ? new ProgressBarEx(0, 1, 0.01f, vertical, s)
				: new ProgressBarEx(0, 1, 0.01f, vertical, s, style);
	}

	/**
	 * Without a style, the skin's "default-horizontal" or "default-vertical".
	 */
	public static Slider createSlider(GraphicsApi graphicsApi, String skin, String style, float min, float max,
			float step, boolean vertical) {
		Skin s = getSkin(graphicsApi, skin);
		return isEmpty(style) ? new SliderEx(min, max, step, vertical, s)
				: new SliderEx(min, max, step, vertical, s, style);
	}

	/**
	 * A message key, when given, supplies the text instead of text.
	 */
	public static Object createTextField(GraphicsApi graphicsApi, LocalApi localApi, String name, String skin,
			String style, String text, String key) {
		Skin s = getSkin(graphicsApi, skin);
		String t = !isEmpty(key) ? localApi.getMessage(key) : text;
		TextField textField = isEmpty(style) ? new TextField(t, s) : new TextField(t, s, style);
		textField.setName(name);
		return textField;
	}

	/**
	 * info is the renderer file, e.g. "renderers/hero.renderer".
	 */
	public static Object createRenderer(InfoApi infoApi, RenderApi renderApi, String info) {
		AbstractRendererInfo rendererInfo = infoApi.loadInfo(AbstractRendererInfo.class, info);
		return renderApi.createRenderer(rendererInfo);
	}
}
