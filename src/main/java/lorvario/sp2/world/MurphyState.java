/*
 * Activity states of Murphy, from idling and sleeping to pushing and holding.
 */
package lorvario.sp2.world;

public enum MurphyState {
    AFTER_MOVE,
    YAWN, SLEEP,
    PUSH_DELAY, PUSH,
    HOLD_DELAY, HOLD, EAT_ON_HOLD
}
