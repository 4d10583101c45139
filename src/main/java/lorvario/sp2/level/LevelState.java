/*
 * Progress state of one level in the selected set.
 */
package lorvario.sp2.level;

public enum LevelState {
	COMPLETED,
	SKIPPED,
	CURRENT,
	LOCKED
}
