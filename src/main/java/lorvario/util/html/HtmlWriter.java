/*
 * Builds HTML text as a fluent layer over XmlWriter: most helpers open an element with tag, add
 * attributes with attr, write content, close it with end and return this for chaining. Besides
 * markup, each writer keeps per-document state: a row counter reset per table, a buffer of section
 * links that sectionLinks writes out, lists of already-emitted resources so repeated includes are
 * skipped, a CSV column counter, and a lazily built libGDX Json used to embed objects. Some
 * helpers depend on call order: sectionBegin must come before sectionLinks, and each CSV line
 * should start with csvLineBegin.
 */
package lorvario.util.html;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import lorvario.util.gdx.json.JsonRef;
import lorvario.util.io.IOHelper;
import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.lang.IdAware;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.value.RangeFloat;
import lorvario.util.reflect.PropertyAccessor;
import lorvario.util.reflect.ReflectHelper;
import lorvario.util.xml.XmlWriter;

public class HtmlWriter extends XmlWriter<HtmlWriter> {

	public static final String A = "a";
	public static final String ATTR_CHECKED = "checked";
	public static final String ATTR_COLS = "cols";
	public static final String ATTR_DISABLED = "disabled";
	public static final String ATTR_METHOD = "method";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_ROWS = "rows";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_VALUE = "value";
	public static final String BODY = "body";
	public static final String BR = "br";
	public static final String DIV = "div";
	public static final String FORM = "form";
	public static final String H1 = "h1";
	public static final String H2 = "h2";
	public static final String H3 = "h3";
	public static final String HEAD = "head";
	public static final String HR = "hr";
	public static final String HTML = "html";
	public static final String IMG = "img";
	public static final String INPUT = "input";
	public static final String INPUT_TYPE_CHECKBOX = "checkbox";
	public static final String INPUT_TYPE_HIDDEN = "hidden";
	public static final String INPUT_TYPE_NUMBER = "number";
	public static final String INPUT_TYPE_RADIO = "radio";
	public static final String INPUT_TYPE_SUBMIT = "submit";
	public static final String INPUT_TYPE_TEXT = "text";
	public static final String LABEL = "label";
	public static final String LI = "li";
	public static final String OL = "ol";
	public static final String OPTION = "option";
	public static final String P = "p";
	public static final String PARAM_ACTION_ITEM_NUM = "PARAM_ACTION_ITEM_NUM";
	public static final String PARAM_CMD = "cmd";
	public static final String PRE = "pre";
	public static final String SCRIPT = "script";
	public static final String SELECT = "select";
	public static final String SPAN = "span";
	public static final String STRONG = "strong";
	public static final String STYLE = "style";
	public static final String TABLE = "table";
	public static final String TD = "td";
	public static final String TEXTAREA = "textarea";
	public static final String TH = "th";
	public static final String THEAD = "thead";
	public static final String TR = "tr";
	public static final String UL = "ul";

	/**
	 * Write-only serializer: read returns null, so RangeFloat values cannot be read back through
	 * it. write emits an object holding only the bounds that are non-null, so min=1 with max=null
	 * gives {"min":1}.
	 */
	static final Json.Serializer<RangeFloat> RANGE_FLOAT_SERIALIZER = new Json.Serializer<RangeFloat>() {

		@Override
		public RangeFloat read(Json json, JsonValue jsonData, Class type) {
			return null;
		}

		@Override
		public void write(Json json, RangeFloat rf, Class c) {
			json.writeObjectStart();
			write(json, "min", rf.min);
			write(json, "max", rf.max);
			json.writeObjectEnd();
		}

		// A null bound writes no key at all, rather than writing a null value.
		void write(Json json, String name, Float v) {
			if (v != null) {
				json.writeValue(name, v);
			}
		}
	};

	/**
	 * Number of values written on the current CSV line. csvLineBegin resets it, and csvValue uses
	 * it to decide whether a separator comes first.
	 */
	int csvValueIndex;

	/**
	 * Output file of this writer. getLink uses its parent folder as the base for relative links.
	 */
	public transient File file;

	public final Properties props = new Properties();

	/**
	 * Collects one toggle link per sectionBegin. Nothing reaches the output until sectionLinks
	 * writes the buffer.
	 */
	StringBuilder sectionSb = new StringBuilder();
	/**
	 * Rows closed since the last table() call. endTr increments it and tdRowNum prints it, so
	 * nested tables share and disturb the count.
	 */
	int trIndex;
	/**
	 * Built on first use by json(), then reused for every later call.
	 */
	Json json = null;

