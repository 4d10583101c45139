/*
 * Resolves a property path such as "a.b" against a class into reflective handles (field, getter,
 * setter), then reads, writes or parses text into that property on object instances. The static $
 * factory builds each accessor once per class and path, calls resolve, and caches the result; when
 * nothing could be resolved it stores the shared VOID instance instead. A dotted path is resolved
 * token by token into a chain of single-name accessors, and each token uses the previous token's
 * property class as its context. Reads walk the whole chain, while writes walk all but the last
 * token and then use this accessor's own setter or field on the owner object. Text values go
 * through TextParserRegistry, and List properties are split into tokens and parsed by their
 * field's generic element type.
 */
package lorvario.util.reflect;

import com.badlogic.gdx.utils.IntMap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.text.TextParserRegistry;

public class PropertyAccessor extends AbstractEntity {

    static final String GET_PREFIX = "get";
    static final String IS_PREFIX = "is";
    static final char PROPERTY_SEPARATOR = '.';

    static final String SET_PREFIX = "set";
    public static final PropertyAccessor VOID = new PropertyAccessor();

    /**
     * Shared across all classes and keyed by the int that StringHelper.hash builds from ':', the
     * class name and the path. Failed resolutions are stored as VOID so the reflective search is
     * not run again.
     */
    public static final IntMap<PropertyAccessor> cache = new IntMap<PropertyAccessor>();

    public Class<?> contextClass;

    public transient Field field;

    public transient Method getter;

    /**
     * Set only for dotted paths: it holds one accessor per token, and the last is the accessor for
     * the final name itself. Null means a simple name.
     */
    public transient PropertyAccessor[] intermediates;

    public String path;

    /**
     * Type of the value this path yields, taken from the getter, else the setter, else the field.
     * It stays null when none resolved, and a null here makes any dotted path through this token
     * fail.
     */
    public Class<?> propertyClass;

    public String propertyName;

    /**
     * Path pointer is empty, meaning pointer to context not the property
     */
    public boolean selfPointer;

    public transient Method setter;

    /**
     * Callers get VOID rather than null on failure, so they should test isVoid or canGetProperty
     * before using the result. The tokens of a dotted path are resolved through this same method,
     * so each is cached as its own entry too.
     */
    public static PropertyAccessor $(Class<?> contextClass, String path) {
        final int hash = StringHelper.hash(':', contextClass.getName(), path);
        PropertyAccessor accessor = cache.get(hash);
        if (accessor == null) {
            accessor = new PropertyAccessor();
            accessor.contextClass = contextClass;
            accessor.path = path;
            if (!accessor.resolve()) {
                // set to VOID to not repeat failed property search
                accessor = VOID;
            }
            cache.put(hash, accessor);
        }
        return accessor;
    }

    public static PropertyAccessor $(Object context, String path) {
        return $(context.getClass(), path);
    }

