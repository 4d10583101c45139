/*
 * Preferences object saved through an injected PreferencesApi, either at once, asynchronously or
 * after a delay. scheduleSave keeps at most one pending time task by cancelling the previous one,
 * so a burst of changes collapses into a single save. When the task fires, run saves
 * asynchronously and clears the pending task.
 */
package lorvario.util.lang;

import lorvario.common.api.preferences.PreferencesApi;
import lorvario.common.api.time.model.TimeTask;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bean;

@Bean
public abstract class AbstractPrefs extends AbstractIdEntity implements Runnable {

    public transient String name;

    @Autowired
    public transient PreferencesApi preferencesApi;

    transient TimeTask task;

    public transient boolean created = false;

    public void save() {
        preferencesApi.save(this);
    }

    public void saveAsync() {
        preferencesApi.saveAsync(this);
    }

    public <T> void scheduleSave(float delay) {
        if (task != null) {
            task.cancel();
        }
        task = preferencesApi.timeTaskManager.addAfter(this, delay);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <E> void scheduleSaveOnChange(HolderView<?>... holders) {
        HolderListener<E> listener = new HolderListener.Adapter<E>() {
            @Override
            public void afterSet(HolderView<E> holder, E newValue, E oldValue) {
                scheduleSave(1.f);
            }
        };
        for (HolderView<?> holder : holders) {
            ((HolderView<E>) holder).getListeners().add(listener);
        }
    }

    @Override
    public void run() {
        try {
            preferencesApi.saveAsync(this);
        } finally {
            task = null;
        }
    }
}
