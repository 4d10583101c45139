/*
 * Atlas profile: page names, scale, and hash tables from each region, or from each alias to its
 * master region.
 */
package lorvario.common.gdx.api.graphics.atlas;

import com.badlogic.gdx.utils.IntIntMap;

import lorvario.util.lang.AbstractIdEntity;

public class AtlasProfileInfo extends AbstractIdEntity {

	public String[] pages;

	public float scale;

	// region hash -> page index
	public IntIntMap regionToPage = new IntIntMap();

	public IntIntMap aliasToMaster = new IntIntMap();

}