	/**
	 * Resource names already written by renderResourceOnce. Array.contains with identity false
	 * compares by equals.
	 */
	final Array<String> renderedResources = LangHelper.array();

	public String csvValueSeparator = ",";
	public String csvLineSeparator = StringHelper.EOL;

	/**
	 * Paths already emitted by includeCss and includeScript. The list is shared, so a path used as
	 * CSS is then skipped as a script, and the reverse.
	 */
	final Array<String> included = LangHelper.array();

	/**
	 * Prepended by getResourcePath to every path not starting with "http".
	 */
	public String classpathResourcePrefix = "/cp/";
	
	/**
	 * Next value handed out by nextElementId.
	 */
	public int elementIdSeq = 0;
	
	/**
	 * Default format for floatStr when no format is passed. Setting it to null makes floats print
	 * with String.valueOf.
	 */
	public String floatFormat = "%.2f";

	public HtmlWriter(Writer writer) {
		super(writer);
	}

	/**
	 * Wraps the stream in a UTF-8 writer. Any exception goes to LangHelper.handleRuntime, and if
	 * that returns without throwing, the result is null.
	 */
	public static HtmlWriter create(OutputStream os) {
		try {
			OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
			return new HtmlWriter(writer);
		} catch (Exception e) {
			LangHelper.handleRuntime(e);
		}
		return null;
	}

	public HtmlWriter attrId(String value) {
		return attr("id", value);
	}

	public HtmlWriter attrName(String value) {
		return attr("name", value);
	}

	public HtmlWriter attrClass(String value) {
		return attr("class", value);
	}

	public HtmlWriter attrValue(String value) {
		return attr("value", value);
	}

	public HtmlWriter attrStyle(String name) {
		return attr("style", name);
	}

	public HtmlWriter attrTitle(String title) {
		return attr("title", title);
	}

	public HtmlWriter attrValign(String value) {
		return attr("valign", value);
	}

	public HtmlWriter attrAlign(String value) {
		return attr("align", value);
	}

	public HtmlWriter attrAlignRight() {
		return attrAlign("right");
	}

	public HtmlWriter attrRowspan(int span) {
		return attr("rowspan", String.valueOf(span));
	}

	public HtmlWriter attrColspan(int span) {
		return attr("colspan", String.valueOf(span));
	}

	public HtmlWriter a() {
		return tag(A);
	}

	/**
	 * Writes &lt;a href="[href]"&gt;value&lt;/a&gt;.
	 */
	public HtmlWriter a(String href, Object value) {
		return a().attrHref(href).text(value).endA();
	}

	public HtmlWriter endA() {
		return end(A);
	}

	public HtmlWriter attrHref(Object value) {
		return attr("href", value);
	}

	public HtmlWriter attrOnclick(Object value) {
		return attr("onclick", value);
	}

	public HtmlWriter form() {
		return tag(FORM);
	}

	public HtmlWriter form(String name, String method) {
		return form().attr(ATTR_NAME, name).attr(ATTR_METHOD, method);
	}

	public HtmlWriter formPost() {
		return form(null, "post");
	}

	public HtmlWriter endForm() {
		return end(FORM);
	}

	public HtmlWriter textarea() {
		return tag(TEXTAREA);
	}

	public HtmlWriter endTextarea() {
		return end(TEXTAREA);
	}

	/**
	 * Leaves the textarea open so content can follow; close it with endTextarea.
	 */
	public HtmlWriter textarea(String name, int cols, int rows) {
		return tag(TEXTAREA).attr(ATTR_NAME, name).attr(ATTR_COLS, cols).attr(ATTR_ROWS, rows);
	}

	public HtmlWriter input() {
		return tag(INPUT);
	}

	public HtmlWriter endInput() {
		return end(INPUT);
	}

