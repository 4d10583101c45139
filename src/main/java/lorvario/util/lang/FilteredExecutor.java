/*
 * An Executor that also exposes a no-argument accept() test, defined by its implementations.
 */
package lorvario.util.lang;

import java.util.concurrent.Executor;

public interface FilteredExecutor extends Executor {

	boolean accept();
}
