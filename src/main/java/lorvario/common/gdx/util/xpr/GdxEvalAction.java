/*
 * Maps expression function names to scene2d actions: each constant is a function, and eval reads
 * arguments from the XprFunction by position and builds the matching Action, mostly through
 * libGDX's Actions factory. Arguments of sequence, parallel, repeat, delay, forever and timeScale
 * are cast to Action, so nested calls must already have produced actions. Origin, progress and
 * spine actions come from libGDX's action pool with only the supplied fields set.
 */
package lorvario.common.gdx.util.xpr;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Act;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

import lorvario.common.gdx.util.GdxHelper;
import lorvario.util.xpr.Xpr;
import lorvario.util.xpr.XprEval;
import lorvario.util.xpr.XprFunction;
import lorvario.util.xpr.XprParser;

public enum GdxEvalAction implements XprEval {

	alpha,

	color,

	delay,

	fadeIn, fadeOut,

	forever,

	hide,

	moveBy, moveTo, moveToAligned,

	originPercent,

	parallel,

	progress, progressUpdateDisable, progressUpdateEnable,

	removeActor,

	repeat,

	rotateBy, rotateTo,

	scaleBy, scaleTo,

	sequence,

	show,

	sizeBy, sizeTo,

	clear,

	spineLoop, spinePlay,

	timeScale,

	touchable,

	visible;

	/**
	 * Single Color shared by every color call, overwritten from the packed RGBA8888 int on each
	 * evaluation before being passed to Actions.color.
	 */
	final static Color COLOR = new Color();

	@SuppressWarnings("unchecked")
	@Override
	public final Object eval(XprFunction f) {
		// Argument count; only parallel and sequence use it, adding every argument as a child
		// action.
		int size = f.size();
		switch (this) {

		case clear:
			return Act.clear();

		case alpha:
			return Actions.alpha(f.getFloat(0), f.findFloat(1), f.find(Interpolation.class, 2));

		case color:
			int rgba = f.findInt(0);
			COLOR.set(rgba);
			float duration = f.findFloat(1);
			Interpolation itp = f.find(Interpolation.class, 2);
			return Actions.color(COLOR, duration, itp);

		case delay:
			return Actions.delay(f.getFloat(0), f.find(Action.class, 1));

		case fadeIn:
			return Actions.fadeIn(f.findFloat(0), f.find(Interpolation.class, 1));

		case fadeOut:
			return Actions.fadeOut(f.findFloat(0), f.find(Interpolation.class, 1));

		case forever:
			return Actions.forever(f.find(Action.class, 0));

		case hide:
			return Actions.hide();

		/////////////////////////////////////////////////////////////////

		case originPercent:
			// Actions.action takes the instance from libGDX's pool, so fields start at the NaN
			// that reset leaves, and an axis holding NaN is left untouched by OriginAction.
			OriginAction oa = Actions.action(OriginAction.class);
			oa.xPercent = f.findFloat(0);
			oa.yPercent = f.findFloat(1);
			return oa;

		/////////////////////////////////////////////////////////////////

		case parallel:
			ParallelAction spa = Actions.parallel();
			for (int i = 0; i < size; i++) {
				spa.addAction((Action) f.get(i));
			}
			return spa;

		/////////////////////////////////////////////////////////////////

		case progress:
			ProgressAction pa = Actions.action(ProgressAction.class);
			pa.value = f.getFloat(0);
			// NaN as the fallback makes ProgressAction.act skip setAnimateDuration when no
			// duration is given.
			pa.duration = f.findFloat(1, Float.NaN);
			pa.itp = f.find(Interpolation.class, 2);
			return pa;

		case progressUpdateDisable:
			// updateDisabled is a Boolean so that null means unchanged; these two cases set only
			// that field, and the target must be a ProgressBarEx.
			pa = Actions.action(ProgressAction.class);
			pa.updateDisabled = Boolean.TRUE;
			return pa;

		case progressUpdateEnable:
			pa = Actions.action(ProgressAction.class);
			pa.updateDisabled = Boolean.FALSE;
			return pa;

		/////////////////////////////////////////////////////////////////

		case removeActor:
			return Actions.removeActor();

		case repeat:
			// The first argument is the repeat count and the second the action to repeat, as in
			// main's repeat(3, sequence(...)).
			return Actions.repeat(f.findInt(0), (Action) f.get(1));

		case scaleTo:
			return Actions.scaleTo(f.getFloat(0), f.getFloat(1), f.findFloat(2),
					f.find(Interpolation.class, 3));

		case sequence:
			SequenceAction sa = Actions.sequence();
			for (int i = 0; i < size; i++) {
				sa.addAction((Action) f.get(i));
			}
			return sa;

		case show:
			return Actions.show();

		/////////////////////////////////////////////////////////////////

		case spineLoop:
			// spineLoop sets only the loop clip; spinePlay also sets a play clip, and when both
			// are non-null SpineAction plays the first once and then loops the second.
			SpineAction spa1 = Actions.action(SpineAction.class);
			spa1.loopClipId = f.find(String.class, 0);
			return spa1;

		case spinePlay:
			SpineAction spa2 = Actions.action(SpineAction.class);
			spa2.playClipId = f.find(String.class, 0);
			spa2.loopClipId = f.find(String.class, 1);
			return spa2;

		/////////////////////////////////////////////////////////////////

		case moveBy:
			return Actions.moveBy(f.getFloat(0), f.getFloat(1), f.findFloat(2),
					f.find(Interpolation.class, 3));

		case moveTo:
			return Actions.moveTo(f.getFloat(0), f.getFloat(1), f.findFloat(2),
					f.find(Interpolation.class, 3));

		case moveToAligned:
			// The third argument is the libGDX Align bitmask choosing which point of the actor
			// lands on x, y.
			return Actions.moveToAligned(f.getFloat(0), f.getFloat(1), f.findInt(2), f.findFloat(3),
					f.find(Interpolation.class, 4));

		/////////////////////////////////////////////////////////////////

		case rotateBy:
			return Actions.rotateBy(f.getFloat(0), f.findFloat(1), f.find(Interpolation.class, 2));

		case rotateTo:
			return Actions.rotateTo(f.getFloat(0), f.findFloat(1), f.find(Interpolation.class, 2));

		/////////////////////////////////////////////////////////////////

		case scaleBy:
			return Actions.scaleBy(f.getFloat(0), f.getFloat(1), f.findFloat(2),
					f.find(Interpolation.class, 3));

		case sizeBy:
			return Actions.sizeBy(f.getFloat(0), f.getFloat(1), f.findFloat(2),
					f.find(Interpolation.class, 3));

		case sizeTo:
			return Actions.sizeTo(f.getFloat(0), f.getFloat(1), f.findFloat(2),
					f.find(Interpolation.class, 3));

		case timeScale:
			return Actions.timeScale(f.getFloat(0), (Action) f.get(1));

		case touchable:
			return Actions.touchable((Touchable) f.get(0));

		case visible:
			return Actions.visible(((Boolean) f.get(0)).booleanValue());

		}
		// Every constant has a case above, so this is reached only by a constant added without
		// one.
		return null;
	}

	/**
	 * Demo: parses a nested expression, prints it, evaluates it through GdxHelper.eval and prints
	 * the resulting object.
	 */
	public static void main(String[] args) {

		Xpr xpr = XprParser.create(
				"repeat(3, sequence(color(#ff0000ff), delay(0,1), color(#00ff00ff)))");
		System.out.println(xpr);

		Object o = GdxHelper.eval(xpr);
		System.out.println(o);
	}
}
