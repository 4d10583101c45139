/*
 * Callback contract that receives a Throwable to handle.
 */
package lorvario.util.lang;

public interface ErrorHandler {

    void handle(Throwable error);

}
