/*
 * Renders the static PropertyAccessor cache as an EasyUI data grid. The grid and its six columns
 * are built once in init, and each response fills it with the cached accessors. Void accessors are
 * counted rather than listed.
 */
package lorvario.common.gdx.api.screen.impl.debug;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

import java.io.IOException;

import lorvario.context.annotations.Autowired;
import lorvario.util.html.ModelAwareHtmlAdapter;
import lorvario.util.html.easyui.EasyUI;
import lorvario.util.html.easyui.EasyUIDataGrid;
import lorvario.util.lang.LangHelper;
import lorvario.util.reflect.PropertyAccessor;

public class PropertyAccessorHtmlAdapter extends ModelAwareHtmlAdapter {

    public PropertyAccessorHtmlAdapter() {
    }
    
    @Autowired
    public EasyUI ui;
    EasyUIDataGrid data;
    
    @Override
    public void init() {
        super.init();
        // init must run before processResponse, which uses data with no null check.
        data = ui.dataGrid();
        data.rownumbers = true;
        data.addColumn().set("contextClass", 200);
        data.addColumn().set("path", 200);
        data.addColumn().set("propertyClass", 100);
        data.addColumn().set("field", 100);
        data.addColumn().set("getter", 100);
        data.addColumn().set("setter", 100);
        
    }

    @Override
    public void processResponse() throws IOException {
        IntMap<PropertyAccessor> cache = PropertyAccessor.cache;
        html.h3("PropertyAccessor");
        commandsForm(html, "refresh");
        ui.prepare(html);
        data.title = "cache";
        int voids = 0;
        Array<PropertyAccessor> cachePa = LangHelper.array();
        for (PropertyAccessor pa : cache.values()) {
            if (!pa.isVoid()) {
                // contains with identity true compares references, so one accessor cached under
                // three keys gives one row, not three.
                if (!cachePa.contains(pa, true)) {
                    cachePa.add(pa);
                }
            } else {
                voids++;
            }
        }
        data.render(html);
        data.renderDataScript(html, cachePa);
        // Counts void keys, not distinct void accessors.
        html.p("Void keys: %d", voids);
    }
}
