/*
 * Maps each class to the type ReflectHelper.getGenericType returns for it at index 0, computing it
 * on a cache miss in create. dump writes every cached pair as a registerClassGenericType source
 * line.
 */
package lorvario.util.reflect;

import com.badlogic.gdx.utils.ObjectMap;

import lorvario.util.lang.Cache;

public class ClassGenericTypeCache extends Cache<Class, Class> {
    @Override
    protected Class create(Class cls) {
        return (Class) ReflectHelper.getGenericType(
                cls,
                0);
    }

    public void dump(StringBuilder buffer) {

        buffer.append(String.format("//\n//-----------%s (%d)\n",
                getClass().getSimpleName(),
                cache.size));

        for (ObjectMap.Entry<Class, Class> entry : cache) {

            Class cls = entry.key;
            Class genericType = entry.value;

            // Replacing '$' turns a nested name such as Outer$Inner into Outer.Inner, the form a
            // .class literal needs.
            buffer.append(String.format("registerClassGenericType(%s.class, %s.class);\n",
                    cls.getName().replace('$', '.'),
                    genericType.getName().replace('$', '.')));
        }
    }
}
