/*
 * Payload of a log event; pooled objects, reused once listeners return.
 */
package lorvario.util.log;

public class LogEvent {

    public Log log;

    public String message;
    public String line;

    public Throwable error;
    public String errorLine;

}
