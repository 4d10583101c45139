/*
 * Connection states. `enabled` is true only for `CONNECTED`; `temporal` marks `CONNECTING` and
 * `DISCONNECTING`, which wait on a result.
 */
package lorvario.common.gdx.api.google;

public enum GoogleClientState {
    DISCONNECTED(false, false),
    CONNECTING(false, true),
    CONNECTED(true, false),
    DISCONNECTING(false, true),
    ;

    public final boolean enabled;
    public final boolean temporal;

    GoogleClientState(boolean enabled, boolean temporal) {
        this.enabled = enabled;
        this.temporal = temporal;
    }
}
