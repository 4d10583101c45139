package lorvario.util.reflect.inspect;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import lorvario.util.lang.LangHelper;

/**
 * Cached reflective view of one class, holding its superclass record, its recorded fields and the
 * instances of exactly that class found so far.
 */
public class TypeInfo {
    Class clazz;
    TypeInfo parent;
    public final Map<Object, InstanceInfo> instances = LangHelper.createMap();
    /**
     * Declared fields of this class only, static ones included, minus fields of primitive or array
     * type; inherited fields are reached through parent.
     */
    public List<Field> fields = LangHelper.arrayList();
}
