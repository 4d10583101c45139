/*
 * Builds an HTML edit form for the properties in the inherited bean tree, with one jqx input
 * widget per property chosen from its type. render writes one table row per top-level tree node
 * and collects each widget it creates into components. renderInitScript then writes those widgets'
 * init scripts, so it only has output after render has run. Each widget's change event calls a
 * script function and passes it the urlBase variable that render defines.
 */
package lorvario.common.gdx.util.debug.bean;

import com.badlogic.gdx.utils.Array;

import java.io.IOException;
import java.lang.reflect.Field;

import lorvario.context.annotations.Range;
import lorvario.util.gdx.json.JsonRef;
import lorvario.util.html.HtmlWriter;
import lorvario.util.html.jqx.JqxCheckBox;
import lorvario.util.html.jqx.JqxDropDownList;
import lorvario.util.html.jqx.JqxSlider;
import lorvario.util.html.jqx.JqxWidget;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.lang.value.RangeFloat;
import lorvario.util.reflect.ReflectHelper;
import lorvario.util.reflect.bean.BeanInfo;

/**
 * Creates edit-form from the beans
 */
public class BeanFormHtmlAdapter<M> extends BeanTreeHtmlAdapter<M> {

    /**
     * Filled by renderElement and read by renderInitScript. render clears it first, so repeated
     * renders do not pile up widgets.
     */
    public Array<JqxWidget> components = LangHelper.array();

    /**
     * Copied onto each widget in renderElement, so a change only affects later renders.
     */
    public transient boolean renderDocumentReadyScript = true;

    public BeanFormHtmlAdapter() {
    }

    @Override
    public void render() throws IOException {
        components.clear();
        html.includeScript(this);

        // Defined before the form so that every widget's change handler can pass it on.
        html.script("var urlBase='" + componentUrl() + "';");

        html.form();
        renderElements();
        html.endForm();
        html.includeClassResource(this, ".html");
    }

    public void renderElements() throws IOException {
        html.table();
        Array<BeanInfo> children = tree.getChildren(null);
        if (children != null) {
            for (BeanInfo info : children) {
                renderElement(info);
            }
        }
        html.endTable();
    }

    void renderElement(BeanInfo info) throws IOException {
        // A node with no field is a section heading, such as one added by addSection. It becomes
        // an h3 spanning both columns instead of an input row.
        if (info.field == null) {
            html.td().attrColspan(2).h3(info.name).endTd();
            return;
        }
        String label = info.name;

        JqxWidget component = createInputComponent(info);
        // Checkboxes show their own label, so the label cell stays empty to avoid showing the name
        // twice.
        if (component instanceof JqxCheckBox) {
            label = null;
        }

        component.renderDocumentReadyScript = renderDocumentReadyScript;
        components.add(component);
        html.tr();
        html.td(label);
        html.td();
        render(component);
        html.endTd();
        html.endTr();
    }

    @SuppressWarnings("unchecked")
    JqxWidget createInputComponent(BeanInfo info) {
        JqxWidget c;
        Object value = info.value;
        Class type = info.type;
        // Booleans and MBooleanHolder become checkboxes, boxed or primitive floats and ints become
        // sliders, and enums become drop-down lists. Any other type goes to throwRuntime.
        if (is(type, Boolean.class, boolean.class, MBooleanHolder.class)) {
            c = createCheckbox(info, value);
        } else if (is(type, Float.class, float.class, Integer.class, int.class)) {
            c = createSlider(info, value);
        } else if (type.isEnum()) {
            c = createDropDownList(info, value);
        } else {
            throwRuntime("Unable to create input for %s", info);
            c = null;
        }
        c.id = info.id + "";
        return c;
    }

    JqxWidget createDropDownList(BeanInfo info, Object value) {
        JqxDropDownList c = createComponent(JqxDropDownList.class);
        Object[] enumConstants = info.type.getEnumConstants();
        // Slot 0 is an empty entry, so constant i sits at i + 1. For example, enum {A, B} with
        // value B gives source ["", "A", "B"] and selectedIndex 2.
        String[] source = new String[enumConstants.length + 1];
        c.source = source;
        source[0] = "";
        for (int i = 0; i < enumConstants.length; i++) {
            Object o = enumConstants[i];
            source[i + 1] = o.toString();
            if (o == value) {
                c.selectedIndex = i + 1;
            }
        }

        c.addEvent("change", "onDropDownListChange(urlBase, event)");

        return c;
    }

    JqxWidget createSlider(BeanInfo info, Object v) {
        Number value = (Number) info.value;
        JqxSlider c = createComponent(JqxSlider.class);
        c.height = "60";
        // A RangeFloat field on the owning object, named after the property plus "Range", supplies
        // min, max and step when it exists and is non-null.
        String rangeFieldName = info.field.getName() + "Range";
        Field rangeField = ReflectHelper.getField(info.fieldTarget.getClass(), rangeFieldName);

        if (rangeField != null) {
            RangeFloat range = (RangeFloat) ReflectHelper.getFieldValue(rangeField, info.fieldTarget);
            if (range != null) {
                c.min = range.min;
                c.max = range.max;
                c.step = range.step;
            }
        }

        // Applied after the companion field, so the annotation's bounds win.
        Range range = ReflectHelper.getAnnotation(info.field, Range.class);
        if (range != null) {
            c.min = range.min();
            c.max = range.max();
            c.step = range.step();

            /*
             * TicksFrequency
             */
            int numDecimals = LangHelper.isSet(c.step) && c.step.floatValue() < 1f ? 2 : 0;
            c.tickLabelFormatFunction = c.tooltipFormatFunction = new JsonRef("function (value) {return (+value).toFixed("
                    + numDecimals + ");}");

            // Aims at about five ticks. A span of 100 gives 20, which stays 20 after rounding to
            // the nearest ten. A span of 73 gives 14.6, rounded to 10. A span of 7 gives 1.4,
            // rounded to 1. A span of 2 keeps 0.4.
            float tf = (range.max() - range.min()) / 5f;
            if (tf > 10) {
                int nearest10 = Math.round(tf / 10) * 10;
                tf = nearest10;
            } else if (tf > 1) {
                int i = Math.round(tf);
                tf = i;
            }
            c.ticksFrequency = tf;
        }

        c.value = value.floatValue();
        c.showTickLabels = true;
        c.addEvent("change", "onSliderChange(urlBase, event)");
        return c;
    }

    JqxCheckBox createCheckbox(BeanInfo info, Object v) {
        Boolean value;
        if (v instanceof MBooleanHolder) {
            value = ((MBooleanHolder) v).getBoolean();
        } else {
            value = (Boolean) v;
        }
        JqxCheckBox c = createComponent(JqxCheckBox.class);
        c.addEvent("change", "onCheckboxChange(urlBase, event)");
        c.label = info.name;
        c.checked = value;

        return c;
    }

    <T extends JqxWidget> T createComponent(Class<T> type) {
        return context.getBean(type);
    }

    boolean is(Class<?> type, Class<?>... c) {
        return LangHelper.contains(c, type);
    }

    @Override
    public void addProperties(Object bean, String... ignorePaths) {
        // The heading node is added before the fields so it renders above them, named by the
        // bean's simple class name.
        addSection(bean.getClass().getSimpleName());
        super.addProperties(bean, ignorePaths);
    }

    void addSection(String name) {
        tree.add(null, null, name, null);
    }

    public void renderInitScript(HtmlWriter html) {
        for (JqxWidget w : components) {
            // Each widget is pointed at the given writer first, so init scripts can go to another
            // output than the form.
            w.html = html;
            w.renderInitScript();
            html.eol();
        }
    }

}
