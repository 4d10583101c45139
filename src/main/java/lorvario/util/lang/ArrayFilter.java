/*
 * Ordered list of enum constants used as columns. Each constant's name is resolved as a property
 * of the data items through PropertyAccessor. The list writes a CSV header row of the constants,
 * then one row of property values per item that passes an optional filter. Columns come from names
 * resolved against an enum type, or from all constants of the type when the list is still empty.
 */
package lorvario.util.lang;

import com.badlogic.gdx.utils.Array;

import java.util.List;

import lorvario.util.html.HtmlWriter;
import lorvario.util.reflect.PropertyAccessor;

public class ArrayFilter<T extends Enum<?>> extends Array<T> {

    public ArrayFilter(int capacity) {
        super(capacity);
    }

    /**
     * Each name must resolve to a constant. An unknown name is reported through
     * LangHelper.throwRuntime, and names before it are already added.
     */
    public void addValues(List<String> names, Class<T> type) {
        for (int i = 0, ln = names.size(); i < ln; i++) {
            String name = names.get(i);
            Enum<?> e = LangHelper.enumFindByName(type, name);
            if (e == null) {
                LangHelper.throwRuntime("Unable to resolve value '%s' for enum '%s'", name, type);
            }
            add((T) e);
        }
    }

    /**
     * Builds one accessor per column, in column order, from the constant names; a name with no
     * readable property on item fails validation.
     */
    PropertyAccessor[] getGetters(Object item) {
        PropertyAccessor[] result = new PropertyAccessor[size];
        for (int i = 0; i < size; i++) {

            String name = get(i).name();

            PropertyAccessor accessor = PropertyAccessor.$(item, name);

            LangHelper.validate(accessor.canGetProperty(), "Unable to resolve property %s for %s", name, item);

            result[i] = accessor;
        }
        return result;
    }

    /**
     * Fills the columns only when none were chosen yet, so an explicit selection is kept.
     */
    public void setup(Class<T> columns) {
        if (size == 0) {
            LangHelper.addAll(this, columns);
        }
    }

    public void csv(HtmlWriter writer) {
        writer.csvLineBegin();
        for (T Enum : this) {
            writer.csvValue(Enum);
        }
        writer.csvLineEnd();
    }

    public <X> void jsData(HtmlWriter writer, Class<T> columns, Array<X> items, Filter<X> filter) {

    }

    public <X> void csvData(HtmlWriter writer, Class<T> columns, Array<X> items, Filter<X> filter) {
        if (items.size > 0) {
            // Accessors are resolved once from the first item and reused for every row, so all
            // items are expected to have that item's properties.
            PropertyAccessor[] getters = getGetters(items.get(0));
            for (X item : items) {

                if (filter != null && !filter.accept(item)) {
                    continue;
                }

                writer.csvLineBegin();
                for (PropertyAccessor getter : getters) {

                    Object value = getter.getProperty(item);
                    writer.csvValue(value);
                }

                writer.csvLineEnd();
            }
        }
    }

    /**
     * Writes the header first, then the rows. The rows use the columns already in this list.
     */
    public <X> void csv(HtmlWriter writer, Class<T> columns, Array<X> items, Filter<X> filter) {
        csv(writer);
        csvData(writer,columns,items,filter);
    }
}
