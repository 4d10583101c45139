/*
 * Returns a libGDX TextureAtlas by name; GeneratedAtlasManager may return null.
 */
package lorvario.common.gdx.api.graphics.atlas;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public interface AtlasFactory {

	TextureAtlas getTextureAtlas(String atlasName);

}