    boolean resolve() {
        // Example: "owner.name" on Pet gives intermediates [$(Pet,"owner"), $(Owner,"name")] when
        // owner's property class is Owner, and propertyName becomes "name". Any token that does
        // not resolve makes resolve return false at once.
        if (path.indexOf(PROPERTY_SEPARATOR) != -1) {
            final List<String> prTokens = StringHelper.split(path, PROPERTY_SEPARATOR, null);

            final int len = prTokens.size();
            this.intermediates = new PropertyAccessor[len];
            Class<?> propertyClass = contextClass;
            for (int i = 0; i < len; i++) {
                final PropertyAccessor propertyAccessor = $(propertyClass, prTokens.get(i));
                propertyClass = propertyAccessor.propertyClass;
                if (propertyClass == null) {
                    return false;
                }
                intermediates[i] = propertyAccessor;
            }
            this.propertyName = prTokens.get(len - 1);
        } else {
            this.propertyName = path;
        }

        // An empty name points at the context itself, so the accessor can read the context but has
        // no field or setter.
        if (StringHelper.isEmpty(propertyName)) {
            this.propertyClass = contextClass;
            this.selfPointer = true;
        } else {

            // For a dotted path the lookups below run on the class that holds the last token,
            // which the last intermediate recorded as its context class.
            final Class<?> contextClass = getFinalContextClass();

            final StringBuilder b = StringHelper.clearSB();
            // The field is looked up first with findField and, if that finds nothing, with
            // getDeclaredField.
            this.field = ReflectHelper.findField(contextClass, propertyName);

            if (this.field == null) {
                this.field = ReflectHelper.getDeclaredField(contextClass, propertyName);
            }
            final String getterName = getMethodName(b, GET_PREFIX, propertyName);

            // Getter search order: the no-argument get-method on the class, then on its direct
            // superclass, then the is-method on the class.
            this.getter = ReflectHelper.findMethod(contextClass, getterName, new Class[0]);
            if (this.getter == null) {
                // search in the superclass
                final Class<?> superClass = contextClass.getSuperclass();
                if (superClass != null) {
                    this.getter = ReflectHelper.findMethod(superClass, getterName, new Class[0]);
                }
            }

            if (this.getter == null) {
                this.getter = ReflectHelper.findMethod(contextClass, getMethodName(b, IS_PREFIX, propertyName), new Class[0]);
            }
            // The setter is looked up by the name set<Name> together with a parameter count of
            // one.
            this.setter = ReflectHelper.findMethod(contextClass, getMethodName(b, SET_PREFIX, propertyName), 1);

            if (this.field != null) {
                // Invalidate methods if signature does not match field type
                if (this.getter != null && !this.field.getType().isAssignableFrom(this.getter.getReturnType())) {
                    this.getter = null;
                }

                if (this.setter != null && !this.field.getType().isAssignableFrom(this.setter.getParameterTypes()[0])) {
                    this.setter = null;
                }
            }

            if (this.getter != null) {
                propertyClass = this.getter.getReturnType();
            } else if (this.setter != null) {
                propertyClass = this.setter.getParameterTypes()[0];
            } else if (this.field != null) {
                propertyClass = this.field.getType();
            }
        }

        // Resolution succeeds when at least one direction works, so a read-only or write-only
        // property is still cached as a valid accessor.
        return canGetProperty() || canSetProperty();
    }

    /**
     * Builds the prefix plus the name with its first letter upper-cased, e.g. ("get", "name")
     * gives "getName". The builder is cleared first because resolve passes the same one to every
     * lookup, and the name must be non-empty.
     */
    String getMethodName(StringBuilder b, String prefix, String propertyName) {
        b.setLength(0);
        b.append(prefix).append(Character.toUpperCase(propertyName.charAt(0)));
        b.append(propertyName, 1, propertyName.length());
        return b.toString();
    }


    Class<?> getFinalContextClass() {
        // For "a.b" this is the class the "b" accessor was resolved on, that is, the property
        // class of "a".
        return isCompound() ? LangHelper.getLastElement(intermediates).contextClass : contextClass;
    }

    public boolean isCompound() {
        return intermediates != null;
    }

    @SuppressWarnings("unchecked")
    public <T> T getProperty(Object context, boolean nullSafe) {
        if (selfPointer) {
            return (T) context;
        }
        Object value = null;

        // A dotted path reads each accessor in turn, and each result becomes the context for the
        // next one. A null midway either returns null (nullSafe) or throws, naming the accessor
        // that produced the null.
        if (isCompound()) {
            value = context;
            final int len = intermediates.length;
            for (int i = 0; i < len; i++) {
                if (value == null) {
                    if (!nullSafe) {
                        final PropertyAccessor prev = intermediates[i - 1];
                        throw new NullPointerException(String.format("Property value is null for %s:%s", prev.contextClass, prev.path));
                    } else {
                        return null;
                    }
                }
                value = intermediates[i].getProperty(value);
            }
        } else {
            // The getter is preferred over the field, and any reflective exception is passed to
            // LangHelper.handleRuntime.
            try {
                if (getter != null) {
                    value = getter.invoke(context);
                } else if (field != null) {
                    value = ReflectHelper.getFieldValue(field, context);
                } else {
                    LangHelper.throwRuntime("Unable to resolve property getter: " + this);
                }
            } catch (Exception e) {
                LangHelper.handleRuntime(e);
            }
        }
        return (T) value;
    }

    public <T> T getProperty(Object context) {
        return getProperty(context, false);
    }


    public <T> T getPropertyNullSafe(Object context) {
        return getProperty(context, true);
    }


