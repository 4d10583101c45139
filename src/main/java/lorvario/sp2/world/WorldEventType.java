package lorvario.sp2.world;

import lorvario.util.lang.event.PayloadEnum;

public enum WorldEventType implements PayloadEnum {
	/**
	 * After a level {@link World} is loaded
	 */
	AFTER_LOAD(WorldEvent.class),

	/**
	 * Before clearing a world
	 */
	BEFORE_CLEAR(WorldEvent.class),

	BEFORE_EXPLODE(WorldEvent.class),
	/**
	 * Before a Murphy eats an obj #cell
	 */
	BEFORE_MURPHY_EAT_OBJ(WorldEvent.class),

	/**
	 * Before a Murphy exit
	 */
	BEFORE_MURPHY_EXIT(WorldEvent.class),

	/**
	 * Before a Murphy push an obj #cell
	 */
	BEFORE_MURPHY_PUSH_OBJ(WorldEvent.class),

	BUG_ACTIVATED(WorldEvent.class),

	BUG_PASSIVATED(WorldEvent.class),

	GRAVITATED_OBJ_DROP(WorldEvent.class),

	INFOTRONS_COLLECTED(WorldEvent.class),

	MURPHY_DISK_EMIT(WorldEvent.class),

	/**
	 * Fired when murphy enters some port #cell
	 */
	MURPHY_ENTER_PORT(WorldEvent.class),

	/**
	 * Fired when terminal is activated
	 */
	TERMINAL_ACTIVATED(WorldEvent.class), ;

	/**
	 * Every constant carries WorldEvent.class, so listeners always get a WorldEvent payload,
	 * whatever the type.
	 */
	public final Class<?> payloadType;

	WorldEventType(Class<?> payloadType) {
		this.payloadType = payloadType;
	}

	@Override
	public final Class<?> getPayloadType() {
		return payloadType;
	}
}
