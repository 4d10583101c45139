/*
 * Image definition that names its picture by region or tile hash.
 */
package lorvario.common.gdx.api.gdxlayout.model;

import lorvario.util.lang.NameHash;

public class ImageDef extends ActorDef {
	public NameHash region;
	public NameHash tile;

	@Override
	public ActorType getType() {
		return ActorType.image;
	}
}
