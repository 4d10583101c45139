/*
 * Extends TextureAtlas to record which regions were actually looked up, both per atlas in
 * queriedRegionMap and across all atlases in the static queriedRegionList. It also sums pixel
 * areas for all regions, all textures and only the queried regions, so callers can compare used
 * area with loaded area.
 */
package lorvario.common.gdx.util;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

import java.util.Map;

import lorvario.util.lang.IdAware;
import lorvario.util.lang.LangHelper;

public class TextureAtlasEx extends TextureAtlas implements IdAware<String> {

	/**
	 * Shared by every TextureAtlasEx; a region is appended the first time its name is found in a
	 * given atlas.
	 */
	public static final Array<AtlasRegion> queriedRegionList = LangHelper.array();

	public long loadDuration;

	public long loadTime;
	
	public String name;
	
	public final Map<String, AtlasRegion> queriedRegionMap = LangHelper.createMap();
		
	public TextureAtlasEx(TextureAtlasData data) {
		super(data);
	}

	@Override
	public String getId() {
		return name;
	}

	@Override
	public AtlasRegion findRegion(String name) {
		// The first lookup of a name goes to the base atlas; later lookups of a found name come from the map.
		AtlasRegion r = queriedRegionMap.get(name);
		if (r == null) {
			r = super.findRegion(name);
			// Names the base atlas cannot find are not recorded, so each later lookup of them goes
			// to the base atlas again.
			if (r != null) {
				queriedRegionMap.put(name, r);
				queriedRegionList.add(r);
			}
		}
		return r;
	}

	/**
	 * Sums width times height over all regions; two 64x64 regions give 8192.
	 */
	public int getRegionsPx() {
		int r = 0;
		for (AtlasRegion t : getRegions()) {
			r += t.getRegionWidth() * t.getRegionHeight();
		}
		return r;
	}

	public int getTexturesPx() {
		int r = 0;
		for (Texture t : getTextures()) {
			r += t.getWidth() * t.getHeight();
		}
		return r;
	}

	public int getQueriedRegionsPx() {
		int r = 0;
		for (AtlasRegion t : queriedRegionMap.values()) {
			r += t.getRegionWidth() * t.getRegionHeight();
		}
		return r;

	}

}