	/**
	 * Extra attributes come in name/value pairs, e.g. ("min", 0, "max", 10). An odd count throws
	 * ArrayIndexOutOfBoundsException at attrs[i+1]. The element is closed with end() after the
	 * extras.
	 */
	public HtmlWriter inputNumber(String name, Object value, Object...attrs) {
		input().attr(ATTR_TYPE, INPUT_TYPE_NUMBER).attr(ATTR_NAME, name).attr(ATTR_VALUE, value);
		if (attrs != null) {
			for (int i = 0; i < attrs.length; i += 2) {
				Object attrName = attrs[i];
				Object attrValue = attrs[i+1];
				attr(String.valueOf(attrName), attrValue);
			}
		}
		return end();
	}
	
	/**
	 * Same pairing rules as inputNumber, with type text.
	 */
	public HtmlWriter inputText(String name, Object value, Object...attrs) {
		input().attr(ATTR_TYPE, INPUT_TYPE_TEXT).attr(ATTR_NAME, name).attr(ATTR_VALUE, value);
		if (attrs != null) {
			for (int i = 0; i < attrs.length; i += 2) {
				Object attrName = attrs[i];
				Object attrValue = attrs[i+1];
				attr(String.valueOf(attrName), attrValue);
			}
		}
		return end();
	}

	public HtmlWriter inputRadio(String name, Object value, boolean checked) {
		input().attr(ATTR_TYPE, INPUT_TYPE_RADIO).attr(ATTR_NAME, name).attr(ATTR_VALUE, value);
		if (checked) {
			// The attribute is passed as a boolean; how it is rendered depends on attr in
			// XmlWriter.
			attr(ATTR_CHECKED, true);
		}
		return end();
	}

	public HtmlWriter select() {
		return tag(SELECT);
	}

	public HtmlWriter select(String name) {
		return select().attrName(name);
	}

	public HtmlWriter endSelect() {
		return end(SELECT);
	}

	public HtmlWriter selectOption() {
		return tag(OPTION);
	}

	public HtmlWriter endSelectOption() {
		return end(OPTION);
	}

	/**
	 * Writes a complete option element. The selected attribute is added only when selected is
	 * true.
	 */
	public HtmlWriter selectOption(String value, String text, boolean selected) {
		selectOption().attr(ATTR_VALUE, value);
		if (selected) {
			attr("selected", "true");
		}
		text(text).endSelectOption();
		return cast(this);
	}

	/**
	 * Derives each option's value from its item. For an AbstractIdEntity the value is its id. For
	 * an IdAware item it is the id only when that id is a CharSequence, otherwise null. Any other
	 * item uses String.valueOf, and a null item gives null. The value also serves as the label.
	 * Selection compares selectedValue with the item itself, not with the derived value string.
	 */
	public HtmlWriter select(String name, Iterable items, Object selectedValue, Object...attrs) {
		select().attrName(name);
		attrs(attrs);
		if (items != null) {
			for (Object item : items) {
				String value = null;
				if (item != null) {
					if (item instanceof AbstractIdEntity) {
						value = ((AbstractIdEntity) item).getId();
					} else if (item instanceof IdAware) {
						Object id = ((IdAware) item).getId();
						if (id instanceof CharSequence) {
							value = String.valueOf(id);
						}
					} else {
						value = String.valueOf(item);
					}
				}
				boolean selected = LangHelper.equals(item, selectedValue);
				selectOption(value, value, selected);
			}
		}
		return endSelect();
	}

	/**
	 * A null array throws NullPointerException inside Arrays.asList, whereas the Iterable overload
	 * tolerates null items.
	 */
	public HtmlWriter select(String name, Object[] items, Object selectedValue, Object...attrs) {
		return select(name, Arrays.asList(items), selectedValue, attrs);
	}

	public HtmlWriter table() {
		// Resets the row counter so that each table's rows count from zero.
		trIndex = 0;
		return tag(TABLE);
	}

	public HtmlWriter endTable() {
		return end(TABLE);
	}

	public HtmlWriter tr() {
		return tag(TR);
	}

	public HtmlWriter endTr() {
		// The counter rises before the row is closed, so the next row sees the new number.
		trIndex++;
		return end(TR);
	}

	public HtmlWriter td() {
		return tag(TD);
	}

	public HtmlWriter tdCheck(boolean value) {
		// Resolves to td(Object), because a String argument matches it before any varargs overload
		// is tried. The result is a left-aligned cell with a check mark or nothing.
		return td(value ? "\u2713" : "");
	}

	public HtmlWriter endTd() {
		return end(TD);
	}

	public HtmlWriter td(String cssClass, String value) {
		return td().attrClass(cssClass).text(value).endTd();
	}

