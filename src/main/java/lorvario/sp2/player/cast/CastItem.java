/*
 * Wraps one CastInfo as an entity, for use in cast item lists.
 */
package lorvario.sp2.player.cast;

import lorvario.util.lang.AbstractEntity;

/**
 * An item of {@link lorvario.sp2.player.PlayerApi#castItems}.
 */
public class CastItem extends AbstractEntity {

	public CastInfo info;

}
