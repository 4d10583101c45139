/*
 * Keeps a time-ordered queue of tasks for a bound Time model and runs the due ones whenever that
 * model notifies its listeners. update takes the first pending task and asks isTimeToRun; if it is
 * due, the task is run, removed and disposed, and this repeats until the head is not due.
 * Subclasses supply the ordering through compare, the due check and the pause, resume and dispose
 * hooks. Paused tasks wait outside the queue in pausedTasks until they are resumed.
 */
package lorvario.common.api.time.model;

import com.badlogic.gdx.utils.Array;

import java.util.Collections;
import java.util.Comparator;

import lorvario.util.lang.Allocation;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryView;
import lorvario.util.lang.registry.impl.RegistryImpl;

public abstract class TaskManager<T extends Task> extends BindableImpl<Time> implements Comparator<T>,
        Time.Listener {
    /**
     * When true, add stores an Allocation capture on each new task in task.alloc.
     */
    public boolean allocTrace;

    final Registry<Callable.CP<T>> errorListeners = new RegistryImpl<Callable.CP<T>>();

    /**
     * Pending tasks in compare order, earliest first; insertions and removals here lock on the
     * registry itself.
     */
    final Registry<T> tasks = new RegistryImpl<T>();

    /**
     * Paused tasks are kept out of tasks so update never reaches them; removal here compares by
     * identity.
     */
    final Array<T> pausedTasks = new Array<T>(false, 8);

    @Override
    protected void onBind(Time model) {
        super.onBind(model);
        // Registering here is what makes the model's updates reach update.
        model.addListener(this);
    }

    @Override
    protected void onUnbind(Time model) {
        model.removeListener(this);
        super.onUnbind(model);
    }

    public Registry<Callable.CP<T>> errorListeners() {
        return errorListeners;
    }

    public RegistryView<T> tasks() {
        return tasks;
    }

    /**
     * Each task is removed from tasks after its cancel, since cancel leaves a running task in
     * place. A running task is not cancelled, as update disposes it once its runnable returns.
     * Taking the last one avoids shifting the rest.
     */
    public void clearTasks() {
        while (!tasks.isEmpty()) {
            T task = tasks.getLast();
            if (!task.isRunning()) {
                task.cancel();
            }
            synchronized (tasks) {
                tasks.remove(task);
            }
        }
    }

    void cancel(T task) {
        if (task.isPending()) {
            synchronized (tasks) {
                tasks.remove(task);
            }
        } else if (task.isPaused()) {
            pausedTasks.removeValue(task, true);
        }

        task.state.set(TaskState.CANCELLED);
        dispose(task);
    }

    /**
     * Promotes task from PENDING - in PAUSED state
     */
    void pause(T task) {
        // Only a PENDING task may be paused, and checkTask validates that state.
        checkTask(task, TaskState.PENDING);
        synchronized (tasks) {
            tasks.remove(task);
        }
        onPause(task);
        task.state.set(TaskState.PAUSED);
        pausedTasks.add(task);
    }

    /**
     * Promotes task from PAUSED- in PENDING state
     */
    void resume(T task) {
        checkTask(task, TaskState.PAUSED);
        pausedTasks.removeValue(task, true);
        onResume(task);
        task.state.set(TaskState.PENDING);
        addTask(task);
    }

    abstract float getTimeLeftSec(T task);

    void checkTask(T task, TaskState state) {
        validate(task.state.get() == state);
    }

    /**
     * Links the task to this manager, stores its runnable, marks it PENDING and inserts it in
     * order.
     */
    T add(T task, Runnable runnable) {
        if (allocTrace) {
            task.alloc = Allocation.$();
        }

        task.manager = cast(this);
        task.runnable = runnable;
        task.state.set(TaskState.PENDING);
        addTask(task);
        return task;
    }

    private void addTask(T task) {
        synchronized (tasks) {
            // binarySearch gives the index of some equal element, or minus the insertion point
            // minus one; for times [1, 3] and a new 2 it returns -2, which becomes index 1.
            int k = Collections.binarySearch(tasks.readOnlyList(), task, this);
            if (k < 0) k = -k - 1;
            int size = tasks.size();
            // insert after tasks that compare equal, keeping insertion order
            while (k < size && compare(task, tasks.get(k)) == 0) k++;
            tasks.add(task, k);
        }
    }

    /**
     * Runs pending tasks in order, one at a time, while the first pending
     * task is due for the given time.
     */
    @Override
    public final void update(Time model) {
        // Each pass re-reads the head, so a task added by a running task is run in the same update
        // if it is already due.
        for (; ; ) {
            T task = getTaskToRun(model);
            if (task == null) {
                break;
            }
            run(task);
            // The task is removed only after it has run, so it stays at the head while its
            // runnable executes.
            removeTask(task);
        }
    }

    private void removeTask(T task) {
        synchronized (tasks) {
            tasks.remove(task);
        }
        dispose(task);
    }

    private T getTaskToRun(Time model) {
        synchronized (tasks) {
            if (tasks.isEmpty()) {
                return null;
            }
            Task task = tasks.get(0);
            // A null model counts every task as due; runAll relies on this to drain the queue
            // regardless of time.
            if (model == null) return cast(task);
            if (!isTimeToRun(cast(task), model)) return null;
            return cast(task);
        }
    }

    protected abstract void dispose(T task);

    protected abstract void onPause(T task);

    protected abstract void onResume(T task);

    protected abstract boolean isTimeToRun(T task, Time model);

    /**
     * The task is marked RUNNING while its runnable executes and FINISHED afterwards, even when
     * the runnable threw.
     */
    public void run(T task) {
        task.state.set(TaskState.RUNNING);
        try {
            // execute code
            task.runnable.run();
        } catch (Exception e) {
            // On failure the exception is logged and stored on the task before the error listeners
            // receive the task.
            log.error("Failed to execute task: %s", e, task);
            task.error = e;
            if (!errorListeners.isEmpty()) {
                for (Callable.CP<T> listener : errorListeners) {
                    listener.call(task);
                }
            }
            LangHelper.handleRuntime(e);
        } finally {
            task.state.set(TaskState.FINISHED);
        }
    }

    /**
     * Runs and disposes every pending task in order, ignoring due times; paused tasks are left
     * alone.
     */
    public void runAll() {
        for (; ; ) {
            T task = getTaskToRun(null);
            if (task == null) {
                break;
            }
            run(task);
            removeTask(task);
        }
    }

    public abstract void addTime(T task, float delta);
}
