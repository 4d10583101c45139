/*
 * Serves a debug HTML page about textures and, for the "image" command, the PNG of one texture
 * instead of a page. processRequest switches the generated atlas manager's texture filter on the
 * "linear" and "nearest" commands. processResponse renders tables of generated atlas pages,
 * default atlases with load timing and fill ratios, and queried regions. Image links carry either
 * an atlas name plus a texture index, or a cache key plus a texture hash code, and renderImage
 * resolves each form back to a Texture. The cmd, query and html members it reads are not declared
 * here and come from HtmlAdapter.
 */
package lorvario.common.gdx.api.graphics.impl.debug;

import com.badlogic.gdx.graphics.FileTextureDataAsync;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureAsync;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.io.IOException;
import java.io.OutputStream;

import lorvario.common.gdx.api.graphics.GraphicsApi;
import lorvario.common.gdx.api.graphics.atlas.AtlasPageInfo;
import lorvario.common.gdx.api.graphics.atlas.GeneratedAtlasManager;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.common.gdx.util.TextureAtlasEx;
import lorvario.context.annotations.Autowired;
import lorvario.util.html.HtmlAdapter;
import lorvario.util.html.HttpQuery;
import lorvario.util.lang.StringHelper;
import lorvario.util.net.http.HttpRequest;

public class GraphicsHtmlAdapter extends HtmlAdapter {
	static final String CMD_IMAGE = "image";
	static final String PARAM_ATLAS = "atlas";
	static final String PARAM_ATLAS_TEXTURE = "atlasTexture";
	static final String PARAM_KEY = "key";
	static final String PARAM_HASH = "hash";
	
	@Autowired
	public GraphicsApi graphicsApi;

	/**
	 * Builds a link of the form "?cmd=image&key=<key>&hash=<hashCode>", which the key branch of
	 * renderImage resolves back to the texture; the texture's toString and size are appended to
	 * the HTML without escaping.
	 */
	void writeTextureImageLink(Texture texture, Integer key, StringBuilder b) {
		StringBuilder u = new StringBuilder();
		u.append('?').append("cmd").append('=').append(CMD_IMAGE);
		u.append('&').append(PARAM_KEY).append('=').append(key);
		u.append('&').append(PARAM_HASH).append('=').append(texture.hashCode());
		
		String url = u.toString();
		String name = String.format("%s (%d x %d)", texture.toString(), texture.getWidth(), texture.getHeight());
		
		b.append("<br><a href='");
		b.append(url);
		b.append("'>");
		b.append(name);
		b.append("</a>");
	}

	@Override
	public void processRequest() throws IOException {
		// "linear" returns early, "nearest" is the only other handled command, and any other cmd
		// leaves the filter unchanged.
		if ("linear".equals(cmd)) {
			graphicsApi.generatedAtlasManager.setFilter(Texture.TextureFilter.Linear);
			return;
		} 
		if("nearest".equals(cmd)){
			graphicsApi.generatedAtlasManager.setFilter(Texture.TextureFilter.Nearest);
		}
	}