	/**
	 * Number values are right-aligned, so td(5) boxed as Integer aligns right, while td("5") does
	 * not.
	 */
	public HtmlWriter td(Object value) {
		td();
		if (value instanceof Number) {
			attrAlignRight();
		}
		return text(value).endTd();
	}

	/**
	 * Reached only with at least two arguments that are not both Strings. For example, td("%d x
	 * %d", 2, 3) formats the string, but td("%s", "x") resolves to td(String cssClass, String
	 * value) and uses "%s" as a class name.
	 */
	public HtmlWriter td(String format, Object...args) {
		return td(fmt(format, args));
	}

	/**
	 * A null format falls back to floatFormat through floatStr, and the result is written as a
	 * right-aligned cell.
	 */
	public HtmlWriter td(float value, String format) {
		return tdNum(floatStr(value, format));
	}

	public HtmlWriter td(byte b) {
		return tdNum(String.valueOf(b));
	}

	public HtmlWriter td(short s) {
		return tdNum(String.valueOf(s));
	}

	public HtmlWriter td(int i) {
		return tdNum(String.valueOf(i));
	}

	public HtmlWriter td(long l) {
		return tdNum(String.valueOf(l));
	}

	public HtmlWriter td(float f) {
		return td(f, null);
	}

	/**
	 * Takes text first and href second, the reverse of a(href, value). It returns nothing, so it
	 * ends a chain.
	 */
	public void tdA(String text, String href) {
		td().a(href, text).endTd();
	}

	/**
	 * Writes each value as its own right-aligned cell. A call with a single Object argument picks
	 * tdNum(Object) instead.
	 */
	public HtmlWriter tdNum(Object... values) {
		for (Object v : values) {
			tdNum(v);
		}
		return this;
	}

	public HtmlWriter tdTimeSpan(long timespan) {
		return tdNum(StringHelper.getTimeFormatted(timespan));
	}

	public HtmlWriter tdNum(Object value) {
		return td().attrAlignRight().text(value).endTd();
	}

	public HtmlWriter tdPre(Object v) {
		return td().pre(v).endTd();
	}

	public HtmlWriter thead() {
		return tag(THEAD);
	}

	public HtmlWriter endThead() {
		return end(THEAD);
	}

	public HtmlWriter th() {
		return tag(TH);
	}

	public HtmlWriter endTh() {
		return end(TH);
	}

	public HtmlWriter th(Object value) {
		return th().text(value).endTh();
	}

	/**
	 * Writes one header cell per value. A single argument resolves to th(Object) instead.
	 */
	public HtmlWriter th(Object...values) {
		for (Object v : values) {
			th(v);
		}
		return this;
	}

	public HtmlWriter h1(String text) {
		return tag(H1, text);
	}

	public HtmlWriter h2(String text) {
		return tag(H2, text);
	}

	public HtmlWriter h3(String text) {
		return tag(H3, text);
	}

	public HtmlWriter p(String text) {
		return tag(P, text);
	}

	/**
	 * Formats with String.format directly, while td(String, Object...) goes through fmt.
	 */
	public HtmlWriter p(String format, Object...args) {
		return tag(P, String.format(format, args));
	}

	public HtmlWriter strong(String text) {
		return tag(STRONG, text);
	}

	public HtmlWriter ol() {
		return tag(OL);
	}

	public HtmlWriter endOl() {
		return end(OL);
	}

	public HtmlWriter ul() {
		return tag(UL);
	}

	public HtmlWriter endUl() {
		return end(UL);
	}

	public HtmlWriter li() {
		return tag(LI);
	}

	public HtmlWriter li(Object value) {
		return li().text(value).endLi();
	}

	public HtmlWriter endLi() {
		return end(LI);
	}

	public HtmlWriter pre() {
		return tag(PRE);
	}

	public HtmlWriter endPre() {
		return end(PRE);
	}

	public HtmlWriter pre(Object v) {
		return pre().text(v, true).endPre();
	}

	public HtmlWriter style() {
		return tag(STYLE);
	}

	public HtmlWriter endStyle() {
		return cast(end(STYLE));
	}

	public HtmlWriter style(String css) {
		return cast(style().plain(css).endStyle());
	}

	public HtmlWriter div() {
		return tag(DIV);
	}

	public HtmlWriter endDiv() {
		return end(DIV);
	}

