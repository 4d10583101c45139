/*
 * Checks two debug page writers. The SVG rect's height must use the vertical scale factor, and a
 * jqx tree grid's init script must declare its data adapter before it creates the widget.
 */
package lorvario.util.html;

import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import org.junit.Test;

import lorvario.util.html.jqx.Jqx;
import lorvario.util.html.jqx.JqxTreeGrid;

public class DebugPageWritersTest {

	@Test
	public void aRectTakesItsHeightFromTheVerticalScale() {
		StringWriter out = new StringWriter();
		SvgWriter svg = new SvgWriter(out);
		svg.scale.set(2, 3);
		// A height of 10 times the vertical scale of 3 gives 30, written with two decimals; the
		// horizontal scale of 2 must not apply.
		svg.rect(0, 0, 10, 10, null, null);
		assertTrue(out.toString(), out.toString().contains("height=\"30.00\""));
	}

	@Test
	public void aTreeGridOutsideVirtualModeDeclaresItsDataAdapterBeforeTheWidget() {
		StringWriter out = new StringWriter();
		JqxTreeGrid grid = Jqx.treeGrid();
		grid.html = new HtmlWriter(out);
		grid.renderInitScript();
		String script = out.toString();
		int adapter = script.indexOf("var dataAdapter");
		// indexOf returns -1 when the text is absent, so the first check requires the declaration
		// to exist before the positions are compared.
		assertTrue(script, adapter >= 0 && adapter < script.indexOf(".jqxTreeGrid("));
	}
}
