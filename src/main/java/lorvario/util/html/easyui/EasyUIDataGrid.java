/*
 * Describes an EasyUI datagrid and renders it in two parts. render writes an empty table whose
 * header row holds the columns, and renderDataScript writes a script that passes the rows to the
 * datagrid plugin as a JavaScript array. Each row object is built by renderColumns, which reads
 * one value per column from the item through one of several lookup routes, converts it and writes
 * it under the column's field name. The static render helper builds and renders a grid from field
 * names in one call.
 */
package lorvario.util.html.easyui;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import lorvario.util.html.HtmlWriter;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.reflect.PropertyAccessor;
import lorvario.util.reflect.ReflectHelper;

public class EasyUIDataGrid extends EasyUIAbstractElement {

	@DataOption
	public Float value;

	@DataOption
	public String tipFormatter;

	@DataOption
	public Float min;

	@DataOption
	public Float max;

	@DataOption
	public String rule;

	@DataOption
	public Boolean showTip;

	@DataOption
	public Boolean fitColumns;

	@DataOption
	public Boolean rownumbers;

	@DataOption
	public Boolean nowrap;

	@DataOption
	public Boolean autoRowHeight;

	@DataOption
	public String method;

	/** For sorting */
	@DataOption
	public boolean remoteSort = false;

	@DataOption
	public String url;

	@DataOption
	public Script onAfterEdit;

	public String title;

	/**
	 * Written as th cells by render and used by renderColumns to build each row.
	 */
	public final transient Array<EasyUIDataGridColumn> columns = LangHelper.array();

	public EasyUIDataGridColumn addColumn() {
		return addColumn(null);
	}

	/**
	 * The field name doubles as title and id; with null, as from addColumn(), all three stay null.
	 */
	public EasyUIDataGridColumn addColumn(String field) {
		EasyUIDataGridColumn c = new EasyUIDataGridColumn();
		c.title = field;
		c.field = field;
		c.id = field;

		columns.add(c);
		return c;
	}

	public EasyUIDataGrid addColumns(String... fields) {
		for (String field : fields) {
			addColumn(field);
		}
		return this;
	}

	@Override
	public String getElementType() {
		return "datagrid";
	}

	/**
	 * Renders grid without data
	 */
	@Override
	public void render(HtmlWriter w) {
		// renderDataScript selects the table by this id, so render must run first; hashCode
		// supplies an id when none was set.
		if (id == null) {
			id = "" + hashCode();
		}

		String cls = getHtmlClass();
		w.table().attrId(id).attrClass(cls);

		if (title != null) {
			w.attr("title", title);
		}

		renderDataOptions(w);

		w.thead().tr();

		for (EasyUIDataGridColumn c : columns) {
			c.render(w);
		}
		w.endTr().endThead();

		w.endTable();
	}

	public void renderDataScript(HtmlWriter w, Iterable<?> data) {
		w.script();
		// Opens e.g. $('#grid1').datagrid({data: and leaves the object open for the JSON array and
		// the closing }); written below.
		w.plain("$('#%s').%s({data:", id, getElementType());

		JsonWriter jsonWriter = json(w);
		// JavaScript output lets the JSON writer leave names unquoted where they are valid
		// identifiers.
		jsonWriter.setOutputType(JsonWriter.OutputType.javascript);
		try {

			// One object per item; each pop closes the innermost open object or array.
			jsonWriter.array();
			for (Object o : data) {
				jsonWriter.object();
				renderColumns(jsonWriter, o);
				jsonWriter.pop();
			}
			jsonWriter.pop();
			// Flushed before writing more through w, since the JSON went straight to the
			// underlying writer.
			jsonWriter.flush();
		}
		catch (IOException e) {
			// The IOException is handed to LangHelper.handleRuntime instead of being declared.
			LangHelper.handleRuntime(e);
		}

		w.plain("});");
		w.endScript();
	}

