/*
 * Caches reflective lookups per class, so repeated field, method and annotation searches avoid
 * asking the JVM again. Each class gets a lazily created ClassContentStorage whose field arrays,
 * public method array and sorted list of method signatures are filled on first need. Lookups by
 * exact parameter types check the cached public methods first, then that signature list, then
 * Class.getMethod, and finally record the signature. Annotations are held in two maps, one for
 * getAnnotations and one for getDeclaredAnnotations, with Field keys wrapped so that equal fields
 * share an entry. One key object is reused for every signature search.
 */
package lorvario.util.reflect;

import com.badlogic.gdx.utils.ObjectMap;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;

import lorvario.util.lang.LangHelper;

final class ReflectCache {
    private final static Field[] EMPTY_FIELDS = new Field[0];
    private final static Method[] EMPTY_METHODS = new Method[0];
    private final static Annotation[] EMPTY_ANNOTATIONS = new Annotation[0];
    /**
     * Keyed by the element itself, or by a FieldWrapper for fields. Values are copies, or the
     * shared empty array when an element has none, so a stored entry is never null.
     */
    private final ObjectMap<AnnotatedElement, Annotation[]> annotationCache = new ObjectMap<>();
    private final ObjectMap<AnnotatedElement, Annotation[]> declaredAnnotationCache = new ObjectMap<>();
    /**
     * Holds one storage for each class ever queried; the shown code only adds entries and never
     * removes them.
     */
    private ObjectMap<Class<?>, ClassContentStorage> cache = new ObjectMap<>();
    /**
     * Reused probe for findMissingMethod. It is overwritten on every lookup, so a binary search
     * needs no new object.
     */
    private MissingMethod key = new MissingMethod();

    /**
     * Returns the public fields, including inherited public ones, as Class.getFields reports them,
     * cached after the first call.
     */
    public final Field[] getFields(Class<?> clazz) {
        return initFieldCacheIfNecessary(clazz, false);
    }

    public final Field getField(Class<?> clazz, String name) {
        final Field[] fields = initFieldCacheIfNecessary(clazz, false);
        if (fields != null) {
            return findFieldByName(fields, name);
        }
        return null;
    }

    private Field findFieldByName(Field[] fields, String name) {
        for (int i = 0; i < fields.length; i++) {
            if (name.equals(fields[i].getName())) {
                return fields[i];
            }
        }
        return null;
    }

    private <A> Annotation findAnnotationByType(Annotation[] annotations, Class<A> type) {
        for (int i = 0; i < annotations.length; i++) {
            if (type.equals(annotations[i].annotationType())) {
                return annotations[i];
            }
        }
        return null;
    }

    /**
     * Returns every field declared directly on clazz, of any visibility, but not inherited ones.
     */
    public final Field[] getDeclaredFields(Class<?> clazz) {
        return initFieldCacheIfNecessary(clazz, true);
    }

