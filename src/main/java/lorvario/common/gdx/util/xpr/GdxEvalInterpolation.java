/*
 * Each constant holds a reference to one of Interpolation's static instances and returns it from
 * eval, so every expression that names it gets the same shared object. eval ignores the
 * XprFunction it is given. Expressions name interpolations by these constants, so renaming a
 * constant changes the name an expression must use. Adding an interpolation means adding a
 * constant that passes its Interpolation field to the constructor.
 */
package lorvario.common.gdx.util.xpr;

import com.badlogic.gdx.math.Interpolation;

import lorvario.util.xpr.XprEval;
import lorvario.util.xpr.XprFunction;

/**
 * Expression names for the libGDX interpolations, one constant per static field of Interpolation
 * and named like it, so "fadeIn(0.5, exp5Out)" hands Interpolation.exp5Out to the action.
 */
public enum GdxEvalInterpolation implements XprEval {

	linear(Interpolation.linear),

	smooth(Interpolation.smooth), smooth2(Interpolation.smooth2), smoother(Interpolation.smoother),

	fade(Interpolation.fade),

	pow2(Interpolation.pow2), pow2In(Interpolation.pow2In), pow2Out(Interpolation.pow2Out),

	pow2InInverse(Interpolation.pow2InInverse), pow2OutInverse(Interpolation.pow2OutInverse),

	slowFast(Interpolation.slowFast), fastSlow(Interpolation.fastSlow),

	pow3(Interpolation.pow3), pow3In(Interpolation.pow3In), pow3Out(Interpolation.pow3Out),

	pow3InInverse(Interpolation.pow3InInverse), pow3OutInverse(Interpolation.pow3OutInverse),

	pow4(Interpolation.pow4), pow4In(Interpolation.pow4In), pow4Out(Interpolation.pow4Out),

	pow5(Interpolation.pow5), pow5In(Interpolation.pow5In), pow5Out(Interpolation.pow5Out),

	sine(Interpolation.sine), sineIn(Interpolation.sineIn), sineOut(Interpolation.sineOut),

	exp10(Interpolation.exp10), exp10In(Interpolation.exp10In), exp10Out(Interpolation.exp10Out),

	exp5(Interpolation.exp5), exp5In(Interpolation.exp5In), exp5Out(Interpolation.exp5Out),

	circle(Interpolation.circle), circleIn(Interpolation.circleIn), circleOut(Interpolation.circleOut),

	elastic(Interpolation.elastic), elasticIn(Interpolation.elasticIn), elasticOut(Interpolation.elasticOut),

	swing(Interpolation.swing), swingIn(Interpolation.swingIn), swingOut(Interpolation.swingOut),

	bounce(Interpolation.bounce), bounceIn(Interpolation.bounceIn), bounceOut(Interpolation.bounceOut);

	/**
	 * The same instance as the Interpolation static field; it is stored as given, never copied.
	 */
	public final Interpolation interpolation;

	GdxEvalInterpolation(Interpolation interpolation) {
		this.interpolation = interpolation;
	}

	/**
	 * Takes no arguments; the result is the shared Interpolation instance.
	 */
	@Override
	public final Object eval(XprFunction f) {
		// f is not read.
		return interpolation;
	}
}
