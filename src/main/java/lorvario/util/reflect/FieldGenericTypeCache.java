/*
 * Resolves and caches the generic type of each reflected Field, with the Field itself as the cache
 * key. A type preset in fieldKeyGenericTypeMap takes precedence over reflection. dump writes each
 * cached entry as a registerFieldGenericType line carrying the same int key.
 */
package lorvario.util.reflect;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;

import java.lang.reflect.Field;

import lorvario.util.lang.Cache;
import lorvario.util.lang.StringHelper;

public class FieldGenericTypeCache extends Cache<Class, Field> {

    /**
     * Preset types, indexed by getKey; a missing key makes get return null, so create falls back
     * to reflection.
     */
    public final IntMap<Class> fieldKeyGenericTypeMap = new IntMap<Class>();

    @Override
    protected Class create(Field field) {
        int key = getKey(field);
        Class genericType = fieldKeyGenericTypeMap.get(key);
        if (genericType == null) {
            genericType = ReflectHelper.getGenericType(
                    field.getGenericType(),
                    0);
        }
        return genericType;
    }

    /**
     * The key depends only on the declaring class name and the field name, so the field's own type
     * plays no part in it.
     */
    public int getKey(Field field) {
        String className = field.getDeclaringClass().getName();
        return StringHelper.hash(className, field.getName());
    }

    public void dump(StringBuilder buffer) {
        buffer.append(String.format("//\n//-----------%s (%d)\n", getClass()
                .getSimpleName(), cache.size));

        for (ObjectMap.Entry<Field, Class> entry : cache) {
            Field field = entry.key;
            Class generic = entry.value;
            buffer.append(String.format("// %s = %s\n", field, generic));
            int key = getKey(field);
            // '$' becomes '.' so nested classes print as valid .class literals.
            String genericTypeName = generic.getName().replace('$', '.');
            buffer.append(String.format("registerFieldGenericType(%d, %s.class);\n",
                    key,
                    genericTypeName));
        }
    }

}
