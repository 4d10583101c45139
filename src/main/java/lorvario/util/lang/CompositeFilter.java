/*
 * Combines child filters with one binary logical operator, evaluating left to right and stopping
 * as soon as the operator reports the result as determined. An empty list yields false.
 */
package lorvario.util.lang;

import com.badlogic.gdx.utils.Array;

public class CompositeFilter<T> implements Filter<T> {

    public LogicalBinaryOperator op = LogicalBinaryOperator.AND;

    public final Array<Filter<T>> filters = LangHelper.array();

    public CompositeFilter() {
    }

    public CompositeFilter(LogicalBinaryOperator op, Filter<T>... filters) {
        this.op = op;
        if (filters != null) {
            this.filters.addAll(filters);
        }
    }

    @Override
    public boolean accept(T item) {
        boolean result = false;
        for (int i = 0, ln = filters.size; i < ln; i++) {
            Filter<T> filter = filters.get(i);

            boolean b = filter.accept(item);

            // The first filter's answer seeds the result, and each later answer is folded in with
            // op.
            if (i == 0) {
                result = b;
            } else {
                result = op.eval(result, b);
            }

            if (op.isResultDetermined(result)) {
                break;
            }
        }

        return result;
    }
}
