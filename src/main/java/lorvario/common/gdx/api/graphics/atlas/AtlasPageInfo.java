/*
 * Describes one generated atlas page read from info data: pixel size, image format, filters and
 * regions, plus a texture and hash lookup attached after loading.
 */
package lorvario.common.gdx.api.graphics.atlas;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.IntMap;

import lorvario.util.lang.AbstractIdEntity;

public class AtlasPageInfo extends AbstractIdEntity {

    public int w;

    public int h;

    public String format;

    public AtlasRegionInfo[] regions;

    public Texture.TextureFilter filterMin;

    public Texture.TextureFilter filterMag;

    /**
     * JSON transient
     */
    public transient Texture texture;

    /**
     * helper field
     */
    public transient IntMap<AtlasRegionInfo> regionMap;

	public void buildRegionMap() {
		regionMap = new IntMap<AtlasRegionInfo>();
		for (AtlasRegionInfo region : regions) {
			regionMap.put(region.regionHash, region);
		}
	}

    /**
     * Share of the page covered by regions: two 128x128 regions on a 256x256 page give 32768/65536
     * = 0.5; a zero-size page gives NaN or Infinity.
     */
    public float getFillRatio() {
        int filled = 0;
        for (AtlasRegionInfo region : regions) {
            filled += region.w * region.h;
        }
        return (float) filled / (w * h);
    }

}
