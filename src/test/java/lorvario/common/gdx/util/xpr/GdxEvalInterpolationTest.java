/*
 * Checks GdxEvalInterpolation, the enum that maps names to libGDX interpolations. When it is
 * registered with GdxEvalAction in an XprContext, a name in a parsed script becomes libGDX's own
 * instance. Reflection over Interpolation also requires a constant for every public static field.
 */
package lorvario.common.gdx.util.xpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import lorvario.util.xpr.XprContext;
import lorvario.util.xpr.XprParser;

public class GdxEvalInterpolationTest {

	/**
	 * A script names an interpolation as an action argument; the action gets libGDX's instance.
	 */
	@Test
	public void actionArgumentResolvesByName() {
		XprContext context = new XprContext();
		context.register(GdxEvalAction.class);
		context.register(GdxEvalInterpolation.class);
		// "fadeIn(0.5, exp5Out)" evaluates to an AlphaAction whose second argument is resolved by
		// name.
		AlphaAction action = XprParser.create("fadeIn(0.5, exp5Out)").eval(context).getObject();
		assertSame(Interpolation.exp5Out, action.getInterpolation());
		assertEquals(0.5f, action.getDuration(), 0);
	}

	@Test
	public void everyInterpolationFieldHasItsConstant() throws Exception {
		// getFields answers the public fields, so a static interpolation added to libGDX without a
		// constant makes valueOf throw and fails this test.
		for (Field field : Interpolation.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				// The field name is the message, naming the interpolation that differs.
				assertSame(field.getName(), field.get(null), GdxEvalInterpolation.valueOf(field.getName()).interpolation);
			}
		}
	}
}