    public void setProperty(Object context, Object value) {
        // For a dotted path, only the owner object is fetched, by reading every token but the
        // last. This accessor's own setter or field, which resolve found on that owner's class,
        // then takes the value.
        if (isCompound()) {
            final int len = intermediates.length;
            Object v = context;
            for (int i = 0; i < len - 1; i++) {
                final PropertyAccessor property = intermediates[i];
                v = property.getProperty(v);
                if (v == null) {
                    throw new NullPointerException(
                            String.format(
                                    "Null for property named '%s' in a path '%s' for target '%s'",
                                    property.propertyName,
                                    this.path,
                                    context));
                }
            }
            context = v;
        }
        try {
            if (setter != null) {
                setter.invoke(context, value);
            } else if (field != null) {
                // A null value for a primitive field is skipped and leaves the field unchanged,
                // instead of causing a failure.
                if (value != null || !field.getType().isPrimitive()) {
                    ReflectHelper.setFieldValue(field, value, context);
                }
            } else {
                LangHelper.throwRuntime("Unable to resolve property setter: " + this);
            }
        } catch (Exception e) {
            // Any failure is rethrown with the target, value, value class, field and setter
            // listed, so the bad input can be traced.
            LangHelper.throwRuntime(
                    "Failed to set property:" + "\r\n" +
                    "target=" + StringHelper.toShortString(context) + "\r\n" +
                    "value=" + StringHelper.toShortString(value) + "\r\n" +
                    "valueClass=" + (value == null ? null : value.getClass()) + "\r\n" +
                    "field=" + field + "\r\n" +
                    "setter=" + setter,
                    e);
        }
    }

    public boolean canSetProperty() {
        return setter != null || field != null;
    }

    public boolean canGetProperty() {
        return selfPointer || this.getter != null || this.field != null;
    }

    /**
     * Adds an accessor for each field of clazz that ReflectHelper.isPropertyField accepts. A null
     * list starts a new ArrayList; otherwise the results are appended to the given list.
     */
    public static List<PropertyAccessor> getPublicFields(Class<?> clazz, List<PropertyAccessor> list) {
        if (list == null) {
            list = new ArrayList<PropertyAccessor>();
        }
        for (Field f : ReflectHelper.getFields(clazz)) {
            if (ReflectHelper.isPropertyField(f)) {
                list.add($(clazz, f.getName()));
            }
        }
        return list;
    }

    public static List<PropertyAccessor> getGetters(Class<?> clazz, List<PropertyAccessor> list) {
        if (list == null) {
            list = new ArrayList<PropertyAccessor>();
        }
        for (Method m : clazz.getMethods()) {
            final int mod = m.getModifiers();
            final Class<?>[] parameterTypes = m.getParameterTypes();
            final String methodName = m.getName();
            // Only public, non-static, no-argument methods count. Names starting with "get" are
            // checked before "is", so a get-method is never read as an is-method.
            if (Modifier.isPublic(mod) && !Modifier.isStatic(mod) && LangHelper.isEmpty(parameterTypes)) {
                final boolean getprop = methodName.startsWith(PropertyAccessor.GET_PREFIX);
                final boolean isprop = getprop ? false : methodName.startsWith(PropertyAccessor.IS_PREFIX);
                if (getprop || isprop) {
                    // The prefix is cut off without lower-casing, e.g. getName gives the property
                    // "Name", which getMethodName turns back into getName. The result of $ is
                    // added even when it is VOID.
                    list.add($(clazz, methodName.substring(getprop ? 3 : 2)));
                }
            }
        }
        return list;
    }

    public Object parseTextValue(String text) {
        final Class<?> type = this.propertyClass;
        // Throws if the path never resolved a type; otherwise the text is handed to
        // TextParserRegistry for that type.
        if (type == null) {
            throw new NullPointerException(String.format("Unresolved property '%s' for type %s", path, contextClass));
        }

        Object value;
        // use reflection to determine generic type
        if (List.class.equals(type)) {
            final Class<?> elementType = ReflectHelper.getGenericType(field);

            final ArrayList<Object> list = new ArrayList<Object>();
            value = list;
            for (String t : StringHelper.tokens(text)) {
                list.add(TextParserRegistry.getValue(t, elementType));
            }
        } else {
            value = TextParserRegistry.getValue(text, type);
        }
        return value;
    }

    public void setPropertyFromText(Object context, String text) {
        setProperty(context, parseTextValue(text));
    }

    /**
     * VOID is a single shared instance, so comparing by identity is enough.
     */
    public boolean isVoid() {
        return this == PropertyAccessor.VOID;
    }

}
