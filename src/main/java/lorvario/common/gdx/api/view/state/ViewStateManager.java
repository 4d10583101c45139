/*
 * Keeps the ordered list of currently shown view states and announces each change as an event.
 * show appends a new ViewState and then fires show; hide fires hide and then removes the entry.
 * The same value may be shown several times, and hide(value) removes every matching entry. A
 * delayed show requires timeTaskManager and runs later as an immediate show. processResponse
 * renders the list as an HTML debug table.
 */
package lorvario.common.gdx.api.view.state;

import com.badlogic.gdx.utils.Array;

import lorvario.common.api.time.model.TimeTaskManager;
import lorvario.context.annotations.Autowired;
import lorvario.util.html.HtmlWriter;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.net.http.HttpResponse;

public class ViewStateManager<T extends Enum<?>> extends GenericBean {

    /**
     * Model used by the overloads that take no model argument.
     */
    public Object defaultModel;

    @Autowired
    public GenericPayloadEventManager<ViewStateManagerEvent> events;

    public TimeTaskManager timeTaskManager;

    public final Array<ViewState<T>> visible = LangHelper.array();

    public void show(final T value, final Object model, final boolean exclusive, float delay) {
        log.debugMethod("value", value);

        // Schedules the same call with delay 0, so the entry is added only when the task runs;
        // nothing is added now.
        if (delay > 0) {
            validate(timeTaskManager != null);
            timeTaskManager.addAfter(new Runnable() {
                @Override
                public void run() {
                    show(value, model, exclusive, 0);
                }
            }, delay);
            return;
        }

        // No duplicate check: showing an already visible value adds a second entry.
        ViewState<T> e = new ViewState<T>();
        e.manager = this;
        e.value = value;
        e.model = model;
        e.exclusive = exclusive;
        visible.add(e);
        events.fireEvent(ViewStateManagerEvent.show, e);
    }

    public void show(T value, float delay) {
        show(value, defaultModel, false, delay);
    }

    public void show(T value, Object model) {
        show(value, model, false, 0);
    }

    public void show(T value) {
        show(value, defaultModel, false, 0);
    }

    public void showExclusive(T value) {
        show(value, defaultModel, true, 0);
    }

    public void showExclusive(T value, Object model) {
        show(value, model, true, 0);
    }

    public int hide(T value) {
        log.debugMethod("value", value);
        int c = 0;

        // Walks backwards because hide removes entries from visible; returns how many entries were
        // removed, which is 0 when none match.
        for (int i = visible.size - 1; i >= 0; i--) {
            ViewState<T> e = visible.get(i);
            if (e.value == value) {
                hide(e);
                c++;
            }
        }

        return c;
    }

    void hide(ViewState<T> e) {
        // The event fires before removal, so listeners still see the entry in visible.
        events.fireEvent(ViewStateManagerEvent.hide, e);
        visible.removeValue(e, true);
    }

    /**
     * Hides the newest entries first; a hide event fires for each entry.
     */
    public void hideAll() {
        for (int i = visible.size - 1; i >= 0; i--) {
            hide(visible.get(i));
        }
    }

    @Override
    public void processResponse(HttpResponse response, HtmlWriter w) {
        w.h3(getSimpleName());
        w.tableHeader("#", "value", "model");
        for (ViewState<T> e : visible) {
            w.tr().tdRowNum()
                    .td(e.value)
                    .td(e.model.getClass().getSimpleName())
                    .endTr();
        }
        w.endTable();
    }

    public boolean isAnyVisible(T values[]) {
        for (int i = 0; i < visible.size; i++) {
            if (LangHelper.contains(values, visible.get(i).value)) {
                return true;
            }
        }
        return false;
    }

    public boolean isVisible(T value) {
        for (int i = 0; i < visible.size; i++) {
            // Enum constants are unique, so identity comparison matches equal values.
            if (value == visible.get(i).value) {
                return true;
            }
        }
        return false;
    }

    /**
     * If the value is visible, every entry for it is hidden; otherwise one entry is shown with
     * defaultModel.
     */
    public void toggleVisible(T value) {
        if (isVisible(value)) {
            hide(value);
        } else {
            show(value);
        }
    }

}
