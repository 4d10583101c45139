/*
 * Configures a tree grid fed by an embedded JqxSource. The init script first declares a source
 * variable from src and, outside virtual mode, a dataAdapter over it. The widget's source option
 * then refers to dataAdapter by name. Virtual mode instead nulls that option and supplies
 * record-creation functions loaded from a classpath script.
 */
package lorvario.util.html.jqx;

import com.badlogic.gdx.utils.Array;

import java.io.IOException;
import java.util.regex.Pattern;

import lorvario.util.gdx.json.JsonRef;
import lorvario.util.html.HtmlWriter;
import lorvario.util.io.IOHelper;
import lorvario.util.lang.LangHelper;

public class JqxTreeGrid extends JqxWidget {
	public static final String event_cellEndEdit = "cellEndEdit";
	public static final String event_cellValueChanged = "cellValueChanged";
	public static final String method_setCellValue = "setCellValue";
	static final JsonRef VIRTUAL_MODE_RECORD_CREATING = new JsonRef("function (record) {}");
	static final JsonRef DATA_ADAPTER = new JsonRef("dataAdapter"); 	

	public final Array<JqxColumn> columns = LangHelper.array();

	public Boolean altRows;
	public Boolean columnsResize;
	public JqxEditSettings editSettings;
	public Boolean editable;
	public JsonRef source = DATA_ADAPTER;
	/**
	 * Transient and written separately by renderInitScript as the source variable.
	 */
	public transient final JqxSource src = new JqxSource();
	public JsonRef virtualModeRecordCreating;
	public JsonRef virtualModeCreateRecords;
	
	@Override
	public void render() throws IOException {
		super.render();
		HtmlWriter w = html;
		w.div().attrId(id).endDiv();
	}

	@Override
	public void renderInitScript() {
		// The "source" variable, and the dataAdapter built on it, are declared before the widget
		// init call that follows.
		html.plain("var source = ");
		json(src);
		html.plain(";\n");
		// In virtual mode source is null, so no adapter is declared.
		if (!isVirtualMode()) {
			html.plain("var dataAdapter = new $.jqx.dataAdapter(source);\n");
		}
		super.renderInitScript();
	}

	public JqxColumn addColumn(String dataField) {
		JqxColumn column = new JqxColumn();
		column.dataField = dataField;
		// Header text defaults to the field name; the column is returned so align or editable can
		// be chained.
		column.text = dataField;
		columns.add(column);
		return column;
	}
	
	public void setVirtualMode(boolean virtualMode) {
		if (virtualMode) {
			try {
				// The ${id} placeholder becomes src.id, so src.id must be set first, since a null
				// replacement makes replaceAll throw. On any failure handle is called and no field
				// changes.
				String script = IOHelper.getClasspathResourceString("jqx/virtualModeCreateRecords.js").
						replaceAll(Pattern.quote("${id}"), src.id);
				virtualModeCreateRecords = new JsonRef(script);
				virtualModeRecordCreating = VIRTUAL_MODE_RECORD_CREATING;
				source = null;
			} catch (Exception e) {
				handle(e);
			}
		} else {
			virtualModeCreateRecords = virtualModeRecordCreating = null;
			// The dataAdapter reference is restored only when virtual mode had cleared it, so a
			// source set by the caller is kept.
			if (source == null) {
				source = DATA_ADAPTER;
			}
		}		
	}
	
	/**
	 * Virtual mode is judged by virtualModeCreateRecords alone.
	 */
	public boolean isVirtualMode() {
		return virtualModeCreateRecords != null;
		
	} 
}
