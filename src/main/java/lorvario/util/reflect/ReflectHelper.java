/*
 * Provides static reflection helpers used across the program: field and method lookup through a
 * shared ReflectCache, object creation from class names, field copying and comparison, generic
 * type argument resolution, dot-separated property path access through PropertyAccessor, and
 * dynamic proxies. Lookups for fields, methods and annotations go through the single CACHE
 * instance, while generic type results for index 0 come from two separate caches declared near the
 * end of the class. Values read from text (properties, CLI arguments) are converted with
 * TextParserRegistry before being written through fields or accessors. Static fields depend on
 * each other, so their declaration order matters.
 */
package lorvario.util.reflect;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Filter;
import lorvario.util.lang.FilteredExecutor;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.log.Log;
import lorvario.util.log.LogPriority;
import lorvario.util.text.TextParserRegistry;

/**
 * Utility class that provides a set of helper methods for Java reflection handling.
 */
public final class ReflectHelper {
    /**
     * Primitive/object class map.
     */
    static final ObjectMap<Class<?>, Class<?>> PRIMITIVE_OBJECT_MAP = new ObjectMap<Class<?>, Class<?>>();

    static {
        // Maps each of the eight primitive types to its wrapper class, so isAssignable can treat a
        // primitive and its boxed form as compatible.
        PRIMITIVE_OBJECT_MAP.put(boolean.class, Boolean.class);
        PRIMITIVE_OBJECT_MAP.put(byte.class, Byte.class);
        PRIMITIVE_OBJECT_MAP.put(char.class, Character.class);
        PRIMITIVE_OBJECT_MAP.put(double.class, Double.class);
        PRIMITIVE_OBJECT_MAP.put(float.class, Float.class);
        PRIMITIVE_OBJECT_MAP.put(int.class, Integer.class);
        PRIMITIVE_OBJECT_MAP.put(long.class, Long.class);
        PRIMITIVE_OBJECT_MAP.put(short.class, Short.class);
    }

    /**
     * Renders an object as its class name and hash code, followed by one name=value line per
     * public, non-static, non-transient field; the recursive helper takes a visited stack, the
     * current nesting level and the maximum depth.
     */
    public static final Callable.CRP<String, Object> TO_STRING = new Callable.CRP<String, Object>() {
        final void toString(Object o, StringBuilder sb, Array<Object> stack, int level, int toStringDepth) {
            // Stops descending once the nesting level passes the requested depth; a null value
            // adds nothing to the output.
            if (level > toStringDepth) {
                return;
            }

            if (o == null) {
                return;
            }

            // Compares by identity, and since objects are added but never removed, any object
            // already rendered earlier in this call is skipped, which also cuts reference cycles.
            if (stack.contains(o, true)) {
                return;
            }

            // Only objects above the deepest level may recurse into their fields. For example,
            // with depth 1, level 0 recurses into level 1, and level 1 renders its fields without
            // descending further.
            boolean toStringShallow = level < toStringDepth;
            stack.add(o);

            Class<?> type = o.getClass();

            Field[] fields = getFields(type);
            sb.append(type.getName());
            sb.append(':');
            sb.append(o.hashCode());
            sb.append(StringHelper.EOL);
            for (Field f : fields) {
                if (isPropertyField(f) && !isTransientField(f)) {
                    for (int i = 0; i < level; i++) {
                        sb.append('\t');
                    }
                    sb.append(f.getName());
                    sb.append('=');
                    Object fieldValue = getFieldValue(f, o);

                    // The second argument is true when no further recursion will follow. A
                    // non-null short string is written inline; otherwise, at a shallow level, the
                    // value is expanded as a nested object.
                    String shortString = StringHelper.toShortString(fieldValue, !toStringShallow);
                    if (shortString != null) {
                        sb.append(shortString);
                        sb.append(StringHelper.EOL);
                    } else if (toStringShallow) {
                        toString(fieldValue, sb, stack, level + 1, toStringDepth);
                    }
                }
            }
        }

        @Override
        public final String call(Object object) {
            StringBuilder sb = new StringBuilder();
            // Depth and level are both 0, so toStringShallow is false and only the top object's
            // own fields are rendered, each through its short string.
            toString(object, sb, LangHelper.array(), 0, 0);
            return sb.toString();
        }
    };

    public static int TO_STRING_LIMIT = 1024;

    static {
        // Must come after the TO_STRING initializer, because static initializers run in source
        // order; placed earlier, it would assign null.
        AbstractEntity.TO_STRING = TO_STRING;
    }

    /**
     * Declared before METHOD_EQUALS and METHOD_TO_STRING because their initializers call
     * findMethod, which reads CACHE; reversing the order would reach CACHE while it is still null.
     */
    private static final ReflectCache CACHE = new ReflectCache();

    /**
     * A single Class argument selects the non-varargs findMethod(Class, String, Class) overload,
     * since Java tries fixed-arity overloads first; the next line goes through the varargs
     * overload with an empty array.
     */
    public static final Method METHOD_EQUALS = findMethod(Object.class, "equals", Object.class);
    public static final Method METHOD_TO_STRING = findMethod(Object.class, "toString");


    /**
     * Creates a runnable equivalent for a target, method invocation and parameters values.
     */
    public static Runnable getRunnable(final Object target, final Method method, final Object[] paramValues) {
        // Any exception from the reflective call, including an InvocationTargetException wrapping
        // the method's own exception, is passed to LangHelper.handleRuntime instead of propagating
        // from run().
        return new Runnable() {
            @Override
            public final void run() {
                try {
                    method.invoke(target, paramValues);
                } catch (Exception e) {
                    LangHelper.handleRuntime(e);
                }
            }
        };
    }

