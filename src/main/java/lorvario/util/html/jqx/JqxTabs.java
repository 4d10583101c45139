/*
 * Writes tabs markup in steps. renderBegin emits the script and an outer div with a caption list,
 * tabBegin and tabEnd wrap each panel, and renderEnd closes the outer div.
 */
package lorvario.util.html.jqx;

import java.io.IOException;

import lorvario.util.gdx.json.JsonRef;
import lorvario.util.html.HtmlWriter;

public class JqxTabs extends JqxWidget {
	public JsonRef initTabContent;

	public void renderBegin(String... tabCaptions) {
		try {
			// The IOException is passed to handle, so renderBegin declares no checked exception.
			super.render();
		} catch (IOException e) {
			handle(e);
		}
		HtmlWriter w = html;
		w.div().attrId(id);
		w.ul();
		for (String s : tabCaptions) {
			w.li(s);
		}
		w.endUl();
	}

	public void renderEnd() {
		html.endDiv();
	}
	
	public void tabBegin() {
		html.div();
	}
	
	public void tabEnd() {
		html.endDiv();
	}
}