	@SuppressWarnings("resource")
	@Override
	public void processResponse() throws IOException {

		// The image command writes only the PNG and returns, so no HTML is produced for that
		// response.
		if (CMD_IMAGE.equals(cmd)) {
			renderImage(query);
			return;
		}

		html.commandsForm("refresh", "linear", "nearest");

		html.h3("dumpBatch");

		GdxHelper.batchDump.htmlReport(html);

		html.h3("pages");

		html.tableHeader("#", "name", "width", "height", "size", "filter (mag:min)", "regions", "fill");

		GeneratedAtlasManager a = graphicsApi.generatedAtlasManager;
		// Names and pages are read by the same index, so pages must be at least as long as names;
		// a null page yields a row holding only the row number and name.
		String[] names = a.info.pages;
		AtlasPageInfo[] pages = a.pages;

		for (int i = 0, len = names.length; i < len; i++) {
			String name = names[i];
			AtlasPageInfo pi = pages[i];
			html.tr().tdRowNum();
			html.td(name);

			if (pi != null) {
				final Texture t = pi.texture;
				TextureData textureData = t.getTextureData();
				String fileSize = null;
				// The file size is known only for FileTextureDataAsync; for any other texture data
				// the size cell gets null.
				if (textureData instanceof FileTextureDataAsync) {
					fileSize = StringHelper.getLengthFormatted(((FileTextureDataAsync) textureData).file.length());
				}
				html.td(t.getWidth()).td(t.getHeight()).td(fileSize);
				html.td(t.getMagFilter() + ":" + t.getMinFilter());
				html.td(pi.regions.length).td(pi.getFillRatio());
			}
			html.endTr();
		}

		html.endTable();

		// atlases

		html.h3("atlases");

		html.tableHeader("#", "name", "loadDuration", "loadTime", "fillRatio", "textures", "regions", "queried", "queryRatio");

		// The loadTime column is the gap between this atlas's loadTime and the previous one's,
		// e.g. load times 1000 and 1250 show +0ms and then +250ms; the first row always shows
		// +0ms.
		long prevTime = 0;
		long loadTime = 0;
		int n = 0;
		for (TextureAtlasEx atlas : graphicsApi.defaultAtlasManager.atlases) {
			int textureArea = atlas.getTexturesPx();
			float regionArea = atlas.getRegionsPx();
			// regionArea is a float, so this is float division: 3000000 region pixels on a
			// 4194304-pixel texture gives about 0.72, and a zero texture area gives NaN or
			// infinity rather than an exception.
			float fillRatio = regionArea / textureArea;
			float queriedRatio = atlas.getQueriedRegionsPx() / (float) textureArea;

			html.tr();
			if(prevTime!=0){
				loadTime = (atlas.loadTime - prevTime);
			}
			prevTime = atlas.loadTime;
			html.td(++n).td(atlas.name).td(atlas.loadDuration).tdNum(fmt("+%dms",loadTime));
			html.td(fmt("%.2f", fillRatio));
			html.td();
			html.text(fmt("%.1f mpx, ", textureArea / 1000000f));
			int textureIndex = 0;
			for (Texture t : atlas.getTextures()) {
				String str = fmt("%d x %d", t.getWidth(), t.getHeight());
				// The link encodes the atlas name and the texture's position in iteration order;
				// renderImage walks getTextures in the same order to find it again.
				String s = html.createParameters("cmd", CMD_IMAGE, PARAM_ATLAS, atlas.name, PARAM_ATLAS_TEXTURE, textureIndex++);
				html.a().attrHref(s).text(str).endA();
			}
			html.endTd();
			html.td(atlas.getRegions().size);
			html.td(atlas.queriedRegionMap.size());
			html.td(fmt("%.2f", queriedRatio));
			html.endTr();
			loadTime = 0;
		}

		html.endTable();

		// regions

		html.h3("queried regions");

		html.tableHeader("#", "atlas", "region", "px");

		StringBuilder b = new StringBuilder();
		int area = 0;
		n = 0;
		// Regions named "default-window" are left out of the table, the pixel total and the name
		// list.
		for (TextureAtlas.AtlasRegion region : TextureAtlasEx.queriedRegionList) {
			if("default-window".equals(region.name)){
				continue;
			}
			int pixels = region.getRegionWidth() * region.getRegionHeight();
			// The total is summed as an int and shown in the last row in megapixels, e.g. 2500000
			// pixels prints "2.50 mpx".
			area += pixels;

			html.tr();
			html.td(++n);
			Texture t = region.getTexture();
			// The texture column shows the hash code, or the name when the texture is a
			// TextureAsync.
			String id = "" + t.hashCode();
			if (t instanceof TextureAsync) {
				id = ((TextureAsync) t).name;
			}
			html.td(id);

			html.td(region.name);
			html.td(pixels);
			html.endTr();

			// Puts a separator only between entries, so the textarea holds one region name per
			// line with no trailing EOL.
			if (b.length() > 0) {
				b.append(StringHelper.EOL);
			}
			b.append(region.name);
		}

		html.tr();
		html.td("");
		html.td("");
		html.td("");
		html.td(fmt("%.2f mpx", area / 1000000.f));
		html.endTr();

		html.endTable();

		html.h3("Loaded regions");

		html.textarea("ids", 100, 10).plain(b.toString()).endTextarea();
	}

	/**
	 * The atlas parameter selects lookup by atlas name and texture index; without it, lookup is by
	 * cache key and texture hash code.
	 */
	void renderImage(HttpQuery query) throws IOException {
		HttpRequest r = query.request;
		String atlasName = r.get(PARAM_ATLAS);
		Texture texture = null;
		if (atlasName != null) {
			TextureAtlas a = graphicsApi.getTextureAtlas(atlasName);
			int index = r.getInt(PARAM_ATLAS_TEXTURE);
			for (Texture t : a.getTextures()) {
				// Counts the index down, so the texture at zero-based index is taken, e.g. index 2
				// gives the third texture; an index past the end leaves texture null.
				if (--index < 0) {
					texture = t;
					break;
				}
			}
		} else {
			// Integer.parseInt throws NumberFormatException when the key parameter is absent or
			// not numeric.
			Integer key = Integer.parseInt(r.get(PARAM_KEY));
			Object object = graphicsApi.cache.get(key.intValue());
			int hash = r.getInt(PARAM_HASH);

			// The cached object is searched as a TextureAtlas or as a BitmapFont, matching
			// textures by hashCode; any other object leaves texture null.
			if (object instanceof TextureAtlas) {
				TextureAtlas a = (TextureAtlas) object;
				for (Texture t : a.getTextures()) {
					if (hash == t.hashCode()) {
						texture = t;
						break;
					}
				}
			}
			
			if (object instanceof BitmapFont) {
				BitmapFont a = (BitmapFont) object;
				for (TextureRegion r2 : a.getRegions()) {
					Texture t = r2.getTexture();
					if (hash == t.hashCode()) {
						texture = t;
						break;
					}
				}
			}
		}

		// When no texture matches, nothing is written to the response.
		if (texture != null) {
			writeTextureImage(texture, query);
		}
	}

	void writeTextureImage(Texture texture, HttpQuery query) throws IOException {
		// The content type is set before the output stream is fetched and the PNG is written to
		// it.
		query.response.setContentType("image/png");
		OutputStream outputStream = query.response.outputStream;
		graphicsApi.writeTexturePng(texture, outputStream);
	}
}