	/**
	 * Fields starting with "action" are not data columns; they are gathered and become the button
	 * names of one extra hashCode column. E.g. fields name, age, actionDelete give columns name
	 * and age plus an action column with an actionDelete button.
	 */
	public static void render(HtmlWriter w, String title, Iterable<?> data, String... fields) {
		EasyUIDataGrid g = new EasyUI(w).dataGrid().title(title).fitColumns().rownumbers();
		List<String> a = null;
		for (String f : fields) {
			if (!f.startsWith("action")) {
				g.addColumn(f);
			}
			else {
				if (a == null) {
					a = new ArrayList<String>();
				}
				a.add(f);
			}
		}

		if (a != null) {
			String[] b = a.toArray(new String[a.size()]);
			g.addColumn().hashCodeActions(b);
		}

		g.render(w, data);
	}

	/**
	 * Writes the table and then the data script, in the order the script's id lookup needs.
	 */
	public void render(HtmlWriter w, Iterable<?> data) {
		render(w);
		renderDataScript(w, data);
	}

	/**
	 * data must not be null. Arrays, primitive arrays included, are copied element by element into
	 * a libGDX Array; any other object becomes a one-element list, so a single bean yields one
	 * row. A collection whose static type is Object also becomes one row, since Java chooses the
	 * overload by static type.
	 */
	public void renderDataScript(HtmlWriter w, Object data) {
		Iterable<?> a;
		if (data.getClass().isArray()) {
			a = LangHelper.array();
			int length = java.lang.reflect.Array.getLength(data);
			for (int i = 0; i < length; i++) {
				Object item = java.lang.reflect.Array.get(data, i);
				((Array) a).add(item);
			}
		}
		else {
			a = Arrays.asList(data);
		}
		renderDataScript(w, a);
	}

	/**
	 * Lookup order is Properties key, then column path, then callback, then the hashCode field
	 * name, then reflection on the named property; the first that applies wins, so a Properties
	 * row ignores path and callback.
	 */
	void renderColumns(JsonWriter json, Object item) {
		for (EasyUIDataGridColumn c : columns) {
			String field = c.field;
			// nodata columns are header-only and add no key to the row object.
			if (c.nodata) {
				continue;
			}
			Object value;
			Callable.CRP<Object, Object> callback;
			if (item instanceof Properties) {
				value = ((Properties) item).getProperty(field);
			}
			else if (c.path != null) {
				PropertyAccessor a = PropertyAccessor.$(item, c.path);
				value = a.getProperty(item);
			}
			else if ((callback = c.callback) != null) {
				value = callback.call(item);
			}
			else if (EasyUIDataGridColumn.FIELD_HASH_CODE.equals(c.field)) {
				// Lets the action form's hidden input carry the row item's hash code.
				value = item.hashCode();
			}
			else {
				value = ReflectHelper.getPropertyValue(item, field, true);
			}

			String format = c.format;
			if (format != null) {
				// The format is applied before the conversions below, so it sees the raw value.
				value = StringHelper.format(c.format, value);
			}

			// Reflection objects are reduced to their names, and arrays to the simple type name
			// followed by each element, e.g. an int[] {1, 2} gives "int[] 1, 2, ".
			if (value instanceof Field) {
				value = ((Field) value).getName();
			}
			else if (value instanceof Class) {
				value = ((Class<?>) value).getName();
			}
			else if (value instanceof Method) {
				value = ((Method) value).getName();
			}
			else if (value != null && value.getClass().isArray()) {
				int length = java.lang.reflect.Array.getLength(value);
				com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();
				sb.append(value.getClass().getSimpleName()).append(" ");
				for (int i = 0; i < length; i++) {
					sb.append(java.lang.reflect.Array.get(value, i)).append(", ");
				}
				value = sb.toString();
			}

			if (c.useStringValue) {
				// String.valueOf also turns null into the string "null".
				value = String.valueOf(value);
			}

			try {
				// The column field is the JSON key; for Properties and reflection it is also the
				// lookup name.
				json.name(field);
				json.value(value);
			}
			catch (IOException e) {
				LangHelper.handleRuntime(e);
			}
		}
	}

	public EasyUIDataGrid title(String title) {
		this.title = title;
		return this;
	}

	public EasyUIDataGrid fitColumns(boolean fit) {
		this.fitColumns = fit;
		return this;
	}

	public EasyUIDataGrid fitColumns() {
		return fitColumns(true);
	}

	public EasyUIDataGrid rownumbers() {
		rownumbers = Boolean.TRUE;
		return this;
	}

	public EasyUIDataGrid autoRowHeight(boolean b) {
		autoRowHeight = b;
		return this;
	}
}
