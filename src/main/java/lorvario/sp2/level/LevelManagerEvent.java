/*
 * Events the level manager fires, each declaring the class of payload its listeners receive, such
 * as the Level for play or the manager for setSelected.
 */
package lorvario.sp2.level;

import lorvario.util.lang.event.PayloadEnum;

public enum LevelManagerEvent implements PayloadEnum {
	setSelected(LevelManager.class),
	showLevelSets(LevelManager.class),
	levelLocked(Level.class), levelSetNameConflict(String.class),
	play(Level.class),
	showLeaderboard(Level.class),
	;
	public final Class<?> payloadType;

	private LevelManagerEvent(Class<?> payloadType) {
		this.payloadType = payloadType;
	}

	@Override
	public final Class<?> getPayloadType() {
		return this.payloadType;
	}
}
