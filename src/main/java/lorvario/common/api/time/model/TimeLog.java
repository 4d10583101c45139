/*
 * Records nested, timed profiling events per thread into one lazily created shared log, noting
 * heap usage when each event starts and ends. begin adds a new event as a child of the event on
 * top of the calling thread's stack, or of that thread's root in rootEvents when the stack is
 * empty, and then pushes it. end pops the stack and stamps the end time and memory, so begin and
 * end must be paired in nesting order on the same thread. When enabled is false, begin returns
 * null and end ignores null.
 */
package lorvario.common.api.time.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import lorvario.util.io.dataio.DataIO;
import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.tree.Tree;
import lorvario.util.lang.tree.TreeApi;

public class TimeLog {

    public final Map<Thread, Event> rootEvents = LangHelper.createMap();

    public boolean enabled;
    /**
     * When set, a garbage collection is requested before every begin and end, so memory readings
     * follow a collection request.
     */
    public boolean gc;

    final Runtime rt = Runtime.getRuntime();
    static TimeLog instance;
    /**
     * Reference point in nanoseconds for the relative times of all events.
     */
    final long beginTime = System.nanoTime();

    static final StackThreadLocal<Event> threadEventStack = StackThreadLocal
            .create();

    private TimeLog() {
    }

    public final static TimeLog getInstance() {
        if (instance == null) {
            instance = new TimeLog();
        }
        return instance;
    }

    public static Event begin(String name) {
        return begin(name, null);
    }

    public static Event begin(String propId, String data) {
        return TimeLog.getInstance().begin0(propId, data);
    }

    public static Event begin(Object ns, String propId) {
        return begin(ns, propId, null);
    }

    public static Event begin(Object ns, String propId, String data) {
        // The id is prefixed with the simple class name of ns, so a Foo and "load" give
        // "Foo.load".
        propId = ns.getClass().getSimpleName() + "." + propId;
        return TimeLog.getInstance().begin0(propId, data);
    }

    public static boolean enabled() {
        return getInstance().enabled;
    }

    @SuppressWarnings("unchecked")
    Event begin0(String id, String data) {
        if (!enabled) {
            return null;
        }
        if (gc) {
            System.gc();
        }
        Thread t = Thread.currentThread();
        Stack<Event> eventStack = threadEventStack.get();
        Event parent = null;
        if (!eventStack.isEmpty()) {
            parent = eventStack.peek();
        }
        if (parent == null) {
            synchronized (rootEvents) {
                parent = rootEvents.get(t);
                if (parent == null) {
                    parent = new Event();
                    // A thread's root takes the thread name as both id and threadName, and it gets
                    // its child list in the same call that creates it.
                    parent.id = parent.threadName = t.getName();
                    rootEvents.put(t, parent);
                }
            }
        }
        Event e = new Event();
        e.threadName = t.getName();
        e.id = DataIO.getCachedString(id);
        e.data = DataIO.getCachedString(data);
        e.parent = parent;
        if (parent.events == null) {
            parent.events = new ArrayList<Event>(4);
        }
        parent.events.add(e);
        eventStack.push(e);
        return e;

    }

    public static void end(Event event) {
        TimeLog.getInstance().end0(event);
    }

    void end0(Event event) {
        if (event == null) {
            return;
        }
        if (gc) {
            System.gc();
        }
        // Pops whatever is on top of the stack rather than searching for event, which is why ends
        // must mirror begins.
        threadEventStack.get().pop();
        event.endTime = System.nanoTime();
        event.endMem = getMemUsed();
    }

    /**
     * An inner class, so creating an event reads the owning log's heap usage; beginTime and
     * beginMem are captured at construction.
     */
    public class Event extends AbstractIdEntity {

        public long beginTime = System.nanoTime();
        public long beginMem = getMemUsed();
        public long endTime;
        public long endMem;
        public String data;
        public String threadName;
        public transient Event parent;
        @SuppressWarnings("unchecked")
        public transient List<Event> events;

        public int depth() {
            if (parent == null) {
                return 0;
            }
            return parent.depth() + 1;
        }

        /**
         * Returns the following sibling in the parent's list, or null for the last child or for a
         * root.
         */
        public Event getNext() {
            if (parent == null) {
                return null;
            }
            int index = parent.events.indexOf(this);
            if (index < parent.events.size() - 1) {
                return parent.events.get(index + 1);
            }
            return null;
        }

