/*
 * Counts nested lock calls and calls the owner's onUnlock whenever an unlock brings the count back
 * to exactly zero; lockerId does not affect the count.
 */
package lorvario.util.lang;

public class Lock {

    public static final Lock create(Lockable owner) {
        return new Lock(owner);
    }

    public int counter;

    public final Lockable owner;

    Lock(Lockable owner) {
        this.owner = owner;
    }

    public void lock(Object lockerId) {
        counter++;
    }

    public void unlock(Object lockerId) {
        counter--;
        if (counter == 0) {
            owner.onUnlock();
        }
    }

    public boolean isLocked() {
        return counter > 0;
    }

    @Override
    public String toString() {
        return String.valueOf(counter);
    }
}