	public HtmlWriter span() {
		return tag(SPAN);
	}

	public HtmlWriter endSpan() {
		return end(SPAN);
	}

	public HtmlWriter html() {
		return tag(HTML);
	}

	public HtmlWriter endHtml() {
		return end(HTML);
	}

	public HtmlWriter head() {
		return tag(HEAD);
	}

	public HtmlWriter endHead() {
		return end(HEAD);
	}

	public HtmlWriter body() {
		return tag(BODY);
	}

	public HtmlWriter endBody() {
		return end(BODY);
	}

	/**
	 * Writes literal self-closing markup instead of going through tag and end.
	 */
	public HtmlWriter br() {
		return plain("<br/>");
	}

	public HtmlWriter script() {
		return tag(SCRIPT);
	}

	public HtmlWriter endScript() {
		return end(SCRIPT);
	}

	public HtmlWriter script(String script) {
		// The script body is passed to raw unchanged, and end() without a name closes the script
		// element just opened.
		return tag(SCRIPT).raw(script).end();
	}

	public HtmlWriter scriptSrc(String src) {
		return tag(SCRIPT).attr("src", src).end();
	}

	public HtmlWriter submit() {
		return tag(INPUT).attr(ATTR_TYPE, INPUT_TYPE_SUBMIT).end(INPUT);
	}

	public HtmlWriter submit(String value) {
		return tag(INPUT).attr(ATTR_TYPE, INPUT_TYPE_SUBMIT).attr(ATTR_VALUE, value).end(INPUT);
	}

	public HtmlWriter submit(String name, String value) {
		return tag(INPUT).attr(ATTR_TYPE, INPUT_TYPE_SUBMIT).attr(ATTR_NAME, name).attr(ATTR_VALUE, value).end(INPUT);
	}

	/**
	 * Each value becomes a submit button named cmd. By HTML form rules only the pressed button's
	 * name and value are sent, so the request's cmd parameter tells which command was chosen.
	 */
	public HtmlWriter cmd(String...values) {
		for (String v : values) {
			submit(PARAM_CMD, v);
		}
		return this;
	}

	public HtmlWriter submit(String name, String value, boolean disabled) {
		tag(INPUT).attr(ATTR_TYPE, INPUT_TYPE_SUBMIT).attr(ATTR_NAME, name).attr(ATTR_VALUE, value);
		if (disabled) {
			// The disabled attribute is written only when disabled is true.
			attr(ATTR_DISABLED, disabled);
		}
		end(INPUT);
		return this;
	}

	public HtmlWriter inputHidden(String name, Object value) {
		return input().attr(ATTR_TYPE, INPUT_TYPE_HIDDEN).attr(ATTR_NAME, name).attr(ATTR_VALUE, value).endInput();
	}
	
	public HtmlWriter inputCheckbox(String name, Object value, boolean checked) {
		tag(INPUT).attr(ATTR_TYPE, INPUT_TYPE_CHECKBOX).attr(ATTR_NAME, name).attr(ATTR_VALUE, value);
		if (checked) {
			attr(ATTR_CHECKED, true);
		}
		end();
		return this;
	}
	/**
	 * The checkbox gets a null value and is nested inside the label, so clicking the text toggles
	 * the box.
	 */
	public HtmlWriter inputCheckboxLabel(String name, boolean checked, String label) {
		tag(LABEL);
		inputCheckbox(name, null, checked);
		text(label);
		end(LABEL);
		return this;
	}
	
	public HtmlWriter inputRadioLabel(String name, String value, boolean checked, String label) {
		tag(LABEL);
		inputRadio(name, value, checked);
		text(label);
		end(LABEL);
		return this;
	}
	
	public HtmlWriter button(String name, Object value, String label) {
		tag("button").attr(ATTR_TYPE, INPUT_TYPE_SUBMIT).attr(ATTR_NAME, name).attr(ATTR_VALUE, value).text(label).end();
		return this;
	}

	public HtmlWriter hr() {
		return tag(HR).end(HR);
	}

	/**
	 * The link is only buffered here; it shows up when sectionLinks runs afterwards. The id is
	 * used for the anchor text, the argument to toggle_visibility and the div id. The div starts
	 * hidden and must be closed with sectionEnd.
	 */
	public void sectionBegin(String id) {
		String onclick = String.format("&bull; <a href=\"#\" onclick=\"toggle_visibility('%s')\">%s</a>", id, id);
		sectionSb.append(onclick);
		sectionSb.append("&nbsp;");
		div().attrId(id).attrStyle("display: none");
		h3(id);
	}

