/*
 * Column settings for a tree grid's columns option; the editable and align setters return this so
 * calls can chain.
 */
package lorvario.util.html.jqx;

import lorvario.util.gdx.json.JsonRef;

public class JqxColumn extends JqxEntity {

	/** Sets or gets the column's alignment. */
	public String align;
	public JsonRef cellsrenderer;
	public String dataField;
	public Boolean editable;
	public String text;

	public JqxColumn editable(boolean editable) {
		this.editable = editable;
		return this;
	}
	
	public JqxColumn align(String align) {
		this.align = align;
		return this;
	}
}
