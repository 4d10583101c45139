/*
 * Serves regions from pregenerated atlas pages described by info data, through a single
 * TextureAtlas facade whose lookups go to findRegion. setProfile must run first: it loads an
 * AtlasProfileInfo, sizes the page slots and clears the region cache. Until then getTextureAtlas
 * returns null. A lookup that misses the regions map goes to createRegion. It resolves aliases,
 * loads the needed page on demand through getPage, and builds an AtlasRegion on that page's
 * texture.
 */
package lorvario.common.gdx.api.graphics.atlas;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;

import lorvario.common.api.info.InfoApi;
import lorvario.common.gdx.GameInfo;
import lorvario.common.gdx.assets.Assets;
import lorvario.common.gdx.util.TextureAtlasEx;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Info;
import lorvario.util.html.HtmlWriter;
import lorvario.util.lang.Callable;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.NameIntMap;
import lorvario.util.net.http.HttpProcessor;
import lorvario.util.net.http.HttpRequest;
import lorvario.util.net.http.HttpResponse;

public class GeneratedAtlasManager extends GenericBean implements AtlasFactory, HttpProcessor {

	@Autowired
	public InfoApi infoApi;

	@Autowired
	public Assets assets;

	@Info(optional = true)
	public GameInfo gameInfo;

	public AtlasProfileInfo info;

	/**
	 * Page cache indexed like info.pages; a null slot means that page has not been loaded yet.
	 */
	public AtlasPageInfo[] pages;

	/**
	 *region hash, id, name
	 */
	public final NameIntMap<TextureAtlas.AtlasRegion> regions = NameIntMap.create(new Callable.CR<TextureAtlas.AtlasRegion>() {

		@Override
		public TextureAtlas.AtlasRegion call() {
			return createRegion(regions.key, regions.name);
		}
	});

	public final transient TextureAtlas atlas = new TextureAtlas() {
		@Override
		public Sprite createSprite(String name) {
			AtlasRegion region = findRegion(name);
			return new Sprite(region);
		}

		@Override
		public AtlasRegion findRegion(String name) {
			return GeneratedAtlasManager.this.findRegion(name);
		}

	};

	public TextureAtlas.AtlasRegion findRegion(String regionName) {
		return regions.get(regionName);

	}

	public TextureAtlas.AtlasRegion findRegion(int regionHash) {
		return regions.get(regionHash);
	}

	TextureAtlas.AtlasRegion createRegion(int regionHash, String regionName) {
		// Lookups by name alone arrive with hash 0 and use the name's String.hashCode instead.
		if (regionHash == 0 && regionName != null) {
			regionHash = regionName.hashCode();
		}

		validate(regionHash != 0);

		int index = info.regionToPage.get(regionHash, -1);
		// A hash with no page is tried once as an alias; the master's hash then decides the page
		// and the region data.
		if (index == -1) {
			int master = info.aliasToMaster.get(regionHash, -1);
			validateRegion(master != -1, regionHash, regionName);
			regionHash = master;

			index = info.regionToPage.get(regionHash, -1);

		}

		validateRegion(index != -1, regionHash, regionName);

		AtlasPageInfo page = getPage(index);

		// From here on, info is the region entry and hides the profile field.
		AtlasRegionInfo info = page.regionMap.get(regionHash);

		validateRegion(info != null, regionHash, regionName);

		TextureAtlas.AtlasRegion region;
		region = new TextureAtlas.AtlasRegion(page.texture, info.x, info.y, info.w, info.h);
		// A lookup by hash alone has no name, so the region id is used.
		region.name = LangHelper.nvl(regionName, info.id);
		region.splits = info.split;

		TextureAtlasEx.queriedRegionList.add(region);
		return region;
	}

	AtlasPageInfo getPage(int index) {
		AtlasPageInfo page = pages[index];
		if (page == null) {
			// Page info is read from atlases/<page name>, and the image from that path plus "."
			// and the page format.
			String src = DefaultAtlasManager.ATLAS_FILE_PREFIX + info.pages[index];
			page = pages[index] = infoApi.loadInfo(AtlasPageInfo.class, src);
			src += ".";
			src += page.format;

			// The texture size is rounded up to powers of two, so a 1000x600 page loads as
			// 1024x1024.
			int width = MathUtils.nextPowerOfTwo(page.w);
			int height = MathUtils.nextPowerOfTwo(page.h);

			page.texture = assets.loadTexture(src, width, height);

			// Both filters default to Linear when the page data leaves them unset.
			Texture.TextureFilter filterMag = LangHelper.nvl(page.filterMag, Texture.TextureFilter.Linear);
			page.texture.setFilter(LangHelper.nvl(page.filterMin, Texture.TextureFilter.Linear), filterMag);

			page.buildRegionMap();
		}
		return page;
	}

	void validateRegion(boolean condition, int regionHash, String regionName) {
		validate(condition, "Unable to resolve region, name=%s, key=%s", regionName, regionHash);
	}

	public void setProfile(String profileId) {
		final String PREFIX = AtlasProfileInfo.class.getSimpleName();
		String id = profileId != null ? PREFIX + "_" + profileId : PREFIX;
		info = infoApi.loadInfo(AtlasProfileInfo.class, id);
		pages = new AtlasPageInfo[info.pages.length];
		regions.clear();
	}

	@Override
	public TextureAtlas getTextureAtlas(String name) {
		// returns null if no atlas file generated for skin
		// or system atlas have to be used
		if (info == null || "system".equals(name) || gameInfo != null && gameInfo.defaultSkin.equals(name)) {
			return null;
		}
		return atlas;
	}

	/**
	 * Only pages already loaded change; pages loaded later take their filters from getPage.
	 */
	public void setFilter(Texture.TextureFilter filter) {
		for (AtlasPageInfo page : pages) {
			if (page != null) {
				page.texture.setFilter(filter, filter);
			}
		}

	}

	@Override
	public void processRequest(HttpRequest request) {

	}

	@Override
	public void processResponse(HttpResponse response, HtmlWriter writer) {
	}

}