	public void sectionEnd() {
		endDiv();
	}

	/**
	 * Writes only the links buffered so far. sectionSb is never cleared, so a second call repeats
	 * every earlier link.
	 */
	public void sectionLinks() {
		// A display value of 'block' becomes 'none', and any other value, including the initial
		// 'none', becomes 'block'.
		script("function toggle_visibility(id) { var e = document.getElementById(id); if(e.style.display == 'block') {  e.style.display = 'none';} else {  e.style.display = 'block';}}");
		div().attrStyle("position: fixed;  left: 0; top: 0; display: block; border:solid 2px green; background-color: white; padding: 4px");
		String html = sectionSb.toString();
		raw(html);
		endDiv();
	}

	/**
	 * Arguments are passed in pairs: key0, value0, key1, value1, ...
	 */
	public void propertyTable(Object...args) {
		// Keys and values alternate, one row per pair. An odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		table().attr("border", "1");
		for (int i = 0; i < args.length; i += 2) {
			Object key = args[i];
			Object value = args[i + 1];
			tr().td(key).td(value).endTr();
		}
		endTable();
	}

	public HtmlWriter tableHeader(Object...headers) {
		// Leaves the table open for data rows, which the caller ends with endTable. Closing the
		// header row with endTr raises trIndex to 1, so tdRowNum in the first data row writes 1.
		table().attr("border", "1").attr("cellspacing", "0").attr("cellpadding", "2").tr();
		for (Object header : headers) {
			th(header);
		}
		endTr();
		return this;
	}

	public HtmlWriter linkStylesheet(String href) {
		return tag("link").attr("rel", "stylesheet").attr("href", href).end();
	}

