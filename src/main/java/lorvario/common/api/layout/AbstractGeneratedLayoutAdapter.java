/*
 * Lets subclasses handle component lookup and injection by integer class id and hashed property
 * name instead of reflection. register maps bean classes to ids; both LayoutAdapter methods
 * resolve the bean's id, return false or null for unregistered classes, and otherwise delegate to
 * getComponent/setComponent with name.hashCode().
 */
package lorvario.common.api.layout;

import lorvario.util.lang.GenericBean;
import lorvario.util.lang.map.ClassMap;

public abstract class AbstractGeneratedLayoutAdapter extends GenericBean implements LayoutAdapter {
    public static final short VOID_ID = 0;


    final ClassMap classIdMap = new ClassMap();

    protected void register(Class<?> cls, int id) {
        // Zero is the "not found" result of findId, so registering it would make a class look
        // unregistered.
        validate(id != VOID_ID);
        classIdMap.register(cls, id);
    }

    @Override
    final public boolean injectComponent(AbstractLayoutFactory factory,
            Object bean, String name, Object component) {

        int id = classIdMap.findId(bean, VOID_ID);
        if (id == VOID_ID)
            return false;

        // Names whose hashCode values collide reach the subclass as the same ref.
        setComponent(bean, id, name.hashCode(), component);
        return true;
    }

    @Override
    final public Object getComponentByRef(AbstractLayoutFactory factory, Object bean, String ref,
            boolean virtual) {
        int id = classIdMap.findId(bean, VOID_ID);
        if (id == VOID_ID)
            return null;

        return getComponent(bean, id, ref.hashCode());
    }

    protected abstract Object getComponent(Object bean, int id, int ref);

    protected abstract void setComponent(Object bean, int id, int ref, Object component);


}
