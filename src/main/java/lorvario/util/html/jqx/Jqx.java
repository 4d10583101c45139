/*
 * Static factories returning a new tree grid or tabs widget on each call.
 */
package lorvario.util.html.jqx;

public class Jqx {
	public static JqxTreeGrid treeGrid() {
		return new JqxTreeGrid();
	}

	public static JqxTabs tabs() {
		return new JqxTabs();
	}

}
