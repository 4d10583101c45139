/*
 * Wraps one node of a reflective object browser, holding an object or field value together with
 * its name, declared type and the field it came from. A node is created and linked by its owning
 * BeanInfoTree, which it consults for children and events. updateValue parses text into a new
 * value and writes it back through the remembered field or holder, firing before and after events
 * around the change. getValueStr and toShortString turn the value into display text.
 */
package lorvario.util.reflect.bean;

import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.value.AbstractMutableHolder;
import lorvario.util.reflect.ReflectHelper;
import lorvario.util.text.DefaultTextParser;
import lorvario.util.text.TextParserRegistry;

public class BeanInfo extends AbstractEntity {
    /**
     * tree
     */
    public transient BeanInfoTree tree;

    public int id;

    /**
     * The value given when the node was added; BeanInfoTree.call reads children from this, while
     * updateValue changes only value.
     */
    public transient Object object;

    public String name;
    public Class<?> type;

    /**
     * The current value; it starts equal to object and is replaced by updateValue when it writes
     * through a field.
     */
    public transient Object value;

    /**
     * Set only for nodes made by BeanInfoTree.addField; together with fieldTarget it lets
     * updateValue write a parsed value back into the owning object.
     */
    public transient Field field;
    public transient Object fieldTarget;

    /**
     * array element index, -1 if not array
     */
    public transient int elementIndex = -1;

    /**
     * True for null values, enums and the types in BeanInfoTree.PRIMITIVE_TYPES; such nodes are
     * shown as plain text and never expanded into children.
     */
    public boolean simple;

    public BeanInfo() {
    }

    public Array<BeanInfo> getChildren(){
        return tree.getChildren(this);
    }

    /**
     * Prefers the runtime class of the current value, so a field declared as Object holding an
     * Integer resolves to Integer; a null value falls back to the declared type.
     */
    public Class<?> resolveType(){
        if (value == null){
            return type;
        }
        else {
            return value.getClass();
        }
    }

    /**
     * The before and after events fire even when nothing is written, as for array elements or
     * roots from addRootObject, which have neither a field nor a holder value.
     */
    public void updateValue(String text){
        tree.events.fireEvent(BeanInfoTreeEvent.beanInfoUpdateBefore, this);

        Class<?> valueType = resolveType();

        // Holder values are changed in place, so value keeps pointing at the same holder and no
        // field write is needed.
        if (value instanceof AbstractMutableHolder){
            AbstractMutableHolder holder = (AbstractMutableHolder) value;

            DefaultTextParser.setHolderValue(holder, text);
        }
        else if (field != null){
            // Text is parsed to the resolved runtime type, not the declared one: for an Object
            // field holding 5, "7" is parsed as an Integer.
            Object newValue = TextParserRegistry.getValue(text, valueType);
            ReflectHelper.setFieldValue(field, newValue, fieldTarget);

            value = newValue;
        }

        tree.events.fireEvent(BeanInfoTreeEvent.beanInfoUpdateAfter, this);
    }

    public String getValueStr(){
        String valueStr;

        if (simple){
            valueStr = StringHelper.toShortString(value);
        }
        else {
            // Non-simple values are shown as the simple class name plus the identity hash in hex,
            // and a size is appended for Java arrays, Collections, gdx Arrays and Maps, for
            // example "ArrayList:<hex>, size=3".
            String hashCode = Integer.toHexString(System.identityHashCode(value));

            valueStr = value == null ? null : value.getClass().getSimpleName() + ":" + hashCode;

            Class<?> type = resolveType();
            Integer size = null;
            if (type != null && type.isArray()) {
                size = java.lang.reflect.Array.getLength(value);
            }
            if (value instanceof Collection) {
                size = ((Collection) value).size();
            }
            if (value instanceof Array) {
                size = ((Array) value).size;
            }
            if (value instanceof Map) {
                size = ((Map) value).size();
            }
            if (size != null) {
                valueStr += ", size=" + size;
            }
        }

        return valueStr;
    }

    @Override
    public String toShortString() {
        return
                name + "=" +
                StringHelper.toShortString(value);
    }
}
