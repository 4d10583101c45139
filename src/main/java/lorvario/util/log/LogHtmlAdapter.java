/*
 * Debug web page that shows captured log lines and lets a user set regular-expression breakpoints
 * on log messages. init subscribes to the factory's log events and binds the LogLinesBuffer to the
 * factory. When a written message fully matches a breakpoint, call blocks the logging thread
 * inside Log.write until the page resumes it. Requests identify breakpoints and blocked threads by
 * the hashCode values placed in hidden form fields. The breakpoints list and each breakpoint's
 * breaks list are locked around every access.
 */
package lorvario.util.log;

import com.badlogic.gdx.utils.Array;

import java.util.regex.Pattern;

import lorvario.context.annotations.Autowired;
import lorvario.util.html.HtmlWriter;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Filter;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.event.PayloadEvent;
import lorvario.util.net.http.HttpProcessor;
import lorvario.util.net.http.HttpRequest;
import lorvario.util.net.http.HttpResponse;

public class LogHtmlAdapter extends GenericBean implements Callable.CP<PayloadEvent>, HttpProcessor {

    public final Array<Breakpoint> breakpoints = LangHelper.array();

    @Autowired
    public LogLinesBuffer lines;

    /**
     * One blocked logging thread and the event it stopped on; resumed is guarded by the Break's
     * own monitor.
     */
    class Break{
        LogEvent event;
        Thread thread;
        boolean resumed;
    }

    class Breakpoint implements Filter<LogEvent> {

        Pattern pattern;
        final Array<Break> breaks = LangHelper.array();

        @Override
        public boolean accept(LogEvent logEvent) {
            // matches() requires the whole message to match, so "load.*" stops "loading map" but
            // not "map load".
            return pattern.matcher(logEvent.message).matches();
        }

        /**
         * Runs on the logging thread while Log.write is still inside fireEvent, so the LogEvent is
         * not returned to the pool and stays readable by the page until resume.
         */
        public void waitFor(LogEvent event) {
            Break b = new Break();
            b.thread = Thread.currentThread();
            b.event = event;
            synchronized (breaks) {
                breaks.add(b);
            }
            synchronized (b) {
                try {
                    // The loop guards against spurious wakeups; an interrupt ends the wait early
                    // and leaves this Break in the list.
                    while (!b.resumed) {
                        b.wait();
                    }
                } catch (InterruptedException e) {
                }
            }
        }

        public void resume(Break b){
            synchronized (breaks) {
                breaks.removeValue(b, true);
            }
            synchronized (b) {
                // The flag is set under the same monitor the waiter checks, so a resume that comes
                // before wait() is not lost.
                b.resumed = true;
                b.notifyAll();
            }
        }

        public void resumeAll() {
            synchronized (breaks) {
                // Walks backwards because resume removes entries from breaks; reentering the
                // breaks lock in resume is allowed.
                for (int i = breaks.size - 1; i >= 0; i--) {
                    resume(breaks.get(i));
                }
            }
        }

    }

    @Override
    public void init() {
        super.init();

        LogFactory factory = LogFactory.getInstance();

        factory.eventManager.addListener(this);

        lines.bind(factory);
    }

    @Override
    public void processRequest(HttpRequest request) {
        Breakpoint breakpoint;
        synchronized (breakpoints) {
            // Commands that act on a breakpoint need a hash that matches an existing one; add and
            // clearLines do not use it.
            breakpoint = LangHelper.findByHash(request.getInt("hash"), breakpoints);
        }

        String cmd = request.getCmd();

        if ("clearLines".equals(cmd)) {
            lines.clear();
            return;
        }

        if ("add".equals(cmd)) {
            Breakpoint breakpoint1 = new Breakpoint();
            breakpoint1.pattern = Pattern.compile(request.get("regex"));
            synchronized (breakpoints) {
                breakpoints.add(breakpoint1);
            }
            return;
        }

        if ("resumeAll".equals(cmd)) {
            breakpoint.resumeAll();
            return;
        }

        if ("resume".equals(cmd)) {
            Break brk;
            synchronized (breakpoint.breaks) {
                brk = LangHelper.findByHash(request.getInt("brHash"), breakpoint.breaks);
            }
            breakpoint.resume(brk);
            return;
        }

        if ("remove".equals(cmd)) {
                // Blocked threads are released before the breakpoint is dropped, so none stay
                // waiting on a breakpoint the page no longer lists.
                breakpoint.resumeAll();
                synchronized (breakpoints) {
                    breakpoints.removeValue(breakpoint, true);
                }
        }
    }

    @Override
    public void processResponse(HttpResponse response, HtmlWriter html) {

        html.form();
        html.inputText("regex", "", "size", 100);
        html.cmd("add", "refresh", "clearLines");
        html.endForm();

        html.h3("breakpoints");

        html.tableHeader("#", "pattern", "breaks", "cmd");

        synchronized (breakpoints) {
        int n = 0;
        for (int i = 0; i < breakpoints.size; i++) {
            Breakpoint b = breakpoints.get(i);
            HtmlWriter tr = html.tr();
            tr.td(++n).td(b.pattern);
            html.td();
            html.ul();
            synchronized (b.breaks) {
            for (Break brk : b.breaks) {
                html.li();
                html.text(brk.event.line, true);
                // Each blocked thread gets its own resume form carrying both the breakpoint hash
                // and the break hash.
                html.
                form().
                        inputHidden("hash", b.hashCode()).
                        inputHidden("brHash", brk.hashCode()).
                        cmd("resume").endForm();
                html.endLi();
            }
            }
            html.endUl();
            html.endTd();

            html.td().
                    form().
                    inputHidden("hash", b.hashCode()).
                    cmd("resumeAll", "remove").endForm().endTd();

            html.endTr();
        }
        }
        html.endTable();

        html.h3("lines");

        html.pre();


        // Shows every buffered line, including stack trace lines, in capture order.
        for (String line : lines.lines) {
            html.text(line, true);
            html.text(Character.valueOf('\n'), true);
        }

        html.endPre();
    }

    @Override
    public void call(PayloadEvent event) {
        LogEventType type = (LogEventType) event.getType();

        switch (type) {
            case log:
                LogEvent logEvent = (LogEvent) event.getPayload();

                Array<Breakpoint> snapshot;
                synchronized (breakpoints) {
                    // Works on a copy so the breakpoints lock is not held while this thread
                    // blocks, which would otherwise stall every page request that takes that lock.
                    snapshot = new Array<Breakpoint>(breakpoints);
                }
                for (int i = 0; i < snapshot.size; i++) {
                    Breakpoint breakpoint = snapshot.get(i);
                    // A message that matches several breakpoints waits at each one in turn and
                    // needs one resume per breakpoint.
                    if (breakpoint.accept(logEvent)) {
                         breakpoint.waitFor(logEvent);
                    }
                }

                break;
        }

    }

}
