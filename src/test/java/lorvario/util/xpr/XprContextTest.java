package lorvario.util.xpr;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Evaluates Xpr expressions against an XprContext. The context's variables and registered
 * functions supply the values, and one Xpr can be evaluated again after a variable changes. A name
 * the context does not know makes evaluation throw.
 */
public class XprContextTest {

	@Test
	public void variablesGiveTheirValueToExpressions() {
		XprVar x = new XprVar("x");
		x.setFloat(3);
		XprContext context = new XprContext(x);
		Xpr xpr = new Xpr("x*2+1");
		// 3*2+1 = 7.
		assertEquals(7, context.evalFloat(xpr), 0);
		context.set("x", 5);
		// The same Xpr sees the new value: 5*2+1 = 11.
		assertEquals(11, context.evalFloat(xpr), 0);
		// set creates a variable on first use
		context.set("y", 0.5f);
		// 5 * 0.5 = 2.5.
		assertEquals(2.5f, context.evalFloat(new Xpr("x*y")), 0);
	}

	@Test
	public void objectVariablesReachFunctions() {
		XprVar name = new XprVar("name");
		XprContext context = new XprContext(name);
		// The function gets its first String argument, here the object held by name.
		context.register("len", owner -> owner.find(String.class, 0).length());
		name.setObject("abcd");
		assertEquals(4, context.evalInt(new Xpr("len(name)")));
		name.setObject("ab");
		// The new object counts: 2 + 1 = 3.
		assertEquals(3, context.evalInt(new Xpr("len(name)+1")));
	}

	@Test(expected = RuntimeException.class)
	public void unknownNameFails() {
		// An empty context knows no z, so evaluation throws.
		new XprContext().evalFloat(new Xpr("z+1"));
	}
}
