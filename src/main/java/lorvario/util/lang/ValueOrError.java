/*
 * Hands one result from a producing thread to consumers. getResult blocks until setValue or
 * setError is called, then rethrows the error if one is set or returns the value.
 */
package lorvario.util.lang;

public class ValueOrError<T> {

    public static <X> ValueOrError<X> create() {
        return new ValueOrError<X>();
    }

    public T value;

    public Throwable error;

    boolean resultSet;


    public ValueOrError() {
    }

    public T getResult() {
        synchronized (this) {
            while (!resultSet) {
                LangHelper.wait(this, 0);
            }
        }
        if (error != null) {
            LangHelper.handleRuntime(error);
        }
        return value;
    }

    public void setValue(T value) {
        this.value = value;
        onResultSet();
    }

    /**
     * The fields are written before this synchronized block, so a woken waiting thread sees them.
     */
    void onResultSet() {
        synchronized (this) {
            resultSet = true;
            notifyAll();
        }
    }

    public void setError(Throwable error) {
        this.error = error;
        onResultSet();
    }

}