        /**
         * Returns the next sibling, or failing that the nearest ancestor's next sibling, as a
         * depth-first walk that skips children would.
         */
        public Event getAnyNext() {
            if (parent == null) {
                return null;
            }
            Event next = getNext();
            if (next != null) {
                return next;
            }
            return parent.getAnyNext();
        }

        public Event getPrev() {
            int index = parent.events.indexOf(this);
            if (index > 0) {
                return parent.events.get(index - 1);
            }
            return null;
        }

        /**
         * Idle time before this event, counted from the previous sibling's end, or from the
         * parent's begin for a first child; a parent begun at 100 and a first child at 130 give
         * 30.
         */
        public long getTimeGapBefore() {
            if (parent == null) {
                return -1;
            }
            Event prev = getPrev();
            return beginTime
                    - (prev != null ? prev.endTime : parent.beginTime);
        }

        /**
         * Idle time until the next sibling begins, or else until the parent's next sibling begins;
         * -1 when neither exists or for a root.
         */
        public long getTimeGapAfter() {
            if (parent == null) {
                return -1;
            }
            Event next = getNext();
            if (next != null) {
                return next.beginTime - endTime;
            }
            next = parent.getNext();
            if (next != null) {
                return next.beginTime - endTime;
            }
            return -1;
        }

        /**
         * Measured from the creation time of the shared log.
         */
        public long getRelativeBeginTime() {
            return beginTime - instance.beginTime;
        }

        public long getRelativeBeginTimeMs() {
            return ms(getRelativeBeginTime());
        }

        public long getRelativeEndTime() {
            return endTime - instance.beginTime;
        }

        public long getRelativeEndTimeMs() {
            return ms(getRelativeEndTime());
        }

        /**
         * -1 marks an event that has not ended.
         */
        public long getDuration() {
            if (endTime == 0) {
                return -1;
            }
            return endTime - beginTime;
        }

        /**
         * Converts nanoseconds to whole milliseconds by truncation, so 2,500,000 ns gives 2.
         */
        int ms(long time) {
            return (int) (time / 1000000f);
        }

        public long getDurationMs() {
            return ms(getDuration());
        }

        /**
         * Heap change in bytes across the event; negative when memory was freed.
         */
        public long getDeltaMem() {
            return endMem - beginMem;
        }
    };

    /**
     * Appends the descendants of event depth-first, each before its children, without event
     * itself; a null list is replaced by a new one.
     */
    public static List<Event> asList(Event event, List<Event> list) {
        if (list == null) {
            list = new ArrayList<Event>();
        }
        if (event.events != null) {
            for (Event child : event.events) {
                list.add(child);
                if (!LangHelper.isEmpty(child.events)) {
                    asList(child, list);
                }
            }
        }
        return list;
    }

    /**
     * Drops all recorded children but keeps each thread's root and restarts its begin time.
     */
    public void clear() {
        for (Event event : rootEvents.values()) {
            event.events.clear();
            event.beginTime = System.nanoTime();
        }
    }

    public static Event createEvent() {
        return TimeLog.getInstance().newEvent();
    }

    /**
     * Builds a Tree from the thread roots through a TreeApi adapter that reads parent and events;
     * no item is reported closed, and a null events list counts as no children.
     */
    public Tree<Event> createEventTree() {

        TreeApi<Event> api = new TreeApi<Event>() {

            @Override
            public Event getParent(Event item) {
                return item.parent;
            }

            @Override
            public boolean isClosed(Event item) {
                return false;
            }

            @Override
            public int getSize(Event item) {
                if (item.events == null) {
                    return 0;
                }
                return item.events.size();
            }

            @Override
            public Event getChild(Event parent, int index) {
                return parent.events.get(index);
            }
        };

        Tree<Event> tree = new Tree<TimeLog.Event>();
        for (Event root : rootEvents.values()) {
            tree.importTree(api, root, null);
        }
        return tree;
    }

    Event newEvent() {
        return new Event();
    }

    /**
     * Current heap in use, in bytes: total allocated minus free.
     */
    long getMemUsed() {
        return (rt.totalMemory() - rt.freeMemory());
    }

}
