/*
 * Builds renderer objects from renderer info descriptions, reusing pooled instances where a pool
 * exists. init must run before any create or get call, because it fills the four pool fields that
 * those calls read. createRenderer dispatches on the concrete info class, fills the type-specific
 * fields, recurses into composite children, and then applies the id, group, color and
 * post-transform settings shared by every type. The path-based variants first load the info
 * through the info service, from a path wrapped in the renderer prefix and suffix.
 */
package lorvario.common.gdx.api.render;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.LabelEx;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import lorvario.common.api.info.InfoApi;
import lorvario.common.api.pool.PoolApi;
import lorvario.common.api.pool.model.Pool;
import lorvario.common.gdx.api.AbstractGdxApi;
import lorvario.common.gdx.api.gdxlayout.GdxLayoutApi;
import lorvario.common.gdx.api.gdxlayout.model.LabelDef;
import lorvario.common.gdx.api.graphics.GraphicsApi;
import lorvario.common.gdx.api.particle.ParticleApi;
import lorvario.common.gdx.api.particle.model.ParticleEffectRenderer;
import lorvario.common.gdx.api.particle.model.ParticleEffectRendererInfo;
import lorvario.common.gdx.api.render.model.AbstractGdxRenderer;
import lorvario.common.gdx.api.render.model.CompositeRenderer;
import lorvario.common.gdx.api.render.model.TextRenderer;
import lorvario.common.gdx.api.render.model.TextureRenderer;
import lorvario.common.gdx.api.render.model.clip.transform.TransformClipRenderer;
import lorvario.common.gdx.api.render.model.info.AbstractRendererInfo;
import lorvario.common.gdx.api.render.model.info.ClipRendererInfo;
import lorvario.common.gdx.api.render.model.info.CompositeRendererInfo;
import lorvario.common.gdx.api.render.model.info.TextRendererInfo;
import lorvario.common.gdx.api.render.model.info.TextureRendererInfo;
import lorvario.common.gdx.api.tfx.TfxEffectRendererInfo;
import lorvario.common.gdx.api.tfx.TfxRenderer;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.Callable;

public class RenderApi extends AbstractGdxApi {

	public static final String RENDERER_PREFIX = "renderers/";

	public static final String RENDERER_SUFFIX = ".renderer";

	Pool<CompositeRenderer> compositeRendererPool;
	@Autowired
	public GdxLayoutApi gdxLayoutApi;
	@Autowired
	public GraphicsApi graphicsApi;

	@Autowired
	public InfoApi infoApi;

	@Autowired
	public ParticleApi particleApi;

	@Autowired
	public PoolApi poolApi;

	Pool<TextRenderer> textRendererPool;

	Pool<TextureRenderer> textureRendererPool;

	Pool<TransformClipRenderer> transformClipRendererPool;

	@Override
	public void init() {
		super.init();

		// Each pool factory puts the value of its own pool field into every new renderer, so a
		// renderer carries a reference to the pool it came from.
		compositeRendererPool = poolApi.getPool(CompositeRenderer.class, new Callable.CR<CompositeRenderer>() {
			public CompositeRenderer call() {
				CompositeRenderer r = new CompositeRenderer();
				r.pool = cast(compositeRendererPool);
				return r;
			}
		});
		textureRendererPool = poolApi.getPool(TextureRenderer.class, new Callable.CR<TextureRenderer>() {
			public TextureRenderer call() {
				TextureRenderer r = new TextureRenderer();
				r.pool = cast(textureRendererPool);
				return r;
			}
		});
		textRendererPool = poolApi.getPool(TextRenderer.class, new Callable.CR<TextRenderer>() {
			public TextRenderer call() {
				TextRenderer r = new TextRenderer();
				// Every pooled text renderer gets its own label built with the default skin.
				// createTextRenderer later replaces the label's bounds, style and alignment.
				Skin skin = graphicsApi.getDefaultSkin();
				r.label = new LabelEx("", skin);
				r.pool = cast(textRendererPool);
				return r;
			}
		});
		transformClipRendererPool = poolApi.getPool(TransformClipRenderer.class,
				new Callable.CR<TransformClipRenderer>() {
					public TransformClipRenderer call() {
						// Unlike the other three factories, clip renderers are obtained from the
						// bean container rather than constructed directly.
						TransformClipRenderer r = getBean(TransformClipRenderer.class);
						r.pool = cast(transformClipRendererPool);
						return r;
					}
				});
	}