    /**
     * Copies all the public fields from one object to another, if their types and names are equal.
     */
    public static void copyPublicFields(Object src, Object dest) {
        // Iterates the source class's fields as returned by the cache and looks up each public one
        // by name on the destination class.
        Field[] fields = getFields(src.getClass());
        // The try wraps the whole loop, so the first failing field stops the copy and leaves the
        // earlier fields already written.
        try {
            for (Field f : fields) {
                if (Modifier.isPublic(f.getModifiers())) {
                    Field df = CACHE.getField(dest.getClass(), f.getName());
                    // The destination field must be public, accept the source type (boxing counts,
                    // see isAssignable) and not be a static final constant; instance final fields
                    // are not excluded here.
                    if (df != null && Modifier.isPublic(df.getModifiers()) && isAssignable(df.getType(), f.getType())
                            && !(Modifier.isStatic(df.getModifiers()) && Modifier.isFinal(df.getModifiers()))) {
                        Object fieldValue = getFieldValue(f, src);
                        // A null value is skipped for a primitive destination field, because
                        // Field.set cannot store null into a primitive.
                        if (fieldValue != null || df.getType().isPrimitive() == false) {
                            setFieldValue(df, fieldValue, dest);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LangHelper.handleRuntime(e);
        }
    }

    /**
     * Copies matching and accepted fields (based on filter) from one object to another.
     */
    public static void copyFields(Object src, Object dest, Filter<Field> filter) {
        // Unlike copyPublicFields, source fields need not be public here; getFieldValue makes them
        // accessible for the read.
        Field[] fields = getFields(src.getClass());
        try {
            for (Field f : fields) {
                // A null filter accepts every field.
                if (filter != null && !filter.accept(f)) {
                    continue;
                }

                Field df = CACHE.getField(dest.getClass(), f.getName());
                if (df == null) {
                    continue;
                }
                int modifiers = df.getModifiers();
                // Any final destination field is rejected, static or not, and the destination must
                // be public.
                if (Modifier.isPublic(modifiers) && !Modifier.isFinal(modifiers)
                        && isAssignable(df.getType(), f.getType())) {
                    Object fieldValue = getFieldValue(f, src);
                    if (fieldValue != null || df.getType().isPrimitive() == false) {
                        setFieldValue(df, fieldValue, dest);
                    }
                }
            }
        } catch (Exception e) {
            LangHelper.handleRuntime(e);
        }
    }

    /**
     * Reports whether a value of type clazz2 can go into a slot of type clazz1, also allowing a
     * primitive paired with its own wrapper in either order. For example, (int, Integer) and
     * (Integer, int) are true, (long, Integer) is false, and two different primitives are false
     * because the XOR test fails.
     */
    public static boolean isAssignable(Class<?> clazz1, Class<?> clazz2) {
        if (clazz1.equals(clazz2) || clazz1.isAssignableFrom(clazz2)) {
            return true;
        }

        // its ok to compare a primitive to a boxed class, if they match
        if (clazz1.isPrimitive() ^ clazz2.isPrimitive()) {

            // make clazz1 the prim
            if (clazz2.isPrimitive()) {
                // The swap lets a single lookup handle both orders: the primitive becomes the map
                // key and the other class is compared with its wrapper.
                Class<?> temp = clazz1;
                clazz1 = clazz2;
                clazz2 = temp;
            }

            return PRIMITIVE_OBJECT_MAP.get(clazz1).equals(clazz2);
        }

        return false;
    }

    /**
     * Finds a field for a name in an iterable collection of fields.
     */
    public static Field findField(String name, Iterable<Field> fields) {
        // Linear scan that returns the first field with an exactly matching name, or null when
        // none matches.
        for (Field f : fields) {
            if (name.equals(f.getName())) {
                return f;
            }
        }

        return null;
    }

    /**
     * Looks the method up on the runtime class of target, not on any declared type.
     */
    public static Method findMethod(Object target, String methodName, Class<?>... paramTypes) {
        return findMethod(target.getClass(), methodName, paramTypes);
    }


    /**
     * Finds a method with a specific name and parameter list in a Class.
     */
    public static Method findMethod(Class<?> clazz, String methodName, Class<?>... paramTypes) {
        return CACHE.findMethod(clazz, methodName, paramTypes);
    }

    /**
     * Finds a method with a specific name and parameter list in a Class.
     */
    public static Method findMethod(Class<?> clazz, String methodName, Class<?> paramType) {
        return CACHE.findMethod(clazz, methodName, paramType);
    }

    /**
     * Throws NullPointerException with the method and target in the message instead of returning
     * null.
     */
    public static Method getMethod(Object target, String methodName, Class<?>... paramTypes) {
        Method m = findMethod(target, methodName, paramTypes);
        if (m == null) {
            throw new NullPointerException("Method '" + methodName + "' not found on target '" + target + "'");
        }
        return m;
    }

    public static Method getMethod(Object target, String methodName) {
        // Passes a null parameter type array to the cache lookup, so the meaning of null depends
        // on ReflectCache.
        return getMethod(target, methodName, (Class<?>[])null);
    }

    /**
     * Finds a method with a specific name and parameter count in a Class.
     */
    public static Method findMethod(Class<?> clazz, String methodName, int paramCount) {
        // Matches by name and parameter count only, with parameter types ignored.
        return CACHE.findMethod(clazz, methodName, paramCount);
    }

    /**
     * Finds a method with a specific name and parameter count in a target object.
     */
    public static Method findMethod(Object target, String methodName, int paramCount) {
        return findMethod(target.getClass(), methodName, paramCount);
    }

    /**
     * Creates an instance of <code>baseClass</code>, or of the class named <code>className</code> if it is set.
     */
    public static <T> T newInstance(Class<?> baseClass, String className, Class<?>[] paramTypes,
                                    Object[] params) {
        T result = null;
        try {
            // A non-null className takes precedence over baseClass; the class is loaded and
            // initialized through LangHelper.classLoader.
            Class<?> classToUse = className != null ? getClass(className) : baseClass;
            // getConstructor finds public constructors only; the overloads that pass null
            // parameter types and arguments therefore select the public no-argument constructor.
            Constructor<?> const0 = classToUse.getConstructor(paramTypes);
            result = (T)const0.newInstance(params);
        } catch (Exception ex) {
            // The failure message names baseClass, which is null when the class was given only by
            // name.
            LangHelper.throwRuntime("Failed to create type: " + baseClass, ex);
        }
        return result;
    }

    public static <T> T newInstance(Class<?> baseClass, String className) {
        return (T)newInstance(baseClass, className, null, null);
    }

    public static <T> T newInstance(Class<?> baseClass) {
        return (T)newInstance(baseClass, null, null, null);
    }

    public static <T> T newInstance(String className) {
        return (T)newInstance(null, className, null, null);
    }


    public static <T> Class<T> getClass(String className) {
        try {
            // Loads and initializes the class through the program's class loader; catching
            // Throwable also routes linkage and initializer errors into throwRuntime.
            return (Class<T>)Class.forName(className, true, LangHelper.classLoader);
        } catch (Throwable ex) {
            LangHelper.throwRuntime("Class retrieval failed for name: " + className, ex);
            return null;
        }
    }

    public static <T> Class<T> getClass(Class<T> baseType, String className) {
        try {
            Class<T> type = (Class<T>) Class.forName(className, true, LangHelper.classLoader);
            // The IllegalArgumentException thrown here is caught by the catch below and handed to
            // handleRuntime, like a load failure.
            if (!baseType.isAssignableFrom(type)) {
                throw new IllegalArgumentException(baseType + " is not assignable from " + type);
            }
            return type;
        } catch (Exception ex) {
            LangHelper.handleRuntime(ex);
            return null;
        }
    }

    
    public static <T> T[] createArray(final Class<T> elementClass, int size, boolean initElements) {
        // Builds a real array of elementClass through java.lang.reflect.Array; a negative size
        // raises NegativeArraySizeException.
        T[] array = (T [])java.lang.reflect.Array.newInstance(elementClass, size);
        if (initElements) {
            for (int i = 0; i < size; i++) {
                // Each slot receives a separate instance created through the class's public
                // no-argument constructor.
                java.lang.reflect.Array.set(array, i, newInstance(elementClass));
            }
        }
        return array;
    }
    
    public static <T> T[] createArray(Class<T> elementType, int size) {
        return createArray(elementType, size, false);
    }
    

    /**
     * Formats the failure with the field and a short string of the target object, then rethrows it
     * through throwRuntime with the original cause.
     */
    static void handle(Throwable ex, String message, Field f, Object object) {
        String errorMessage = StringHelper.format("%s, field=%s, target=%s", message, f, StringHelper
                .toShortString(object));
        LangHelper.throwRuntime(errorMessage, ex);
    }


    public static <T> T getFieldValue(Field f, Object o) {
        // Access is enabled only for the read and reset to false in finally, whether or not get
        // succeeds.
        f.setAccessible(true);
        try {
            return (T) f.get(o);
        } catch (Exception ex) {
            LangHelper.throwRuntime(ex, "%s.getFieldValue() failed", ReflectHelper.class.getSimpleName(), f, o);
        } finally {
            f.setAccessible(false);
        }

        return null;
    }

    /**
     * Sets the field named <code>fieldName</code> of object <code>o</code> to <code>value</code>.
     */
    public static void setFieldValue(String fieldName, Object value, Object o) {
        // Locates the field by walking the target's class and its superclasses (see findFiled).
        setFieldValue(findFiled(fieldName, o), value, o);
    }


    /**
     * Sets the field identified by <code>f</code> to object <code>o</code> to <code>value</code>.
     */
    public static void setFieldValue(Field f, Object value, Object o) {
        // Uses the same enable, set and reset pattern as getFieldValue; failures go through handle
        // with the field and target in the message.
        f.setAccessible(true);
        try {
            f.set(o, value);
        } catch (Exception ex) {
            handle(ex, "setFieldValue", f, o);
        } finally {
            f.setAccessible(false);
        }
    }

    /**
     * Failures, including InvocationTargetException from the invoked method, go to handleRuntime;
     * null is returned if that call returns.
     */
    public static <T> T invokeQuiet(Method m, Object o, Object... args) {
        try {
            return (T)m.invoke(o, args);
        } catch (Exception ex) {
            LangHelper.handleRuntime(ex);
        }
        return null;
    }


    public static Object invokeQuiet(Method m, Object o) {
        // A null argument array is accepted by Method.invoke for a method with no parameters.
        return invokeQuiet(m, o, (Object[]) null);
    }

    /**
     * Resolves against the runtime class of o through classGenericTypeCache.
     */
    public static <T> Class<T> getGenericType(Object o) {
        return getGenericType(o.getClass());
    }

    /**
     * Returns the generic type of a <code>field</code>.
     */
    public static <T> Class<T> getGenericType(Field field) {
        // Index 0 is the only index served from fieldGenericTypeCache.
        return getGenericType(field, 0);
    }

    /**
     * Writes both generic type caches into the shared builder from StringHelper.clearSB and prints
     * it to standard output.
     */
    public static void dumpCache() {
        StringBuilder sb = StringHelper.clearSB();
        fieldGenericTypeCache.dump(sb);
        classGenericTypeCache.dump(sb);
        System.out.println(sb);
    }

    /**
     * Returns the generic type of a <code>field</code>.
     */
    public static <T> Class<T> getGenericType(Field field, int index) {
        if (index == 0) {
            return (Class<T>) fieldGenericTypeCache.get(field);
        } else {
            // Indexes other than 0 are recomputed from the field's generic type on every call,
            // without caching.
            return getGenericType(field.getGenericType(), index);
        }
    }

    public static <T> Class<T> getGenericType(Class type) {
        return (Class<T>) classGenericTypeCache.get(type);
    }

    public static <T> Class<T> getGenericType(Class type, Class<?> contextType) {
        return (Class<T>) classGenericTypeCache.get(type);
    }

    /**
     * Returns the generic type of a <code>type</code>.
     */
    public static <T> Class<T> getGenericType(Type type, int index) {
        // Walks from type toward its superclasses until a parameterized type gives a concrete
        // argument at index. For example, given Foo extends Base<Bar>, Foo is a Class, so the loop
        // moves to Base<Bar> and returns Bar at index 0. If the argument is a type variable, as in
        // Foo extends Base<T>, the method returns null.
        Class<T> result = null;
        try {

            do {

                if (type instanceof ParameterizedType) {
                    ParameterizedType pt = ((ParameterizedType)type);
                    Type[] actualTypes = pt.getActualTypeArguments();
                    // An index beyond the argument count gives null here, which ends the search
                    // with a null result.
                    Type actualType = actualTypes.length > index ? actualTypes[index] : null;
                    if (actualType instanceof Class) {
                        result = (Class<T>)actualType;
                    } else if (actualType instanceof ParameterizedType) {
                        // For a nested parameterized argument such as List<String>, the raw class
                        // List is returned.
                        ParameterizedType pt2 = (ParameterizedType)actualType;
                        if (pt2.getRawType() instanceof Class) {
                            result = (Class<T>)pt2.getRawType();
                        }
                    } else {
                        // Type variables, wildcards and other argument kinds end the search; the
                        // check below then returns null.
                        type = null;
                    }

                } else {
                    if (type instanceof Class) {
                        Class baseClass = (Class)type;
                        // Moves to the generic superclass; getGenericSuperclass returns null at
                        // Object, which makes the check below return null.
                        type = getGenericSuperclass(baseClass);
                    } else {
                        type = null;
                    }
                }

                if (type == null) {
                    return null;
                }
            } while (result == null);
        } catch (TypeNotPresentException ex) {
            // When the argument's class cannot be resolved during reflection, the missing name is
            // taken from the ClassNotFoundException cause and loaded again through
            // LangHelper.classLoader.
            String name = ((ClassNotFoundException)ex.getCause()).getMessage();
            try {
                result = (Class<T>)Class.forName(name, true, LangHelper.classLoader);
            } catch (Exception ex1) {
                LangHelper.handleRuntime(ex1);
            }
        }

        // Normal loop exits always carry a result, so this is reached with null only after the
        // reload in the catch block fails to produce a class.
        if (result == null) {
            throw new NullPointerException("Unable to resolve generic type for '" + type + "' at index '" + index
                + "'");
        }

        return result;
    }

    /**
     * Returns the generic type of a <code>type</code>.
     */
    public static <T> Class<T> getGenericType(Type type, Type targetType, int index) {
        // Returns the argument at index of the first parameterized type, found up the superclass
        // chain, whose owner type equals targetType. Otherwise it recurses into the raw class and
        // its superclasses, and yields null when the chain ends.
        Class<T> result = null;

        if (type instanceof ParameterizedType) {
            ParameterizedType pt = ((ParameterizedType)type);
            Type ownerType = pt.getOwnerType();

            Class<T> targetClass = (Class<T>)pt.getRawType();
            if (LangHelper.equals(targetType, ownerType)) {
                // An index beyond the argument count throws ArrayIndexOutOfBoundsException here; a
                // type variable argument makes getClass return null.
                result = getClass(pt.getActualTypeArguments()[index]);
            } else {
                // The raw class is a Class, so this call continues with that class's generic
                // superclass.
                result = getGenericType(targetClass, targetType, index);
            }
        }

        if (type instanceof Class) {
            result = getGenericType(getGenericSuperclass((Class<?>)type), targetType, index);
        }

        return result;
    }

    /**
     * Returns the Class itself, or the raw class of a parameterized type; type variables,
     * wildcards and generic arrays give null.
     */
    public static <T> Class<T> getClass(Type type) {
        Class<T> result = null;

        if (type instanceof Class) {
            result = (Class<T>)type;
        } else if (type instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType)type;
            Type rt = pt.getRawType();
            if (rt instanceof Class) {
                result = (Class<T>)rt;
            }
        }

        return result;
    }

    /**
     * Appends a readable dump of a type chain to sb, creating the builder when sb is null. Each
     * level starts with a separator line; a parameterized type lists its numbered arguments, raw
     * type and owner type, then recurses into the raw class.
     */
    public static StringBuilder getTypeInfo(Type s, StringBuilder sb) {
        if (sb == null) {
            sb = new StringBuilder();
        }

        sb.append("------------------").append(StringHelper.EOL);

        if (s instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType)s;

            sb.append(("ParameterizedType: ")).append(s).append(StringHelper.EOL);
            Type[] actualTypes = pt.getActualTypeArguments();
            for (int i = 0; i < actualTypes.length; i++) {
                Type type = actualTypes[i];
                sb.append(i + 1).append(". ").append(type);
                if (type instanceof TypeVariable) {
                    sb.append(", TypeVariable, genericDeclaration=").append(((TypeVariable)type).getGenericDeclaration());
                }
                sb.append(StringHelper.EOL);
            }

            Type rawType = pt.getRawType(); 
            sb.append("RawType: ").append(rawType).append(StringHelper.EOL);
            Type ownerType = pt.getOwnerType();
            if (ownerType != null) {
                sb.append("OwnerType: ").append(ownerType).append(StringHelper.EOL);
            }
            // The raw class then dumps its interfaces and continues up its superclasses, so one
            // call describes the whole chain.
            getTypeInfo(rawType, sb);
        } else if (s instanceof Class) {
            Class type = (Class)s;
            sb.append("Class: ").append(s).append(StringHelper.EOL);
            writeObjects("Interfaces", type.getInterfaces(), sb);
            writeObjects("GenericInterfaces", type.getGenericInterfaces(), sb);
            Type superclass = getGenericSuperclass(type);
            // The recursion ends when the superclass is null (at Object or for interfaces), where
            // only a final separator line is written.
            getTypeInfo(superclass, sb);
        }
        return sb;
    }


    /**
     * Returns null for Object, and otherwise whatever Class.getGenericSuperclass gives, which is
     * null for interfaces and primitives. Null is the stop signal for the walks above.
     */
    private static Type getGenericSuperclass(Class<?> type) {
        if (type == Object.class) {
            return null;
        }

        return type.getGenericSuperclass();
    }

    /**
     * Writes a heading such as "Interfaces (2)", followed by one 1-numbered line per element.
     */
    private static void writeObjects(String name, Object[] array, StringBuilder sb) {
        int size = array.length;
        sb.append(name).append(" (").append(size).append(")").append(StringHelper.EOL);
        for (int i = 0; i < size; i++) {
            sb.append(i + 1).append(". ").append(array[i]).append(StringHelper.EOL);
        }
    }

    public static StringBuilder getTypeInfo(Type s) {
        return getTypeInfo(s, null);
    }

    /**
     * Checks targetClass first, then each superclass in turn, returning the nearest match;
     * interfaces are not searched.
     */
    public static <A extends Annotation> A findAnnotationInHierarchy(Class<A> annotationType, Class<?> targetClass) {
        A result = getAnnotation(targetClass, annotationType);
        if (result == null && targetClass.getSuperclass() != null) {
            return findAnnotationInHierarchy(annotationType, targetClass.getSuperclass());
        }
        return result;
    }

    public static <T extends Annotation> T findAnnotation(Class<T> annotationType,
                                                          Annotation[] annotations) {
        if (annotations != null) {
            for (Annotation a : annotations) {
                // Compares annotation types by identity and returns the first match; a null array
                // gives null.
                if (a.annotationType() == annotationType) {
                    return (T) a;
                }
            }
        }
        return null;
    }

    public static Field findField(Class<?> clazz, String name) {
        return CACHE.getField(clazz, name);
    }

    public static Field getDeclaredField(Class<?> clazz, String fieldName) {
        return CACHE.getDeclaredField(clazz, fieldName);
    }

    /**
     * Throws NullPointerException when no method matches; otherwise the call goes through
     * invokeQuiet, so invocation failures are passed to handleRuntime.
     */
    public static <T> T invokeMethod(Class<?> type, Object object, String name, Class<?>[] params,
                                     Object[] args) {
        Method m = findMethod(type, name, params);
        if (m == null) {
            throw new NullPointerException(String.format("No such method (%s) for %s", name, type));
        }
        return (T) invokeQuiet(m, object, args);
    }

    public static <T> T invokeMethod(Class<?> type, Object object, String name) {
        return (T) invokeMethod(type, object, name, null, null);
    }

    public static <T> T invokeMethod(Object object, String name) {
        return (T) invokeMethod(object.getClass(), object, name);
    }

    public static <T> T invokeMethod(Class<?> type, String name) {
        // Passes a null object, so it can only succeed for a static method with no parameters.
        return (T) invokeMethod(type, null, name, null, null);
    }


    public static <A extends Annotation> A getAnnotation(AnnotatedElement annotated, Class<A> annotationType) {
        return CACHE.getAnnotation(annotated, annotationType);
    }

    public static Annotation[] getAnnotations(AnnotatedElement annotated) {
        return CACHE.getAnnotations(annotated);
    }

    public static Field[] getDeclaredFields(Class<?> type) {
        return CACHE.getDeclaredFields(type);
    }

    /**
     * Returns a string with the public declared fields of the <code>object</code> as name=value pairs. Pairs are
     * followed by <code>separator</code>.
     */
    public static String fieldsAsProperties(Object object, String separator) {
        // Includes every public field the cache returns for the class, static ones included, since
        // only the public modifier is checked; the separator follows every pair, including the
        // last.
        StringBuilder sb = new StringBuilder();
        for (Field field : getDeclaredFields(object.getClass())) {
            if (Modifier.isPublic(field.getModifiers())) {
                sb.append(field.getName()).append('=');
                sb.append((Object) getFieldValue(field, object));
                if (separator != null) {
                    sb.append(separator);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Stores each public instance field as a string; a null value becomes "null" through
     * String.valueOf.
     */
    public static Properties asProperties(Object object) {
        Properties p = new Properties();
        for (Field field : getFields(object.getClass())) {
            if (isPropertyField(field)) {
                p.put(field.getName(), String.valueOf((Object) getFieldValue(field, object)));
            }
        }

        return p;
    }

    /**
     * Converts target to String.
     */
    public static String toString(Object object) {
        // Uses TO_STRING with depth 0, so only the top-level fields are listed.
        return TO_STRING.call(object);
    }


    /**
     * Returns a string with all the fields of the object.
     */
    public static String toStringAsProperties(Object object) {
        return fieldsAsProperties(object, StringHelper.EOL);
    }


    /**
     * Returns true if the field is used for bean-style properties, false otherwize.
     */
    public static boolean isPropertyField(Field f) {
        // Final fields are not excluded; only public instance fields qualify.
        int modifiers = f.getModifiers();
        return Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers);
    }

    public static boolean isTransientField(Field f) {
        int modifiers = f.getModifiers();
        return Modifier.isTransient(modifiers);
    }

    public static Field[] getFields(Class<?> type) {
        return CACHE.getFields(type);
    }


    /**
     * Sets the given properties to the target object. The keys of the properties should be existing paths targeted
     * object.
     */
    public static void injectProperties(Object target, Properties properties, boolean ignoreNotFound) {
        // Entries are applied in the iteration order of the properties table. A failing key throws
        // after the earlier entries have already been written to the target.
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            String key = entry.getKey().toString();
            String value = entry.getValue().toString();
            // The key is resolved as a property path on the target instance; the text value is
            // converted by the accessor.
            PropertyAccessor accessor = PropertyAccessor.$(target, key);
            if (accessor.canSetProperty()) {
                accessor.setPropertyFromText(target, value);
            } else {
                if (!ignoreNotFound) {
                    throw new IllegalArgumentException(StringHelper.format("Property '%s' not resolved for target %s", key, StringHelper.toShortString(target)));
                }
            }
        }
    }

    public static void injectProperties(Object target, Properties properties) {
        injectProperties(target, properties, false);
    }
    
    /**
     * Sets each property of a target object from the properties parameter. The property names must be existing fields
     * of the target object.
     */
    public static void injectFields(Object target, Properties properties, String prefix) {
        // Only keys matching a public instance field name, with the optional prefix, are read;
        // fields without a matching key keep their current value.
        for (Field f : getFields(target.getClass())) {
            if (isPropertyField(f)) {
                // For example, prefix "db." and field url read the key "db.url".
                String name = prefix == null ? f.getName() : prefix + f.getName();
                if (properties.containsKey(name)) {
                    String value = properties.getProperty(name);
                    Object object = null;
                    // Only fields declared exactly as List get list handling; an ArrayList field
                    // goes through the single-value branch.
                    if (List.class.equals(f.getType())) {
                        // Element type is the field's first generic type argument; each token of
                        // the value is parsed to that type and the field receives a new ArrayList.
                        Class<?> genericType = getGenericType(f);
                        List<Object> list = new ArrayList<Object>();
                        object = list;
                        for (String token : StringHelper.tokens(value)) {
                            list.add(TextParserRegistry.getValue(token, genericType));
                        }
                    } else {
                        // The whole text is parsed to the field's declared type by the registered
                        // text parser.
                        object = TextParserRegistry.getValue(value, f.getType());    
                    }
                    setFieldValue(f, object, target);
                }
            }
        }
    }

    public static void injectFields(Object target, Properties properties) {
        injectFields(target, properties, null);
    }

    /**
     * A kind of main method that invokes a method of <code>type</code> and uses the <code>args</code> as the
     * parameters for the method which are also used to search for the method. All parameters should be strings.
     * <p/>
     * The <code>args</code> parameter contains the method name and the parameters list.
     */
    public static void invokeCli(Class<?> type, String[] args) {
        // For example, args {"run", "a", "b"} looks for a static run(String, String) and calls it
        // with "a" and "b". Empty args fail at args[0] inside the try, so that error also goes to
        // handleRuntime.
        try {
            String methodName = args[0];
            Class<?>[] paramTypes = new Class<?>[args.length - 1];
            Object[] params = new Object[args.length - 1];
            for (int i = 0; i < params.length; i++) {
                paramTypes[i] = String.class;
                params[i] = args[i + 1];
            }

            System.out.println("Invoking method " + methodName + " on type " + type + " with parameters:");
            for (int i = 0; i < params.length; i++) {
                Object object = params[i];
                System.out.println(object);
            }

            Method m = findMethod(type, methodName, paramTypes);

            if (m == null) {
                throw new RuntimeException("Method '" + methodName + "' with " + paramTypes.length
                    + " string parameters not found");
            }

            // The null target means only a static method can be invoked successfully.
            m.invoke(null, params);
        } catch (Exception e) {
            LangHelper.handleRuntime(e);
        }
    }

    /**
     * Also true for interfaces, whose class modifiers include the abstract flag.
     */
    public static boolean isAbstract(Class<?> type) {
        int modifiers = type.getModifiers();
        return Modifier.isAbstract(modifiers);
    }

    public static boolean isInterface(Class<?> normalizeClass) {
        int modifiers = normalizeClass.getModifiers();
        return Modifier.isInterface(modifiers);
    }

    public static boolean isStatic(Method method) {
        return Modifier.isStatic(method.getModifiers());
    }

    public static boolean isStatic(Field field) {
        return Modifier.isStatic(field.getModifiers());
    }

    public static boolean isPublic(Field field) {
        return Modifier.isPublic(field.getModifiers());
    }


    public static boolean reflectEquals(Object o1, Object o2) {

        // Two nulls count as equal, and exactly one null as unequal.
        if (o1 == null && o2 == null) {
            return true;
        }

        if (o1 == null || o2 == null) {
            return false;
        }

        // Requires the exact same runtime class, so for example an ArrayList and a LinkedList with
        // equal elements compare as unequal.
        if (o1.getClass().equals(o2.getClass()) == false) {
            return false;
        }

        // Wrapper types and String compare by value through equals.
        if (o1 instanceof Boolean || o1 instanceof Byte || o1 instanceof Character || o1 instanceof Double
            || o1 instanceof Float || o1 instanceof Integer || o1 instanceof Long || o1 instanceof Short
            || o1 instanceof String) {
            return o1.equals(o2);
        }

        // Lists compare element by element in order, with each pair compared recursively.
        if (o1 instanceof List) {
            List list1 = (List)o1;
            List list2 = (List)o2;
            if (list2.size() != list1.size()) {
                return false;
            }
            for (int i = 0; i < list1.size(); i++) {
                if (reflectEquals(list1.get(i), list2.get(i)) == false) {
                    return false;
                }
            }
            return true;
        }

        // Enums have no public instance fields, so they compare by equals.
        if (o1 instanceof Enum) {
            return o1.equals(o2);
        }

        // Any other object is compared recursively, field by field, over its public instance
        // fields.
        for (Field f : getFields(o1.getClass())) {
            if (isPropertyField(f)) {
                if (reflectEquals(getFieldValue(f, o1), getFieldValue(f, o2)) == false) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Caches, per class, its chain from the class itself up to Object.
     */
    static final ObjectMap<Class<?>, List<Class<?>>> classHierarchyCache = new ObjectMap<Class<?>, List<Class<?>>>();

    public static List<Class<?>> getClassHierarchy(Object object) {
        return getClassHierarchy(object.getClass());
    }

    public static List<Class<?>> getClassHierarchy(Class<?> tt) {
        List<Class<?>> result = classHierarchyCache.get(tt);
        if (result == null) {
            // The list is stored before it is filled, and later calls return this same list
            // instance. For example, ArrayList gives [ArrayList, AbstractList, AbstractCollection,
            // Object], and an interface gives a list holding only itself.
            classHierarchyCache.put(tt, result = new ArrayList<Class<?>>(8));
            Class<?> type = tt;
            do {
                result.add(type);
                type = type.getSuperclass();
            } while (type != null);

        }
        return result;
    }

    /**
     * Comparator which compares fields by name.
     */
    public static final Comparator<Field> FIELD_COMPARATOR_BY_NAME = new Comparator<Field>() {
        // Orders fields by String.compareTo on their names, which is case-sensitive: "Zeta" sorts
        // before "alpha".
        @Override
        public final int compare(Field o1, Field o2) {
            return o1.getName().compareTo(o2.getName());
        }
    };
    /**
     * Creates instances through the class's public no-argument constructor via newInstance.
     */
    public static final Callable.CRP<Object, Class> DEFAULT_FACTORY = new Callable.CRP<Object, Class>() {
        @Override
        public final Object call(Class source) {
            return newInstance(source);
        }
    };

    /**
     * Proxy requires proxyType to be an interface visible from LangHelper.classLoader.
     */
    public static <T> T newProxy(Class<?> proxyType, InvocationHandler h) {
        return (T)Proxy.newProxyInstance(LangHelper.classLoader, new Class<?>[] { proxyType }, h);
    }
    

    public static void setProperty(Object target, String name, String text) {
        // Resolves the name on the target's class, then parses the text to the accessor's property
        // type before setting it.
        PropertyAccessor accessor = PropertyAccessor.$(target.getClass(), name);
        if (!accessor.canSetProperty()) {
            LangHelper.throwRuntime("Property '%s' not resolved for target of type %s", name, target.getClass().getName());
        }
        Object value = TextParserRegistry.getValue(text, accessor.propertyClass);
        accessor.setProperty(target, value);
    }

    public static void setProperty(Object target, String name, Object value) {
        // Sets the value as given, with no text conversion, after the accessor confirms the
        // property can be set.
        PropertyAccessor accessor = PropertyAccessor.$(target.getClass(), name);
        if (!accessor.canSetProperty()) {
            LangHelper.throwRuntime("Property '%s' not resolved for target=%s", name, target);
        }
        accessor.setProperty(target, value);
    }

    /**
     * Returns value of a property path by dynamic resolving each path element.
     * @param target object where the property resides
     * @param path a dot separated path, for example: "user.info.name"
     * @param nullSafe if true, method will return null when the object to resolve a path segment on is null
     * @return property value
     */
    public static <T> T getPropertyValue(Object target, String path, boolean nullSafe) {
        // With nullSafe, a null target at any segment returns null, because this check runs again
        // on each recursive call.
        if (target == null && nullSafe) {
            return null;
        }
        Object value = null;
        // Splits at the first dot. For example, "user.info.name" reads user, then recurses with
        // "info.name" on that value.
        int dot = path.indexOf('.');
        if (dot == -1) {
            PropertyAccessor accessor = PropertyAccessor.$(target, path);
            try {
                value = accessor.getProperty(target);
            } catch (Exception e) {
                LangHelper.throwRuntime(e, "Unresolved property '%s' for type %s", path, target.getClass().getName());
            }
        } else {
            // An intermediate value that is a HolderView is unwrapped through get() before the
            // rest of the path is resolved; failures here are not wrapped with the path message.
            Object nextPath = PropertyAccessor.$(target, path.substring(0, dot)).getProperty(target);
            value = getPropertyValue(nextPath instanceof HolderView ? ((HolderView)nextPath).get() : nextPath, path.substring(dot + 1), nullSafe);
        }
        return (T) value;
    }

    public static <T> T getPropertyValue(Object target, String path) {
        return getPropertyValue(target, path, false);
    }

    /**
     * Intermediate segments are resolved against their current runtime values, not their declared
     * types, and HolderView values are not unwrapped here.
     */
    public static Class<?> getPropertyType(Object target, String path) {
        Class<?> resultClass = null;
        int dot = path.indexOf('.');
        if (dot == -1) {
            PropertyAccessor accessor = PropertyAccessor.$(target, path);
            resultClass = accessor.propertyClass;
        } else {
            Object nextPath = PropertyAccessor.$(target, path.substring(0, dot)).getProperty(target);
            resultClass = getPropertyType(nextPath, path.substring(dot + 1));
        }
        return resultClass;
    }

    public static Class<?> getPropertyGenericType(Object target, String path) {
        Class<?> resultClass = null;
        int dot = path.indexOf('.');
        if (dot == -1) {
            PropertyAccessor accessor = PropertyAccessor.$(target, path);
            // Returns the first generic type argument of the last segment's field, taken from
            // fieldGenericTypeCache.
            resultClass = getGenericType(accessor.field);
        } else {
            Object nextPath = PropertyAccessor.$(target, path.substring(0, dot)).getProperty(target);
            resultClass = getPropertyGenericType(nextPath, path.substring(dot + 1));
        }
        return resultClass;
    }

    /**
     * Get the value stored in the specified field of the instance
     * <code>target</code>. The field can be declared in the class of
     * <code>target</code>, or in any of its superclasses.
     * @param fieldName field name
     * @param target the object on which this method is invoked
     */
    public static <T> T getFieldValue(String fieldName, Object target) {
        // Searches the target's class and its superclasses; when the field is missing, the error
        // names the target's class.
        Field field = findFiled(fieldName, target);
        if (field == null) {
            LangHelper
                    .throwRuntime("Field \"" + fieldName + "\" not found in class " + target.getClass());
        }
        return ReflectHelper.getFieldValue(field, target);
    }


    /**
     * Get the value stored in the specified field of the instance
     * <code>target</code>. The field can be declared in the class of
     * <code>target</code>, or in any of its superclasses.
     * @param fieldName field name
     * @param target the object on which this method is invoked
     * @param defValue value returned if the field is not found
     */
    public static <T> T getFieldValue(String fieldName, Object target, T defValue) {
        // Returns defValue only when no class in the chain declares the field.
        Field field = findFiled(fieldName, target);
        if (field == null) {
            return defValue;
        }
        return ReflectHelper.getFieldValue(field, target);
    }

    /**
     * Finds a {@link Field} of a class or its base class(es).
     */
    private static Field findFiled(String fieldName, Object target) {
        // Checks each class's own declared fields, starting from the runtime class. For example,
        // for a B extends A where A declares x, the search fails on B, then finds x on A. The walk
        // gives up without checking Object.
        Class<?> searchType = target.getClass();
        Field field = null;
        while (field == null) {
            field = getField(searchType, fieldName);
            if (field == null) {
                searchType = searchType.getSuperclass();
                if (searchType == Object.class) {
                    return null;
                }
            }
        }
        return field;
    }

    /**
     * Returns the field named <code>fieldName</code> declared by the class <code>clz</code>, or null if it
     * can't be retrieved.
     * @param clz class to be searched
     * @param fieldName field name to search
     * @return field found, or null
     */
    public static Field getField(Class<?> clz, String fieldName) {
        // Any exception from the declared field lookup turns into a null result.
        try {
            return getDeclaredField(clz, fieldName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns REFLECT_BEAN_FACTORY cast to the caller's generic type, so the produced type is not
     * checked at this point.
     */
    public static <T> Callable.CRP<T, Class<? extends T>> getReflectBeanFactory() {
        return (Callable.CRP) LangHelper.cast(REFLECT_BEAN_FACTORY);
    }

    /**
     * Back the index-0 generic type lookups for fields and classes, and are the two caches printed
     * by dumpCache.
     */
    public static final FieldGenericTypeCache fieldGenericTypeCache = new FieldGenericTypeCache();
    public static final ClassGenericTypeCache classGenericTypeCache = new ClassGenericTypeCache();

    /**
     * Both the read and the write locate the field by name through the class hierarchy of their
     * own object.
     */
    public static void copyField(String fieldName, Object src, Object dest) {
        Object fieldValue = ReflectHelper.getFieldValue(fieldName, src);
        ReflectHelper.setFieldValue(fieldName, fieldValue, dest);
    }

    public static final Callable.CRP<Object, Class> REFLECT_BEAN_FACTORY = new Callable.CRP<Object, Class>() {
        @Override
        public final Object call(Class source) {
            return newInstance(source);
        }

    };

    public static <T> T createLogginProxy(Class<T> proxyClass, final T delegate, final Log log, final LogPriority level) {
        // Log lines are prefixed with the delegate's short string or, with no delegate, the
        // interface's simple name.
        final String prefix = delegate == null ? proxyClass.getSimpleName() : StringHelper.toShortString(delegate);
        return newProxy(proxyClass, new InvocationHandler() {
            @Override
            public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Arguments are logged before the call as "prefix.method(a, b)", using the shared
                // builder from StringHelper.clearSB.
                if (log.isEnabled(level)) {
                    StringBuilder sb = StringHelper.clearSB();
                    if (args != null) {
                        for (Object o : args) {
                            if (sb.length() > 0) {
                                sb.append(", ");
                            }
                            sb.append(StringHelper.toShortString(o));
                        }
                    }
                    log.write(level, "%s.%s(%s)", prefix, method.getName(), sb);
                }
                try {
                    // Without a delegate, every call returns null, so interface methods with
                    // primitive return types fail on the proxy.
                    return delegate == null ? null : method.invoke(delegate, args);
                } catch (InvocationTargetException e) {
                    // Unwrapping makes callers see the delegate's own exception instead of the
                    // reflective wrapper.
                    throw e.getCause();
                }
            }
        });
    }
    
    public static <T> T createLogginProxy(Class<T> proxyClass, final T delegate, final Log log) {
        return createLogginProxy(proxyClass, delegate, log, LogPriority.DEBUG);
    }

    public static <T> T createLogginProxy(Class<T> proxyClass, final Log log) {
        return createLogginProxy(proxyClass, null, log, LogPriority.DEBUG);
    }

    /**
     * Runs each call on the delegate immediately when the executor accepts it; otherwise it hands
     * the call to the executor and returns null at once.
     */
    public static <T> T createExecutionProxy(Class<T> proxyClass, final T delegate,
        final FilteredExecutor executor, final Callable.CP<Throwable> errorHandler) {
        return newProxy(proxyClass, new InvocationHandler() {
            @Override
            public final Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
                if (executor.accept()) {
                    try {
                        return method.invoke(delegate, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                } else {
                    // A deferred call's failure, such as an InvocationTargetException wrapping the
                    // delegate's exception, goes to errorHandler when one is given, and otherwise
                    // to handleRuntime.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                method.invoke(delegate, args);
                            } catch (Exception e) {
                                if (errorHandler != null) {
                                    errorHandler.call(e);
                                } else {
                                    LangHelper.handleRuntime(e);
                                }
                            }
                        }
                    });
                    // Callers of a deferred call always get null, so only methods returning void
                    // or an object type can take this path without failing on the proxy.
                    return null;
                }
            }
        });
    }

}
