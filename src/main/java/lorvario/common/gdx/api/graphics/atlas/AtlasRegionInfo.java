/*
 * Position, size and optional split values of one region on a page, keyed by regionHash.
 */
package lorvario.common.gdx.api.graphics.atlas;

import lorvario.util.lang.AbstractIdEntity;

public class AtlasRegionInfo extends AbstractIdEntity {

	public int regionHash;

	public int x;

	public int y;

	public int w;

	public int h;

	public int[] split;

}