	/**
	 * Arguments are passed in pairs: key0, value0, key1, value1, ... Result is "?key0=value0&key1=value1&...", each pair followed by '&'.
	 */
	public String createParameters(Object...keysAndValues) {
		// Keys and values are appended as-is, without URL encoding. For example, ("a", 1, "b", 2)
		// gives "?a=1&b=2&", and no arguments give "?".
		StringBuilder sb = new StringBuilder();
		sb.append('?');
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object key = keysAndValues[i];
			Object value = keysAndValues[i + 1];
			sb.append(key);
			sb.append('=');
			sb.append(value);
			sb.append('&');
		}
		return sb.toString();
	}

	public HtmlWriter nbsp() {
		return plain("&nbsp;");
	}

	/**
	 * The resource name comes from the object's runtime class through IOHelper. A read failure
	 * goes to handle, and no script is written.
	 */
	public void classpathScript(Object object) {
		String file = IOHelper.getClasspathResource(object.getClass(), ".js");
		try {
			String js = IOHelper.getClasspathResourceString(file);
			script(js);
		} catch (IOException e) {
			handle(e);
		}

	}

	/**
	 * Creates form with commands.
	 */
	public HtmlWriter commandsForm(Object... commands) {
		form();
		for (Object command : commands) {
			submit(PARAM_CMD, String.valueOf(command));
		}
		endForm();
		return this;
	}

	public HtmlWriter img(String src) {
		// Leaves the img element open; the caller must close it.
		return tag(IMG).attr("src", src);
	}

	public HtmlWriter eol() {
		raw(StringHelper.EOL);
		return this;
	}

	/**
	 * Created once per writer with serializers for JsonRef and RangeFloat. Turning prototypes off
	 * makes libGDX also write fields that equal their default values.
	 */
	Json json() {
		if (json == null) {
			json = new Json(JsonWriter.OutputType.json);
			json.setSerializer(JsonRef.class, JsonRef.SERIALIZER);
			json.setSerializer(RangeFloat.class, RANGE_FLOAT_SERIALIZER);
			json.setUsePrototypes(false);
		}
		return json;
	}

	public <T> HtmlWriter json(Array<T> list, Class<T> type) {
		// Copies the libGDX Array into a typed Java array before serializing. The pretty-printed
		// JSON is then written through raw.
		T[] array = list.toArray(type);
		for (T nt : array) {
		}
		String s = json().toJson(array);
		s = StringHelper.jsonPrettyPrint(s);
		raw(s);
		return this;
	}

	public <T> HtmlWriter json(Object object) {
		String s = json().toJson(object);
		s = StringHelper.jsonPrettyPrint(s);
		raw(s);
		return this;
	}

	/**
	 * Replacements are key/value pairs applied in order, each to the result of the previous one.
	 * So ("{a}", "{b}", "{b}", "x") turns {a} into x. An odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void renderResource(String resource, String...replacements) {
		try {
			String html = IOHelper.getClasspathResourceString(resource);
			if (replacements != null) {
				for (int i = 0; i < replacements.length; i += 2) {
					String key = replacements[i];
					String value = replacements[i + 1];
					html = html.replace(key, value);
				}
			}
			plain(html);
		} catch (IOException e) {
			handle(e);
		}
	}

	/**
	 * The resource is recorded after renderResource returns. If a read error is passed to handle
	 * and handle returns, the resource still counts as rendered.
	 */
	public void renderResourceOnce(String resource) {
		if (renderedResources.contains(resource, false)) {
			return;
		}
		renderResource(resource);
		renderedResources.add(resource);
	}

	public HtmlWriter csvLineBegin() {
		csvValueIndex = 0;
		return this;
	}

	public HtmlWriter csvValue(String value) {
		// The post-increment skips the separator only for the first value, so "a" then "b" gives
		// a,b.
		if (csvValueIndex++ > 0) {
			plain(csvValueSeparator);
		}
		plain(value);
		return this;
	}

	public HtmlWriter csvValue(Object value) {
		return csvValue(String.valueOf(value));
	}

	/**
	 * Does not reset the counter. Without csvLineBegin, the next line would begin with a
	 * separator.
	 */
	public void csvLineEnd() {
		plain(csvLineSeparator);
	}

	String getResourcePath(String path) {
		// The prefix test also matches "https". For example, "css/x.css" becomes "/cp/css/x.css",
		// while an "http..." path is left unchanged.
		return path.startsWith("http") ? path : classpathResourcePrefix + path;
	}

	public void includeCss(String path) {
		if (!included.contains(path, false)) {
			linkStylesheet(getResourcePath(path));
			included.add(path);
		}
	}

	public void includeScript(String path) {
		if (!included.contains(path, false)) {
			scriptSrc(getResourcePath(path));
			included.add(path);
		}
	}

	/**
	 * Builds the path from the class name plus ".js". For example, class a.b.C becomes "a/b/C.js",
	 * and includeScript then prefixes it to "/cp/a/b/C.js".
	 */
	public void includeScript(Object o) {
		String path = getResourceLocation(o, ".js");
		includeScript(path);
	}

	public void includeHtml(Object o) {
		String path = getResourceLocation(o, ".html");
		include(path);
	}

	public String getResourceLocation(Object o, String ext) {
		String path = o.getClass().getName().replace('.', '/');
		if (ext != null) {
			path += ext;
		}
		return path;
	}

	/**
	 * Columns come from the first item's class and are reused for every later item. The table is
	 * opened on the first item and closed only if there was one, so an empty iterable writes
	 * nothing. Each row holds a 1-based number, one cell per property, and a small form per
	 * command. The command columns get no header cell.
	 */
	public <E> void grid(Iterable<E> iterable, String...cmds) {
		int i = 0;
		Array<PropertyAccessor> accessors = LangHelper.array();
		for (E item : iterable) {
			if (i == 0) {
				Class c = item.getClass();
				Field[] fields = ReflectHelper.getFields(c);
				Array<String> headers = LangHelper.array();
				headers.add("#");
				Array<Field> fields2 = new Array<Field>();
				for (Field field : fields) {
					fields2.add(field);
				}
				// Sorting by name makes the column order independent of the order getFields
				// returns.
				fields2.sort(new Comparator<Field>() {

					@Override
					public int compare(Field f1, Field f2) {
						return StringHelper.compare(f1.getName(), f2.getName());
					}
				});
				for (Field field : fields2) {
					if (!ReflectHelper.isPropertyField(field)) {
						continue;
					}
					String name = field.getName();
					PropertyAccessor accessor = PropertyAccessor.$(c, name);
					accessors.add(accessor);
					headers.add(name);
				}
				tableHeader(headers.toArray());
			}
			tr();
			i++;
			td(i);
			for (PropertyAccessor accessor : accessors) {
				Object value = accessor.getProperty(item);
				td(value);
			}
			for (String cmd : cmds) {
				td();
				form();
				// i has already been incremented for this row, so i - 1 is the item's zero-based
				// position in the iteration.
				inputHidden(PARAM_ACTION_ITEM_NUM, i - 1);
				submit(PARAM_CMD, cmd);
				endForm();
				endTd();
			}
			endTr();
		}
		if (i > 0) {
			endTable();
		}
	}

	/**
	 * @return path of the given file relative to the folder of this writer's file.
	 */
	public String getLink(File file) {
		// Returns null if either file is unknown. For example, writer file /out/index.html and
		// file /out/img/a.png give "img/a.png". URI.relativize returns the second URI unchanged
		// when the folder is not its prefix, so the result is then an absolute path.
		if (file != null && this.file != null) {
			return getRelativePath(this.file.getAbsoluteFile().getParentFile(), file);
		}
		return null;
	}

	public static String getRelativePath(File aFile, File aFile2) {
		URI rel = aFile.toURI().relativize(aFile2.toURI());
		return rel.getPath();
	}

	public HtmlWriter tdRowNum() {
		return tdNum(trIndex);
	}

	/**
	 * Writes index of item in list.
	 */
	public HtmlWriter tdRowNum(Object item, Array list) {
		// Searches by identity. An item not in the list yields -1, written as a right-aligned
		// number through td(int).
		return td(list.indexOf(item, true));
	}

	public HtmlWriter divLeft() {
		return div().attrStyle("float:left; margin-right:1em");
	}

	public HtmlWriter submitCmd(String cmd) {
		return submit(PARAM_CMD, cmd);
	}

	/**
	 * A null format falls back to floatFormat, and if that is also null, String.valueOf is used.
	 */
	public String floatStr(float value, String format) {
		if (format == null) {
			format = floatFormat;
		}
		String str;
		if (format == null) {
			str = String.valueOf(value);
		} else {
			str = StringHelper.format(format, value);
		}
		return str;
	}

	public String floatStr(float f) {
		return floatStr(f, null);
	}

	public String floatSize(float w, float h) {
		return floatStr(w) + " x " + floatStr(h);
	}

	public final void copyButtonScript() throws IOException {
		script();
		raw("");
		newLine();
		// Defines copyToClipboard, which copies an element's text through a temporary input and
		// document.execCommand("copy"). It uses jQuery's $ only when called, so the jQuery tag can
		// come after it.
		raw("function copyToClipboard(element) {\n"
		+ "  var $temp = $(\"<input>\");\n" + "  $(\"body\").append($temp);\n"
		+ "  $temp.val($(element).text()).select();\n"
		+ "  document.execCommand(\"copy\");\n" + "  $temp.remove();\n" + "}");
		newLine();
		endScript();
		raw("<script src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.11.1/jquery.min.js\"></script>");
		newLine();
	}

	public HtmlWriter tdCopyButton(String name) {
		return td().raw(copyButtonCode(name)).endTd();
	}

	/**
	 * Uses System.nanoTime for a per-button id. The button passes its own selector, so clicking it
	 * copies the button's label text.
	 */
	private String copyButtonCode(String name) {
		String id = "id" + System.nanoTime();
		return "<button id=\"" + id + "\" onclick=\"copyToClipboard('#" + id + "')\">" + name + "</button>";
	}


	
	/**
	 * Returns the current value and then increments it, so the first id is "0".
	 */
	public String nextElementId() {
		return String.valueOf(elementIdSeq++);
	}

	public HtmlWriter attrTargetBlank() {
		return attr("target", "_blank");
	}

	/**
	 * Every cell is passed as a String, so even numeric fields use td(Object) without right
	 * alignment, and null values appear as "null". Header and rows follow the order of the fields
	 * list.
	 */
	public void writeTable(List<Field> fields, List<?> list) {
		String[] headers = new String[fields.size()];
		int i = 0;
		for (Field field : fields) {
			String name = field.getName();
			headers[i++] = name;
		}
		tableHeader((Object[]) headers);
		for (Object o : list) {
			tr();
			for (Field field : fields) {
				Object v = ReflectHelper.getFieldValue(field, o);
				td(String.valueOf(v));
			}
			endTr();
		}
		endTable();
	}

}
