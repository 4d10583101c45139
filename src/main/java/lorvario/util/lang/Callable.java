/*
 * Functional interfaces named by shape: CP variants take parameters and return nothing, CRP
 * variants also return a value, and CR only returns one.
 */
package lorvario.util.lang;

public class Callable {

    public static interface CP<P> {

        void call(P p);

    }

    public static interface CP2<P1, P2> {

        void call(P1 p1, P2 p2);

    }

    public static interface CP3<P1, P2, P3> {

        void call(P1 p1, P2 p2, P3 p3);

    }

    public static interface CRP<R, P> {

        R call(P p);

    }

    public static interface CRP2<R, P1, P2> {

        R call(P1 p1, P2 p2);

    }

    public static interface CR<R> {

        R call();

    }
}
