/*
 * Base for widgets that render as a script-initialized element. render writes the includes and,
 * unless turned off, a script block whose document-ready handler calls renderInitScript.
 * Subclasses call super.render() and then write their element. renderInitScript calls the widget's
 * plugin on the element id with the options as JSON, then binds each registered event. The options
 * come from SERIALIZER, which writes only non-null, non-transient property fields.
 */
package lorvario.util.html.jqx;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import lorvario.util.gdx.json.JsonRef;
import lorvario.util.html.ModelAwareHtmlAdapter;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.reflect.ReflectHelper;

public class JqxWidget extends ModelAwareHtmlAdapter<Object> implements Json.Serializable {
	public static final String event_change = "change";

	static final Json.Serializer SERIALIZER = new Json.Serializer() {

		@Override
		public final void write(Json json, Object object, Class knownType) {
			// Fields of knownType are used, or those of the object's class when none is given. A
			// field is written only when its value is non-null, and read always returns null.
			for (Field field : ReflectHelper.getFields(knownType != null ? knownType : object.getClass())) {
				if (ReflectHelper.isPropertyField(field) && !ReflectHelper.isTransientField(field)) {
					if (ReflectHelper.getFieldValue(field, object) != null) {
						json.writeField(object, field.getName());
					}
				}
			}

		}

		@Override
		public final Object read(Json json, JsonValue jsonData, Class type) {
			return null;
		}
	};
	public String height;
	/**
	 * The default id is the hash code in decimal, so each instance gets its own id unless it is
	 * reassigned.
	 */
	public transient String id = String.valueOf(hashCode());
	public transient Map<String, String> events = LangHelper.createMap();

	protected transient Json json; 
	public transient String scriptBegin, scriptEnd;
	public transient boolean renderDocumentReadyScript = true;
	
	public String width;

	public JqxWidget() {
		// JavaScript output type and a JsonRef serializer are set up here. With prototypes
		// disabled, fields equal to a fresh instance's values are still written.
		json = new Json(JsonWriter.OutputType.javascript);
		json.setSerializer(JsonRef.class, JsonRef.SERIALIZER);
		json.setUsePrototypes(false);
	}

	@Override
	public void render() throws IOException {
		renderIncludes();
		// When this flag is false only the includes are written and no init script is emitted.
		if (renderDocumentReadyScript) {
			html.script();
			if (scriptBegin != null) {
				html.plain(scriptBegin).eol();
			}
			html.plain("$(document).ready(function () {\n");
			renderInitScript();
			html.plain("});\n");
			if (scriptEnd != null) {
				html.plain(scriptEnd);
			}
			html.endScript();
		}
	}

	public void renderIncludes() {
		html.includeCss("jqx/styles/jqx.base.css");
		html.includeScript("jquery/jquery-1.12.4.min.js");
		html.includeScript("jqx/jqx-all.js");
	}

	public void renderInitScript() {
		String n = getSimpleName();
		// The plugin name is getSimpleName with its first letter lowered, so "JqxTreeGrid" becomes
		// "jqxTreeGrid".
		String toggle = n.substring(0, 1).toLowerCase() + n.substring(1);
		html.plain("$(\"#%s\").%s(", id, toggle);
		json(this);
		html.plain(");");
		// Each handler is bound after init, wrapped in function (event) {...}. addEvent keeps one
		// function per name, so a repeated name replaces the earlier one.
		for (Map.Entry<String, String> e : events.entrySet()) {
			String eventName = e.getKey();
			String function = e.getValue();
			html.plain("$('#").plain(id).plain("').on('").plain(eventName);
			html.plain("', function (event) {\n");
			html.plain(function);
			html.plain("});");
		}
	}

	/**
	 * Serializes with this widget's Json, pretty-prints the result, writes it into the HTML and
	 * returns the same text.
	 */
	protected String json(Object node) {
		String s = json.toJson(node);
		s = StringHelper.jsonPrettyPrint(s);
		html.plain(s);
		return s;
	}

	@Override
	public void write(Json json) {
		SERIALIZER.write(json, this, getClass());
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
	}

	public void addEvent(String eventName, String function) {
		events.put(eventName, function);
	}

	/** $('#jqxTree').jqxTree('buttonMode', true); */
	public String jqInvoke(String methodName, Object... args) {
		// Drops the name's first character and prepends a lowercase j, so "JqxTree" gives
		// "jqxTree". Arguments are appended via toString, so strings need their own quotes:
		// ("buttonMode", true) yields $('#id').jqxTree('buttonMode',true);
		String widgetName = getSimpleName().substring(1);
		widgetName = "j" + widgetName;
		StringBuilder b = new StringBuilder("$('#");
		b.append(id).append("').").append(widgetName).append("('").append(methodName).append("'");
		for (Object arg : args) {
			b.append(',');
			b.append(arg);
		}
		b.append(");");
		return b.toString();
	}
}