	/**
	 * Copies the settings common to all renderer types. Color is set only when the info supplies
	 * one. The post-transform receives the six info components in the order scaleX, shearY,
	 * shearX, scaleY, translateX, translateY.
	 */
	void initRenderer(AbstractGdxRenderer r, AbstractRendererInfo info) {
		r.id = info.id;
		r.groupName = info.groupName;
		if (info.color != null) {
			r.color.set(info.color);
		}
		r.postTransform.setTransform(info.scaleX, info.shearY, info.shearX, info.scaleY, info.translateX,
				info.translateY);
	}

	/**
	 * Children of a composite are created recursively and added in list order, so a nested info
	 * tree yields a matching renderer tree. A composite whose child list is null ends up with no
	 * children. Any info class not matched below throws a RuntimeException. The return type is an
	 * unchecked cast to whatever T the caller expects.
	 */
	public <T extends AbstractGdxRenderer> T createRenderer(AbstractRendererInfo info) {
		AbstractGdxRenderer r;
		if (info instanceof CompositeRendererInfo) {
			CompositeRendererInfo ri = cast(info);
			r = getCompositeRenderer();
			CompositeRenderer cr = (CompositeRenderer) r;
			if (ri.renderers != null) {
				for (AbstractRendererInfo i : ri.renderers) {
					AbstractGdxRenderer rr = createRenderer(i);
					cr.add(rr);
				}
			}
		} else if (info instanceof TextureRendererInfo) {
			TextureRendererInfo ri = cast(info);
			TextureRenderer t = getTextureRenderer();
			r = t;
			t.region = graphicsApi.getAtlasRegion(ri.atlas, ri.region);
			// Here width and height come from the info, whereas createTextureRenderer takes them
			// from the region's pixel size.
			t.width = ri.width;
			t.height = ri.height;
		} else if (info instanceof TextRendererInfo) {
			TextRendererInfo ri = cast(info);
			// createTextRenderer does not call initRenderer itself; on this path it is applied at
			// the end of this method.
			r = createTextRenderer(ri);
		} else if (info instanceof ClipRendererInfo) {
			r = getTransformClipRenderer();
		} else if (info instanceof ParticleEffectRendererInfo) {
			ParticleEffectRendererInfo ri = cast(info);
			ParticleEffectRenderer p = particleApi.getParticleEffectRenderer();
			r = p;
			p.width = ri.width;
			p.height = ri.height;
			// The effect pool is looked up by effect and atlas and kept on the renderer, and the
			// effect instance is drawn from it.
			p.effectPool = particleApi.obtainEffectPool(ri.effect, ri.atlas);
			p.effect = p.effectPool.get();
		} else if (info instanceof TfxEffectRendererInfo) {
			TfxEffectRendererInfo ri = cast(info);
			// Tfx renderers come from the bean container instead of a pool.
			TfxRenderer p = context.getBean(TfxRenderer.class);
			r = p;
			p.set(ri);
		} else {
			throw new RuntimeException("Unexpected renderer info: " + info);
		}
		initRenderer(r, info);
		return (T) cast(r);
	}

	public CompositeRenderer getCompositeRenderer() {
		return compositeRendererPool.get();
	}

	public TextureRenderer getTextureRenderer() {
		return textureRendererPool.get();
	}

	public TransformClipRenderer getTransformClipRenderer() {
		return transformClipRendererPool.get();
	}

	/**
	 * Sizes the renderer to the atlas region. For example, a 64 by 32 pixel region gives width 64
	 * and height 32.
	 */
	public TextureRenderer createTextureRenderer(TextureRendererInfo info) {
		TextureRenderer r = getTextureRenderer();
		TextureRegion region = graphicsApi.getAtlasRegion(info.atlas, info.region);
		r.region = region;
		r.width = region.getRegionWidth();
		r.height = region.getRegionHeight();
		initRenderer(r, info);
		return r;
	}

	/**
	 * Only the label is configured here. Callers of this method directly get no id, group, color
	 * or post-transform applied.
	 */
	public TextRenderer createTextRenderer(TextRendererInfo info) {
		TextRenderer r = getTextRenderer();
		LabelEx label = r.label;
		LabelDef def = info.label;
		label.setBounds(def.x, def.y, def.width, def.height);
		label.setStyle(gdxLayoutApi.getLabelStyle(def));
		label.setAlignment(def.labelAlign, def.lineAlign);
		return r;
	}

	public TextRenderer getTextRenderer() {
		return textRendererPool.get();
	}

	public <T extends AbstractRendererInfo> T getRendererInfo(String path) {
		// For example, "ui/button" becomes "renderers/ui/button.renderer".
		path = RENDERER_PREFIX + path + RENDERER_SUFFIX;
		return (T) infoApi.loadInfo(AbstractRendererInfo.class, path);
	}

	public <T extends AbstractGdxRenderer> T createRenderer(String path) {
		AbstractRendererInfo info = getRendererInfo(path);
		return createRenderer(info);
	}

}
