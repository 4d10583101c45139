/*
 * Base for EasyUI widgets, whose main job is turning @DataOption fields into the text of the
 * data-options attribute. Annotated fields are found by reflection once per concrete class and
 * cached in a static map; each call then reads the current values and writes name:value pairs.
 * Subclasses supply the element type and override begin, end or render, which do nothing here.
 */
package lorvario.util.html.easyui;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import lorvario.util.html.HtmlWriter;
import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.reflect.ReflectHelper;

public abstract class EasyUIAbstractElement extends AbstractIdEntity {

	/**
	 * Keyed by concrete class and filled lazily by getDataOptions.
	 */
	static final Map<Class, Array<DataOptionProgram>> optMap = LangHelper.createMap();
	public transient HtmlWriter w;

	public String getDataOptions() {
		Class<? extends EasyUIAbstractElement> clazz = getClass();
		Array<DataOptionProgram> a = optMap.get(clazz);
		// The list is stored before it is filled, and a class with no annotated fields keeps an
		// empty list, so each class is scanned only once.
		if (a == null) {
			a = LangHelper.array();
			optMap.put(clazz, a);
			for (Field f : ReflectHelper.getFields(clazz)) {
				DataOption o = f.getAnnotation(DataOption.class);
				if (o == null) {
					continue;
				}
				DataOptionProgram p = new DataOptionProgram();
				p.field = f;
				p.annot = o;
				a.add(p);
			}
		}

		StringBuilder sb = StringHelper.clearSB();

		for (DataOptionProgram p : a) {
			Object v = ReflectHelper.getFieldValue(p.field, this);
			// Null values are skipped, so unset wrapper fields such as Boolean leave no entry,
			// while primitive fields like boolean are always written.
			if (v == null) {
				continue;
			}
			sb.append(p.field.getName());
			sb.append(':');
			// Only CharSequence values are quoted, and only when script is false; e.g. field
			// "name" and a Float min of 2 give field:'name',min:2.0,
			boolean quote = !p.annot.script() && v instanceof CharSequence;

			if (quote) {
				sb.append('\'');
			}

			sb.append(v);

			if (quote) {
				sb.append('\'');
			}
			// Every entry, the last included, ends with a comma.
			sb.append(',');
		}
		return sb.toString();
	}

	public void begin() {
	}

	public void end() {
	}

	public void render(HtmlWriter w) throws IOException {
	}

	/**
	 * Final, so the class is always "easyui-" plus the element type, e.g. easyui-slider.
	 */
	public final String getHtmlClass() {
		return "easyui-" + getElementType();
	}

	public abstract String getElementType();

	public void renderDataOptions(HtmlWriter w) {
		w.attr("data-options", getDataOptions());
	}

	public Script script(String id) {
		return new Script(id);
	}

	/**
	 * The JsonWriter writes straight to the HtmlWriter's underlying writer; renderDataScript
	 * flushes it before writing more through w.
	 */
	public JsonWriter json(HtmlWriter w) {
		return new JsonWriter(w.writer);
	}
}
