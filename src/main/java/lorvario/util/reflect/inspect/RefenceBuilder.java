/*
 * Walks an object graph by reflection and records each reachable object as an InstanceInfo linked
 * by ReferenceInfo edges. getInstance returns a cached record or builds one, and buildInstance
 * registers the object before following its fields, so objects reached again, including through
 * cycles, are found in the cache. TypeInfo records are cached per class in the same way, and each
 * links to its superclass's record. report prints counts of types and instances.
 */
package lorvario.util.reflect.inspect;

import java.lang.reflect.Field;
import java.util.Map;

import lorvario.context.reflect.ReflectionContext;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;
import lorvario.util.reflect.ReflectHelper;

public class RefenceBuilder extends GenericBean {
    public final Map<Class, TypeInfo> types = LangHelper.createMap();

    /**
     * key - object instance
     */
    public final Map<Object, InstanceInfo> instances = LangHelper.createMap();

    /**
     * A null result from the cache triggers a build, and the build itself yields null for objects
     * that are skipped.
     */
    public InstanceInfo getInstance(Object o){
        InstanceInfo instance = instances.get(o);
        if (instance == null){
            instance = buildInstance(o);
        }
        return instance;
    }

    /**
     * Returns null for null objects and for arrays or classes in this builder's own package. The
     * instance is stored in both maps before its references are followed, so a later field
     * pointing back at it stops at the cache.
     */
    public InstanceInfo buildInstance(Object o) {
        TypeInfo type = getType(o);
        if ( type == null){
            return null;
        }

        log.debugMethod("type", o.getClass().getName(), "hash", o.hashCode());

        InstanceInfo instanceInfo = new InstanceInfo();
        instanceInfo.object = o;
        instanceInfo.type = type;

        instances.put(o, instanceInfo);
        type.instances.put(o, instanceInfo);

        buildReferences(instanceInfo, type);

        return instanceInfo;
    }

    /**
     * Superclass fields are handled first by recursing into the parent type, so refsOut lists
     * inherited references before the class's own. Each non-null field value that yields an
     * instance adds one ReferenceInfo to the source's refsOut and the target's refsIn.
     */
    void buildReferences(InstanceInfo instance, TypeInfo type) {
        Object o = instance.object;
        log.debugMethod("type", type.clazz.getName(), "hash", o.hashCode());

        log.indent++;
        if (type.parent != null){
            buildReferences(instance, type.parent);
        }

        for (Field f : type.fields) {
            Object fValue = ReflectHelper.getFieldValue(f, o);
            if (fValue == null){
                continue;
            }
            InstanceInfo valueInstance = getInstance(fValue);
            // types of this package, and arrays (as array fields), are not inspected
            if (valueInstance == null){
                continue;
            }
            ReferenceInfo ref = new ReferenceInfo();
            ref.source = instance;
            ref.target = valueInstance;

            instance.refsOut.add(ref);
            valueInstance.refsIn.add(ref);
        }

        log.indent--;
    }

    TypeInfo getType(Class c) {
        TypeInfo type = types.get(c);

        if (type == null) {
            type = buildType(c);
        }
        return type;
    }

    TypeInfo getType(Object o) {
        if (o == null){
            return null;
        }
        return getType(o.getClass());
    }

    /**
     * The parent type is built before this type is stored in types, so superclasses are cached
     * first. Fields of primitive or array type are skipped when recording fields.
     */
    TypeInfo buildType(Class c) {
        log.debugMethod("clazz", c.getName());
        if (c.isArray() || c.getPackage().getName().equals(getClass().getPackage().getName())){
            return null;
        }
        log.indent++;

        TypeInfo type = new TypeInfo();

        Class superclass = c.getSuperclass();
        if ( superclass != null && superclass != Object.class){
            type.parent = getType(superclass);
        }

        type.clazz = c;

        Field[] fs = c.getDeclaredFields();
        if (fs != null) {
            for (Field f : fs) {
                Class fType = f.getType();
                if (fType.isPrimitive() || fType.isArray()){
                    continue;
                }
                type.fields.add(f);
            }
        }

        types.put(c, type);

        log.indent--;
        return type;
    }

    /**
     * Builds the graph starting from a fresh ReflectionContext, using the builder obtained from
     * that context, and then prints the summary.
     */
    public static void main(String[] args) {
        ReflectionContext context = new ReflectionContext();

        RefenceBuilder b = context.getBean(RefenceBuilder.class);
        b.debug();
        b.buildInstance(context);

        b.report();
    }

    void report(){
        out("types:%d", types.size());
        out("instances:%d", instances.size());

        for (TypeInfo info: types.values()){
            out("%s:%d", info.clazz.getName(), info.instances.size());
        }
    }
}
