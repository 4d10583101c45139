/*
 * One datagrid column: its annotated fields become the th cell's data-options, while format, path,
 * callback, nodata and useStringValue steer how EasyUIDataGrid fills this column's cell from each
 * row item. The chained setters return the column; formatterActionForm and hashCodeActions build a
 * JavaScript formatter that shows submit buttons on every row.
 */
package lorvario.util.html.easyui;

import lorvario.util.html.HtmlWriter;
import lorvario.util.lang.Callable;
import lorvario.util.lang.StringHelper;

public class EasyUIDataGridColumn extends EasyUIAbstractElement {

	public static final String EDITOR_TEXT = "text";
	public static final String EDITOR_NUMBER_SPINNER = "numberspinner";
	public static final String EDITOR_TEXTBOX = "textbox";
	public static final String EDITOR_DATE = "datebox";
	public static final String EDITOR_NUMBER = "numberbox";
	public static final String ALIGN_RIGHT = "right";
	public static final String ALIGN_LEFT = "left";
	public static final String ALIGN_CENTER = "center";

	/**
	 * A field with this name makes EasyUIDataGrid write the item's hashCode instead of reading a
	 * property.
	 */
	public static final String FIELD_HASH_CODE = "hashCode";

	@DataOption
	public String field;

	@DataOption
	public String align;

	@DataOption
	public String title;

	@DataOption
	public Boolean checkbox;

	@DataOption
	public String width;

	/** String or Script */
	@DataOption
	public Object editor;

	/**
	 * Written unquoted, so the string must be JavaScript code such as a function expression.
	 */
	@DataOption(script = true)
	public String formatter;

	/**
	 * Primitive, so sortable:false or sortable:true is always in the options.
	 */
	@DataOption
	public boolean sortable;

	/**
	 * Not data options; EasyUIDataGrid reads these fields when filling cells.
	 */
	public String format;
	public String path;
	public Callable.CRP<Object, Object> callback;

	public boolean nodata;
	public boolean useStringValue;

	@Override
	public String getElementType() {
		return "gridColumn";
	}

	@Override
	public void render(HtmlWriter w) {

		// The header cell carries all options, with the title also as its visible text.
		w.th().attr("data-options", getDataOptions()).text(title).endTh();

		// With an editor set, a script right after the cell selects the element by id and moves
		// editing to the first row of this column.
		if (editor != null) {
			w.script()
					.plain("$('#")
					.plain(id)
					.plain("')")
					.plain(".datagrid('enableCellEditing')")
					.plain(".datagrid('gotoCell', { index: 0, field: '" + field + "'});");
			w.endScript();
		}
	}

	/**
	 * Sets field and title both to the given name; width is stored as text, e.g. 80 becomes "80".
	 */
	public EasyUIDataGridColumn set(String title, int width) {
		this.field = title;
		this.title = title;
		this.width = String.valueOf(width);
		return this;
	}

	public EasyUIDataGridColumn alignRight() {
		align = ALIGN_RIGHT;
		return this;
	}

	public EasyUIDataGridColumn nodata() {
		nodata = true;
		return this;
	}

	public EasyUIDataGridColumn formatter(String script) {
		this.formatter = script;
		return this;
	}

	public EasyUIDataGridColumn editor(String script) {
		this.editor = script;
		return this;
	}

	public EasyUIDataGridColumn path(String path) {
		this.path = path;
		return this;
	}

	public EasyUIDataGridColumn callback(Callable.CRP callback) {
		this.callback = callback;
		return this;
	}

	public EasyUIDataGridColumn editorScript(String scriptText) {
		this.editor = script(scriptText);
		return this;
	}

	public EasyUIDataGridColumn sortable() {
		sortable = true;
		return this;
	}

	public EasyUIDataGridColumn title(String title) {
		this.title = title;
		return this;
	}

	public EasyUIDataGridColumn field(String field) {
		this.field = field;
		return this;
	}

	/**
	 * Builds a formatter function returning a form with a hidden input, whose value is read from
	 * row[hiddenValueField] at display time, and one submit button named cmd per command. E.g.
	 * hidden name id, field id and command Edit give function (val, row) { return '<form><input
	 * type=hidden name=id value=' + row.id + '><input type=submit name=cmd value=Edit> </form>'; }
	 */
	public void formatterActionForm(String hiddenName, String hiddenValueField, String... cmds) {
		StringBuilder sb = StringHelper.clearSB();
		sb.append("function (val, row) { return '");
		sb.append("<form>");
		sb.append("<input type=hidden name=").append(hiddenName);
		sb.append(" value=' + row.").append(hiddenValueField).append(" + '>");

		for (String cmd : cmds) {
			sb.append("<input type=submit name=cmd value=");
			sb.append(cmd).append("> ");
		}
		sb.append("</form>");
		sb.append("'; }");

		String formatterStr = sb.toString();
		formatter(formatterStr);
	}

	public EasyUIDataGridColumn width(int w) {
		width = "" + w;
		return this;
	}

	/**
	 * Makes an action column: header "action", hash code values, and a formatter that submits that
	 * hash code as hidden field hashCode along with the chosen cmd button.
	 */
	public EasyUIDataGridColumn hashCodeActions(String... cmds) {
		title("action");
		field(FIELD_HASH_CODE);
		formatterActionForm(FIELD_HASH_CODE, FIELD_HASH_CODE, cmds);
		return this;
	}

}
