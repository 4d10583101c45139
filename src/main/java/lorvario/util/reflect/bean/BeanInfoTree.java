/*
 * Builds and owns a tree of BeanInfo nodes that describe objects reflectively. Roots come from
 * addRootObject, addRootField or addRootFields. call expands a node into children, one per array
 * element or per instance field, and init sets this object as the builder of the underlying tree.
 * Every node is also kept in a flat list indexed by id. The events manager carries the update
 * events that BeanInfo.updateValue fires.
 */
package lorvario.util.reflect.bean;

import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import lorvario.util.lang.Callable;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.lang.tree.Tree;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.reflect.ReflectHelper;

public class BeanInfoTree extends GenericBean implements Callable.CP<BeanInfo> {
    /**
     * Types whose values are treated as leaves; add marks nodes of these exact types, or of any
     * enum type, as simple so call never expands them.
     */
    public static final Class[] PRIMITIVE_TYPES = new Class[]{
        Boolean.TYPE,
        Boolean.class,
        MBooleanHolder.class,
        Byte.TYPE,
        Byte.class,
        Character.TYPE,
        Character.class,
        Double.TYPE,
        Double.class,
        Float.TYPE,
        Float.class,
        Integer.TYPE,
        Integer.class,
        Long.TYPE,
        Long.class,
        Short.TYPE,
        Short.class,
        String.class,
        Class.class,
        Enum.class
    };

    public final GenericPayloadEventManager<BeanInfoTreeEvent> events
            = GenericPayloadEventManager.create(this);

    /**
     * Next id handed out by add; it starts at zero together with list, so each id equals the
     * node's index in list, which get relies on.
     */
    transient int idSeq = 0;

    public final transient Array<BeanInfo> list = LangHelper.array();

    public final transient Tree<BeanInfo> tree = LangHelper.tree();

    @Override
    public void init() {
        super.init();

        tree.builder = this;
    }

    public BeanInfo addRootObject(Object object, String name){
        return add(null, object, name, null);
    }

    /**
     * When no type is given, the runtime class of the value is used, so array elements get their
     * own class and a null element gets a null type. A null value is always simple, which keeps
     * the isEnum call off a null type.
     */
    public BeanInfo add(BeanInfo parent, Object value, String name, Class<?> type) {
        Class valueType = value == null ? null : value.getClass();
        if (type == null) {
            type = valueType;
        }

        BeanInfo beanInfo = new BeanInfo();
        beanInfo.tree = this;
        beanInfo.id = idSeq++;
        beanInfo.object = value;
        beanInfo.name = name;
        beanInfo.type = type;
        beanInfo.simple = value == null || type.isEnum() || LangHelper.contains(PRIMITIVE_TYPES, type);
        beanInfo.value = value;

        list.add(beanInfo);

        tree.add(beanInfo, parent);

        return beanInfo;
    }

    /**
     * Collects instance fields from type up through its superclasses, stopping before Object, with
     * subclass fields ahead of superclass fields. A null accumulator starts a new one, and static
     * fields and the field named "$assertionsDisabled" are skipped.
     */
    Array<Field> getFields(Class<?> type, Array<Field> fields) {
        if (fields == null) {
            fields = new Array<Field>();
        }

        if (type == Object.class) {
            return fields;
        }

        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            if ("$assertionsDisabled".equals(field.getName())) {
                continue;
            }

            fields.add(field);
        }

        Class<?> superType = type.getSuperclass();

        if (superType != null && superType != Object.class) {
            getFields(superType, fields);
        }

        return fields;
    }

    public BeanInfo get(int id) {
        return list.get(id);
    }

    public BeanInfo getParent(BeanInfo beanInfo) {
        return tree.getParent(beanInfo);
    }

    /**
     * Clearing the list and resetting idSeq together keeps ids equal to list indexes for nodes
     * added afterwards.
     */
    public void clear() {
        tree.clear();
        list.clear();
        idSeq = 0;
    }

    public Array<BeanInfo> getChildren(BeanInfo beanInfo) {
        return tree.getChildren(beanInfo);
    }

    @Override
    public void call(BeanInfo beanInfo) {
        if (beanInfo == null || beanInfo.object == null){
            return;
        }
        if (beanInfo.simple) {
            return;
        }

        Class<?> valueType = beanInfo.resolveType();
        Object value = beanInfo.object;

        if (beanInfo.type.isArray()) {
            // at most 1000 elements are listed
            int len = Math.min(1000, java.lang.reflect.Array.getLength(value));
            for (int i = 0; i < len; i++) {
                Object elementValue = java.lang.reflect.Array.get(value, i);
                BeanInfo elementBean = add(beanInfo, elementValue, String.valueOf(i), null);
                elementBean.elementIndex = i;
            }
        }
        else {
            Array<Field> fields = getFields(valueType, null);
            for (Field field : fields) {
                addField(beanInfo, field, beanInfo.object);
            }
        }
    }

    /**
     * The field value is read at this moment, and the declared field type is used, so a null field
     * still carries a type; the field and target are kept so updateValue can write back later.
     */
    public BeanInfo addField(BeanInfo target, Field field, Object fieldTarget) {
        Object fieldValue = ReflectHelper.getFieldValue(field, fieldTarget);
        Class<?> fieldType = field.getType();

        BeanInfo fieldInfo = add(target, fieldValue, field.getName(), fieldType);
        fieldInfo.field = field;
        fieldInfo.fieldTarget = fieldTarget;

        return fieldInfo;
    }

    /**
     * validate is given the lookup result and a "Property not found" message naming the class and
     * field.
     */
    public BeanInfo addRootField(Object bean, String fieldName){
        Field findField = ReflectHelper.getField(bean.getClass(), fieldName);

        validate(
                findField != null,
                "Property not found: %s.%s", bean.getClass(), fieldName
        );

        return addField(null, findField, bean);
    }

    public void addRootFields(Object bean, String ... fieldNames){
        for (String name: fieldNames){
            addRootField(bean, name);
        }
    }

    /**
     * Asks the tree to refresh starting from the root level, given as a null parent.
     */
    public void refresh(){
        tree.refreshChildren(null);
    }
}
