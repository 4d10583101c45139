/*
 * Keeps one monitor per registered object and a queue of change records that monitors push and
 * HTTP clients poll. Monitors call modified, which queues a record and wakes any thread blocked in
 * listModified. All queue access synchronizes on the modified array.
 */
package lorvario.common.gdx.util.debug.data;

import com.badlogic.gdx.utils.Array;

import java.util.Map;

import lorvario.util.lang.GenericBean;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.tree.Tree;

public class MonManager extends GenericBean {

    final Map<Object, AbstractMon> mons = LangHelper.createMap();
    final Array<AbstractMod> modified = LangHelper.array();

    public void register(Holder holder, String id) {
        createMon(HolderMon.class, holder, id);
    }

    <T, M extends AbstractMon<T>> M createMon(Class<M> monClass, T s, String id) {
        // Each object may be registered once; the key is the monitored object itself.
        validate(!mons.containsKey(s));
        M bean = context.getBean(monClass);
        bean.manager = this;
        // Without an id, the monitor's hash code is used as text.
        bean.id = id == null ? bean.hashCode() + "" : id;
        bean.bind(s);
        mons.put(s, bean);
        return bean;
    }

    public void unregister(Object obj) {
        AbstractMon m = mons.remove(obj);
        validate(m != null);
        m.unbind();
        synchronized (modified) {

        }
    }

    void modified(AbstractMod mod) {
        synchronized (modified) {
            // A record already queued is not added twice, and waiters wake only when something was
            // added.
            boolean added = LangHelper.addIfMissing(mod, modified);
            if (added) {
                modified.notifyAll();
            }
        }
    }

    public void clearModified() {
        synchronized (modified) {
            modified.clear();
            modified.notifyAll();
        }
    }

    public void listModified(Array<AbstractMod> list, Long timeout) {
        synchronized (modified) {
            list.clear();
            // Blocks only when the queue is empty and the timeout is non-null and non-negative.
            // Otherwise it returns at once, possibly with an empty list.
            if (modified.size == 0 && timeout  != null && timeout >= 0) {
                LangHelper.wait(modified, timeout);
            }

            list.addAll(modified);
        }
    }

    /*
        Register Tree
     */
    public <E>TreeMon<E> register(Tree<E> tree, String s) {
        return null;
    }
}
