/*
 * Loads named texture atlases through GdxHelper on first request and keeps them in a registry, so
 * each name is loaded once. Regions can be addressed as an atlas name and a region name joined by
 * ATLAS_REGION_DELIMITER. As an HttpProcessor, it renders the registry as an EasyUI data grid.
 */
package lorvario.common.gdx.api.graphics.atlas;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import lorvario.common.gdx.util.GdxHelper;
import lorvario.common.gdx.util.TextureAtlasEx;
import lorvario.util.html.HtmlWriter;
import lorvario.util.html.easyui.EasyUI;
import lorvario.util.html.easyui.EasyUIDataGrid;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.registry.RegistryMap;
import lorvario.util.lang.registry.impl.RegistryMapImpl;
import lorvario.util.net.http.HttpProcessor;
import lorvario.util.net.http.HttpRequest;
import lorvario.util.net.http.HttpResponse;

public class DefaultAtlasManager extends GenericBean implements AtlasFactory, HttpProcessor {

	/**
	 * GeneratedAtlasManager also uses this prefix to build page info and image paths.
	 */
	public static final String ATLAS_FILE_PREFIX = "atlases/";

	public static final String ATLAS_FILE_SUFFIX = ".atlas";

	public static final String ATLAS_REGION_DELIMITER = ">";

	public final RegistryMap<TextureAtlasEx, String> atlases = RegistryMapImpl.createMap();

	public TextureAtlas getTextureAtlas(String name) {
		TextureAtlasEx atlas = atlases.findByKey(name);
		if (atlas == null) {
			atlas = GdxHelper.loadTextureAtlas(name);
			atlases.add(atlas);
		}
		return atlas;
	}

	public TextureAtlas.AtlasRegion getAtlasRegion(String atlasName, String regionName) {
		TextureAtlas atlas = getTextureAtlas(atlasName);
		TextureAtlas.AtlasRegion region = atlas.findRegion(regionName);
		validate(region != null, "Region not found: %s > %s", atlasName, regionName);
		return region;
	}

	/**
	 * Splits at the first delimiter, so "ui>button" gives atlas "ui" and region "button"; a path
	 * without the delimiter fails validation.
	 */
	public TextureAtlas.AtlasRegion getAtlasRegion(String path) {
		int p = path.indexOf(ATLAS_REGION_DELIMITER);
		validate(p != -1, path);
		String atlasName = path.substring(0, p);
		String regionName = path.substring(p + 1);
		return getAtlasRegion(atlasName, regionName);
	}

	@Override
	public void processRequest(HttpRequest request) {

	}

	@Override
	public void processResponse(HttpResponse response, HtmlWriter writer) {
		// Lists the registered atlases in a grid with name, loadDuration and loadTime columns;
		// renderDataScript supplies the rows from the registry.
		EasyUIDataGrid table = new EasyUI(writer).dataGrid().title("atlases").fitColumns().rownumbers();
		table.addColumn("name");
		table.addColumn("loadDuration");
		table.addColumn("loadTime");
		table.render(writer);
		table.renderDataScript(writer, atlases);
	}

}
