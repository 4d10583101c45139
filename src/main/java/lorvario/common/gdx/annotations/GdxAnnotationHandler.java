/*
 * Supplies the libGDX field-annotation programs to the reflective annotation handler by overriding
 * its registerPrograms hook. Each registerProgram call adds one program class: first the targ
 * package programs, then the factory package programs, several of them named after the annotations
 * in this package.
 */
package lorvario.common.gdx.annotations;

import lorvario.common.gdx.annotations.field.factory.GdxButtonProgram;
import lorvario.common.gdx.annotations.field.factory.GdxCheckBoxProgram;
import lorvario.common.gdx.annotations.field.factory.GdxLabelProgram;
import lorvario.common.gdx.annotations.field.factory.GdxProgressProgram;
import lorvario.common.gdx.annotations.field.factory.GdxSliderProgram;
import lorvario.common.gdx.annotations.field.factory.GdxTextFieldProgram;
import lorvario.common.gdx.annotations.field.factory.RendererProgram;
import lorvario.common.gdx.annotations.field.targ.ActorTouchableProgram;
import lorvario.common.gdx.annotations.field.targ.ActorVisibleProgram;
import lorvario.common.gdx.annotations.field.targ.ActorVisibleProgram2;
import lorvario.common.gdx.annotations.field.targ.ButtonCheckedProgram;
import lorvario.common.gdx.annotations.field.targ.ButtonEnabledProgram;
import lorvario.common.gdx.annotations.field.targ.ClickProgram;
import lorvario.common.gdx.annotations.field.targ.GdxAutowiredProgram;
import lorvario.common.gdx.annotations.field.targ.ImageDrawableProgram;
import lorvario.common.gdx.annotations.field.targ.LabelTextProgram;
import lorvario.common.gdx.annotations.field.targ.SliderProgram;
import lorvario.common.gdx.annotations.field.targ.TextFieldTextProgram;
import lorvario.context.reflect.annot.ReflectionAnnotationHandler;

public class GdxAnnotationHandler extends
		ReflectionAnnotationHandler {

	@Override
	public void registerPrograms() {
		// Programs from the targ package are registered in this block, ActorVisibleProgram2 and
		// ActorVisibleProgram both among them. Any new targ program needs its own registerProgram
		// line here.
		registerProgram(ActorTouchableProgram.class);

		registerProgram(ActorVisibleProgram2.class);
		
		registerProgram(ButtonCheckedProgram.class);
		registerProgram(ButtonEnabledProgram.class);

		registerProgram(SliderProgram.class);

		registerProgram(LabelTextProgram.class);
		registerProgram(TextFieldTextProgram.class);
		
		registerProgram(ImageDrawableProgram.class);
		  
		registerProgram(ActorVisibleProgram.class);
		registerProgram(ClickProgram.class);
		registerProgram(GdxAutowiredProgram.class);

		// Programs from the factory package come last. Their names match GdxButton, GdxCheckBox,
		// GdxLabel, GdxProgress, GdxSlider, GdxTextField and Renderer.
		registerProgram(GdxButtonProgram.class);
		registerProgram(GdxCheckBoxProgram.class);
		registerProgram(GdxLabelProgram.class);
		registerProgram(GdxProgressProgram.class);
		registerProgram(GdxSliderProgram.class);
		registerProgram(GdxTextFieldProgram.class);
		registerProgram(RendererProgram.class);

	}
}