    public final Field getDeclaredField(Class<?> clazz, String name) {
        final Field[] fields = initFieldCacheIfNecessary(clazz, true);
        if (fields != null) {
            return findFieldByName(fields, name);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public final Annotation[] getAnnotations(AnnotatedElement element) {
        element = checkElement(element);
        final ObjectMap<AnnotatedElement, Annotation[]> cache = initAnnotationCacheIfNecessary(element, false);
        return cache.get(element);
    }

    public final <A extends Annotation> A getAnnotation(AnnotatedElement element, Class<A> annotationClass) {
        element = checkElement(element);
        // Returns the first cached annotation whose type equals annotationClass exactly, or null
        // if none matches.
        return (A) findAnnotationByType(initAnnotationCacheIfNecessary(element, false).get(element), annotationClass);
    }

    /**
     * Field keys are wrapped so that lookups match on declaring class, name and type; other
     * elements are used as they are.
     */
    private AnnotatedElement checkElement(AnnotatedElement element) {
        if (element instanceof Field) {
            return new FieldWrapper((Field) element);
        }

        return element;
    }

    public final Annotation[] getDeclaredAnnotations(AnnotatedElement element) {
        element = checkElement(element);
        return initAnnotationCacheIfNecessary(element, true).get(element);
    }

    private ObjectMap<AnnotatedElement, Annotation[]> initAnnotationCacheIfNecessary(AnnotatedElement element, boolean declared) {
        final ObjectMap<AnnotatedElement, Annotation[]> cache = declared ? declaredAnnotationCache : annotationCache;
        // Fills the entry once per element. Since a stored entry is never null, an element with no
        // annotations is not queried again.
        if (cache.get(element) == null) {
            cache.put(element, cloneAnnotations(declared ? element.getDeclaredAnnotations() : element.getAnnotations()));
        }
        return cache;
    }

    /**
     * The declared flag selects which storage slot is read and filled; both slots start as null,
     * meaning not loaded yet.
     */
    private Field[] initFieldCacheIfNecessary(Class<?> clazz, boolean declared) {
        final ClassContentStorage classContentStorage = initClassContentStorageIfNeeded(clazz);
        Field[] fields = (declared ? classContentStorage.declaredFields : classContentStorage.fields);
        if (fields == null) {
            if (declared) {
                fields = cloneFields(clazz.getDeclaredFields());
                classContentStorage.declaredFields = fields;
            } else {
                fields = cloneFields(clazz.getFields());
                classContentStorage.fields = fields;
            }
        }
        return fields;
    }

    private static boolean shuffle(Field[] fields) {
        final Random random = LangHelper.random();
        final int len = fields.length;
        for (int i = 0; i < len; i++) {
            final int index = random.nextInt(len);
            if (i != index) {
                final Field temp = fields[i];
                fields[i] = fields[index];
                fields[index] = temp;
            }
        }
        return true;
    }

    private ClassContentStorage initClassContentStorageIfNeeded(Class<?> clazz) {
        ClassContentStorage classContentStorage = cache.get(clazz);
        if (classContentStorage == null) {
            classContentStorage = new ClassContentStorage();
            cache.put(clazz, classContentStorage);
        }
        return classContentStorage;
    }

    /**
     * STEP 1 compares parameter types by identity against the cached public methods, so a
     * subtype's class does not match. STEP 3 also finds public methods only.
     */
    public final Method findMethod(Class<?> clazz, String name, Class<?>... params) {
        final ClassContentStorage classContentStorage = initClassContentStorageIfNeeded(clazz);
        // STEP 1: look at found methods in cache
        Method method = findMethod(clazz, classContentStorage, name, params);
        if (method != null) {
            return method;
        }

        // STEP 2: look at in missing method cache
        if (findMissingMethod(classContentStorage, name, params) != null) {
            return null;
        }

        // STEP 3: look at real class
        try {
            method = clazz.getMethod(name, params);
        } catch (NoSuchMethodException e) {
            // ignore
        }

        // STEP 4: put into missing cache
        putMissingMethodToCache(classContentStorage, name, params);
        return method;
    }

    /**
     * Single-parameter variant that builds its stored signature from one class instead of a
     * varargs array.
     */
    public final Method findMethod(Class<?> clazz, String name, Class<?> param) {
        final ClassContentStorage classContentStorage = initClassContentStorageIfNeeded(clazz);
        // STEP 1: look at found methods in cache
        Method method = findMethod(clazz, classContentStorage, name, param);
        if (method != null) {
            return method;
        }

        // STEP 2: look at in missing method cache
        if (findMissingMethod(classContentStorage, name, param) != null) {
            return null;
        }

        // STEP 3: look at real class
        try {
            method = clazz.getMethod(name, param);
        } catch (NoSuchMethodException e) {
            // ignore
        }

        // STEP 4: put into missing cache
        putToCache(classContentStorage, name, param);
        return method;
    }

    private Method findMethod(Class<?> clazz, ClassContentStorage classContentStorage, String name, Class<?>... params) {
        initMethodsIfNeeded(classContentStorage, clazz);

        if (classContentStorage.methods != null) {
            // A null params array counts as zero parameters.
            final int paramsLen = params == null ? 0 : params.length;
            for (int i = 0; i < classContentStorage.methods.length; i++) {
                final Method method = classContentStorage.methods[i];
                if (method.getName().equals(name)) {
                    final Class<?>[] parameterTypes = method.getParameterTypes();
                    if (parameterTypes.length == paramsLen) {
                        boolean allParamsEqual = true;

                        for (int j = 0; j < paramsLen; ++j) {
                            if (parameterTypes[j] != params[j]) {
                                allParamsEqual = false;
                                break;
                            }
                        }

                        if (allParamsEqual) {
                            return method;
                        }
                    }
                }
            }
        }
        return null;
    }

    private void initMethodsIfNeeded(ClassContentStorage classContentStorage, Class<?> clazz) {
        if (classContentStorage.methods == null) {
            classContentStorage.methods = clazz.getMethods();
            if (classContentStorage.methods == null) {
                classContentStorage.methods = EMPTY_METHODS;
            }
        }
    }

    /**
     * Searches only the first missingMethodsLength slots. Binary search needs that range sorted by
     * MissingMethod.compareTo, and every insert re-sorts it.
     */
    private MissingMethod findMissingMethod(ClassContentStorage storage, String name, Class<?>... params) {
        if (storage.missingMethods != null) {
            key.methodName = name;
            key.params = params;
            final int index = Arrays.binarySearch(storage.missingMethods, 0, storage.missingMethodsLength, key);

            if (index >= 0) {
                return storage.missingMethods[index];
            }
        }
        return null;
    }

    /**
     * Reuses the first empty slot if there is one. Filled slots always run contiguously from index
     * 0, so that slot is index missingMethodsLength.
     */
    private void putMissingMethodToCache(ClassContentStorage storage, String name, Class<?>[] params) {
        if (storage.missingMethods != null) {
            for (int i = 0; i < storage.missingMethods.length; i++) {
                if (storage.missingMethods[i] == null) {
                    final MissingMethod method = new MissingMethod(name, params);
                    storage.missingMethods[i] = method;
                    storage.missingMethodsLength++;
                    Arrays.sort(storage.missingMethods, 0, storage.missingMethodsLength);
                    return;
                }
            }
        }
        // With no free slot, the array grows to the current count plus five. For example, five
        // full entries become a ten-slot array, with the new entry at index 5 and a length of 6;
        // the very first entry gets a five-slot array.
        final MissingMethod[] array = new MissingMethod[storage.missingMethodsLength + 5];
        if (storage.missingMethods != null) {
            System.arraycopy(storage.missingMethods, 0, array, 0, storage.missingMethodsLength);
        }
        final MissingMethod method = new MissingMethod(name, params);
        array[storage.missingMethodsLength++] = method;
        storage.missingMethods = array;
        Arrays.sort(storage.missingMethods, 0, storage.missingMethodsLength);
    }

    /**
     * Follows the same slot reuse, growth and sorting rules as putMissingMethodToCache, but builds
     * the entry from one parameter class.
     */
    private void putToCache(ClassContentStorage storage, String name, Class<?> param) {
        if (storage.missingMethods != null) {
            for (int i = 0; i < storage.missingMethods.length; i++) {
                if (storage.missingMethods[i] == null) {
                    final MissingMethod method = new MissingMethod(name, param);
                    storage.missingMethods[i] = method;
                    storage.missingMethodsLength++;
                    Arrays.sort(storage.missingMethods, 0, storage.missingMethodsLength);
                    return;
                }
            }
        }

        final MissingMethod[] array = new MissingMethod[storage.missingMethodsLength + 5];
        if (storage.missingMethods != null) {
            System.arraycopy(storage.missingMethods, 0, array, 0, storage.missingMethodsLength);
        }
        final MissingMethod method = new MissingMethod(name, param);
        array[storage.missingMethodsLength++] = method;
        storage.missingMethods = array;
        // only the filled part is sorted, the tail holds empty slots
        Arrays.sort(storage.missingMethods, 0, storage.missingMethodsLength);
    }


    /**
     * Returns the first public method with that name and, when paramsCount is zero or more,
     * exactly that many parameters. A negative count matches any number of parameters, and with
     * several overloads the pick follows the order of getMethods.
     */
    public final Method findMethod(Class<?> clazz, String name, int paramsCount) {
        final ClassContentStorage classContentStorage = initClassContentStorageIfNeeded(clazz);

        initMethodsIfNeeded(classContentStorage, clazz);

        for (Method method : classContentStorage.methods) {
            final boolean checkParamsCount = paramsCount >= 0;
            if (!checkParamsCount || method.getParameterTypes().length == paramsCount) {
                if (method.getName().equals(name)) {
                    return method;
                }
            }
        }
        return null;
    }

    /**
     * Copies the array so the cached one is separate from the one passed in; null or empty input
     * maps to the shared empty array.
     */
    private Field[] cloneFields(Field[] fields) {
        if (fields == null || fields.length <= 0) {
            return EMPTY_FIELDS;
        }
        final Field[] tmp = new Field[fields.length];
        System.arraycopy(fields, 0, tmp, 0, fields.length);
        return tmp;
    }

    private Annotation[] cloneAnnotations(Annotation[] annotations) {
        if (annotations == null || annotations.length <= 0) {
            return EMPTY_ANNOTATIONS;
        }
        final Annotation[] tmp = new Annotation[annotations.length];
        System.arraycopy(annotations, 0, tmp, 0, annotations.length);
        return tmp;
    }

    /**
     * Forwards every AnnotatedElement call and hashCode to the wrapped element, and leaves equals
     * to subclasses so they decide which keys count as the same.
     */
    private abstract static class AnnotatedElementWrapper<T extends AnnotatedElement> implements AnnotatedElement {
        protected T annotated;

        public AnnotatedElementWrapper(T annotated) {
            this.annotated = annotated;
        }

        public T getAnnotated() {
            return annotated;
        }

        public void setAnnotated(T annotated) {
            this.annotated = annotated;
        }

        @Override
        public abstract boolean equals(Object o);

        @Override
        public int hashCode() {
            return annotated.hashCode();
        }

        public String toString() {
            return annotated.toString();
        }

        public boolean isAnnotationPresent(Class<? extends Annotation> annotationClass) {
            return annotated.isAnnotationPresent(annotationClass);
        }

        @SuppressWarnings("unchecked")
        public <A extends Annotation> A getAnnotation(Class<A> a) {
            return annotated.getAnnotation(a);
        }

        public Annotation[] getAnnotations() {
            return annotated.getAnnotations();
        }

        public Annotation[] getDeclaredAnnotations() {
            return annotated.getDeclaredAnnotations();
        }
    }

    /**
     * Null in any array slot means not loaded yet; missingMethodsLength counts the filled, sorted
     * prefix of missingMethods.
     */
    private static class ClassContentStorage {
        private Field[] declaredFields;
        private Field[] fields;
        private Method[] methods;
        private MissingMethod[] missingMethods;
        private int missingMethodsLength;
    }

    private static class FieldWrapper extends AnnotatedElementWrapper<Field> {

        public FieldWrapper(Field field) {
            super(field);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof FieldWrapper) {
                final Field field = ((FieldWrapper) obj).annotated;

                // Two wrappers are equal when they hold the same Field, or fields with equal
                // declaring class, name and type, so separately obtained Field objects for one
                // field share a cache entry.
                return annotated == field ||
                        annotated.getDeclaringClass().equals(field.getDeclaringClass()) &&
                                annotated.getName().equals(field.getName()) &&
                                annotated.getType().equals(field.getType());
            }
            return false;
        }
    }

    /**
     * A method name and parameter list stored in a class's sorted signature list, ordered so it
     * can be binary searched.
     */
    private static class MissingMethod implements Comparable<MissingMethod> {
        private String methodName;
        private Class<?>[] params;

        private MissingMethod() {
        }

        /**
         * Copies the array so later changes to the caller's params cannot alter or reorder a
         * stored entry.
         */
        private MissingMethod(String methodName, Class<?>[] params) {
            this.methodName = methodName;
            if (params != null) {
                this.params = Arrays.copyOf(params, params.length);
            }
        }

        private MissingMethod(String methodName, Class<?> param) {
            this.methodName = methodName;
            if (param != null) {
                this.params = new Class[1];
                this.params[0] = param;
            }
        }

        public boolean equals(Object o) {
            if (!(o instanceof MissingMethod)) return false;
            final MissingMethod missingMethod = (MissingMethod) o;
            return equals(missingMethod.methodName, missingMethod.params);
        }

        /**
         * A null parameter list and an empty one are treated as equal; otherwise the lengths and
         * each class must match.
         */
        private boolean equals(String name, Class<?>[] params) {
            if (!methodName.equals(name)) {
                return false;
            }
            if (this.params != null && this.params.length != 0) {
                if (this.params.length != params.length) {
                    return false;
                }

                for (int i = 0; i < this.params.length; i++) {
                    if (!this.params[i].equals(params[i])) {
                        return false;
                    }
                }
            } else if (params != null && params.length != 0) {
                return false;
            }

            return true;
        }

        @Override
        public int compareTo(MissingMethod another) {
            // Orders by name, then puts a null params list after any non-null one, then by length,
            // then by each class's hashCode. Example: with the same name, [String] compared to
            // null gives -1, so the entry with null params sorts later.
            int result = methodName.compareTo(another.methodName);
            if (result != 0) {
                return result;
            }

            if (params == null) {
                if (another.params == null) {
                    return 0;
                }
                return 1;
            }

            if (another.params == null) {
                return -1;
            }

            if ((result = params.length - another.params.length) != 0) {
                return result;
            }

            for (int i = 0; i < params.length; i++) {
                final int hashCodeDiff = params[i].hashCode() - another.params[i].hashCode();
                if (hashCodeDiff != 0) {
                    return hashCodeDiff;
                }
            }

            return 0;
        }
    }
}
