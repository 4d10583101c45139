/*
 * Collects the formatted lines of every log event from the factory it is bound to. Binding
 * registers it as a listener and unbinding removes it. The list grows until clear is called.
 */
package lorvario.util.log;

import com.badlogic.gdx.utils.Array;

import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.event.PayloadEvent;

/**
 * LogLinesBuffer receives log lines from {@link LogFactory}.
 */
public class LogLinesBuffer extends BindableImpl<LogFactory> implements Callable.CP<PayloadEvent> {

    public final Array<String> lines = LangHelper.array();

    @Override
    protected void onBind(LogFactory bindable) {
        super.onBind(bindable);

        // Registration needs the factory's eventManager, which LogFactory.init creates.
        bindable.eventManager.addListener(this);
    }

    @Override
    protected void onUnbind(LogFactory bindable) {
        bindable.eventManager.removeListener(this);
        super.onUnbind(bindable);
    }

    @Override
    public void call(PayloadEvent event) {
        LogEventType type = (LogEventType) event.getType();
        switch (type) {

            case log:
                LogEvent logEvent = (LogEvent) event.getPayload();
                // Strings are copied out of the event because the LogEvent itself goes back to the
                // pool once listeners return.
                lines.add(logEvent.line);
                if (logEvent.errorLine != null) {
                    lines.add(logEvent.errorLine);
                }
                break;
        }
    }

    public void clear() {
        lines.clear();
    }

    public String linesToString() {
        StringBuilder builder = new StringBuilder();
        // Each line, including the last, is followed by '\n'.
        for (String line : lines) {
            builder.append(line);
            builder.append('\n');
        }
        return builder.toString();
    }

}
