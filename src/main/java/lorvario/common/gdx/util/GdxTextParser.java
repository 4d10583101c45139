/*
 * Resolves text values, such as atlas names, renderer ids and colour numbers, into libGDX and
 * renderer objects for the generic text-parsing layer in AbstractTextParser. getValue picks a
 * branch by the requested type and looks up most assets through GraphicsApi. It builds renderers
 * from info files loaded through InfoApi, and array types recurse into getValue once per token.
 * The API beans are fetched from the inherited context on first use and cached in fields, so the
 * context must be usable before the first parse.
 */
package lorvario.common.gdx.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;

import java.lang.reflect.Array;

import lorvario.common.api.clip.ClipApi;
import lorvario.common.api.info.InfoApi;
import lorvario.common.gdx.api.graphics.GraphicsApi;
import lorvario.common.gdx.api.particle.ParticleApi;
import lorvario.common.gdx.api.particle.model.ParticleEffectRenderer2;
import lorvario.common.gdx.api.particle.model.ParticleEffectRendererInfo;
import lorvario.common.gdx.api.render.model.info.AbstractRendererInfo;
import lorvario.common.gdx.api.render.model.info.CompositeRendererInfo;
import lorvario.common.gdx.api.render.model.info.TextureRendererInfo;
import lorvario.common.gdx.api.render.v2.GroupRenderer;
import lorvario.common.gdx.api.render.v2.TextureRenderer2;
import lorvario.common.gdx.api.tfx.TfxEffectRendererInfo;
import lorvario.common.gdx.api.tfx.TfxRenderer2;
import lorvario.util.lang.StringHelper;
import lorvario.util.text.AbstractTextParser;
import lorvario.util.text.DefaultTextParser;

public class GdxTextParser extends AbstractTextParser {

    private static final String PREFIX_RENDERER = "renderers/";

    private static final String SUFFIX_RENDERER = ".renderer";

    /**
     * Passed to the AbstractTextParser constructor as the types this parser declares it can
     * produce.
     */
    public static Class<?>[] SUPPORTED_CLASSES = {NinePatch.class,
            TextureAtlas.class, TextureRegion.class, Image.class, Label.class,
            TextButton.class, NinePatchDrawable.class,
            TextureRegionDrawable.class, TiledDrawable.class,
            Label.LabelStyle.class, Color.class, GroupRenderer.class, TextureRenderer2.class
    };

    /**
     * These API fields start null and are filled by the lazy getters below; code that needs them
     * should call the getters rather than read the fields.
     */
    ClipApi clipApi;

    GraphicsApi graphicsApi;

    InfoApi infoApi;

    ParticleApi particleApi;

    public GdxTextParser() {
        super(SUPPORTED_CLASSES);
    }

    /**
     * Fetches the bean from the context on the first call and returns the cached instance
     * afterwards; the three getters below work the same way.
     */
    protected GraphicsApi getGraphicsApi() {
        if (graphicsApi == null) {
            graphicsApi = context.getBean(GraphicsApi.class);
        }
        return graphicsApi;
    }

    protected ClipApi getClipApi() {
        if (clipApi == null) {
            clipApi = context.getBean(ClipApi.class);
        }
        return clipApi;
    }

    protected InfoApi getInfoApi() {
        if (infoApi == null) {
            infoApi = context.getBean(InfoApi.class);
        }
        return infoApi;
    }

    protected ParticleApi getParticleApi() {
        if (particleApi == null) {
            particleApi = context.getBean(ParticleApi.class);
        }
        return particleApi;
    }

    /**
     * Branches are tried top to bottom and the first whose isAssignableFrom check passes decides
     * the result, so moving a branch can change which object a type gets. Null text skips all
     * parsing and yields null.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getValue(String text, Class<T> type) {
        Object r = null;
        if (text != null) {
            try {
                // Array types split the text with StringHelper.tokens and parse each token as the
                // component type, e.g. two tokens requested as TextureRegion[] give a two-element
                // array of atlas regions.
                if (type.isArray()) {
                    Class<?> componentType = type.getComponentType();
                    String[] array = StringHelper.tokens(text);
                    r = Array.newInstance(componentType, array.length);
                    int i = 0;
                    for (String s : array) {
                        Array.set(r, i++, getValue(s, componentType));
                    }
                } else if (isAssignableFrom(type, TextureRegion.class)) {
                    r = getGraphicsApi().getAtlasRegion(text);
                } else if (isAssignableFrom(type, NinePatch.class)) {
                    r = getGraphicsApi().getNinePatch(text);
                } else if (isAssignableFrom(type, TextureAtlas.class)) {
                    r = getGraphicsApi().getTextureAtlas(text);
                } else if (isAssignableFrom(type, Image.class)) {
                    // The text is a drawable id; the Image wraps the drawable GraphicsApi returns
                    // for it.
                    Drawable drawable = getGraphicsApi().getDrawable(text);
                    r = new Image(drawable);
                } else if (isAssignableFrom(type, Label.class)) {
                    // Here the text is the label's content, not an asset id, and the label takes
                    // the default skin's style.
                    r = new Label(text, getGraphicsApi().getDefaultSkin());
                } else if (isAssignableFrom(type, TextButton.class)) {
                    r = getGraphicsApi().createTextButton(text);
                } else if (isAssignableFrom(type, Label.LabelStyle.class)) {
                    r = getGraphicsApi().getStyle(text, Label.LabelStyle.class);
                } else if (isAssignableFrom(type, TextureRegionDrawable.class)) {
                    TextureRegion textureRegion = getGraphicsApi()
                            .getAtlasRegion(text);
                    r = new TextureRegionDrawable(textureRegion);
                } else if (isAssignableFrom(type, TiledDrawable.class)) {
                    TextureRegion textureRegion = getGraphicsApi()
                            .getAtlasRegion(text);
                    r = new TiledDrawable(textureRegion);
                } else if (isAssignableFrom(type, NinePatchDrawable.class)) {
                    NinePatch ninePatch = getGraphicsApi().getNinePatch(text);
                    r = new NinePatchDrawable(ninePatch);
                } else if (isAssignableFrom(type, Color.class)) {
                    // Parsed as a long so values above Integer.MAX_VALUE are accepted; intValue
                    // keeps the low 32 bits, which Color reads as RGBA8888, e.g. 4278190335
                    // (0xFF0000FF) becomes -16776961, opaque red.
                    Long colorRGBA = DefaultTextParser.parseLong(text);
                    r = new Color(colorRGBA.intValue());
                } else if (isAssignableFrom(type, GroupRenderer.class)) {
                	// The id maps to an info file path, e.g. "hero" loads
                	// "renderers/hero.renderer".
                	String path = PREFIX_RENDERER + text + SUFFIX_RENDERER;
                	CompositeRendererInfo info = getInfoApi().loadInfo(CompositeRendererInfo.class, path);
                    GroupRenderer groupRenderer = context.getBean(GroupRenderer.class);
                    groupRenderer.id = info.id;
                    // Children are added in the order the info lists its renderers.
                    for (AbstractRendererInfo rendererInfo : info.renderers) {
                    	TextureRenderer2 textureRenderer = null;
                    	if (rendererInfo instanceof TextureRendererInfo) {
                    		textureRenderer = createTextureRenderer((TextureRendererInfo) rendererInfo);
                    	}
                    	groupRenderer.children.add(textureRenderer);
                	}
                    r = groupRenderer;
                } else if (isAssignableFrom(type, TextureRenderer2.class)) {
                	String path = PREFIX_RENDERER + text + SUFFIX_RENDERER;
                    // Uses the same path scheme as the group branch, but the file is loaded
                    // directly as a single texture renderer's info.
                    r = createTextureRenderer(getInfoApi().loadInfo(TextureRendererInfo.class, path));
                } else {
                    // Reached for any type that no branch above handles.
                    parseFailure(text, type);
                }
            } catch (Exception e) {
                // Any exception from lookup or construction is reported through handle with the
                // requested type and the source text.
                handle("Failed get value of class " + type
                        + " from text: " + text, e);
            }
        }
        return (T) r;
    }

    /**
     * Takes a TextureRenderer2 bean from the context and configures it from the info; getValue
     * uses this for both the group children and the single texture renderer branch.
     */
    public TextureRenderer2 createTextureRenderer(TextureRendererInfo info) {
    	TextureRenderer2 textureRenderer = context.getBean(TextureRenderer2.class);
        textureRenderer.set(info);
        return textureRenderer;
	}

    /**
     * Same pattern for particle effects: bean from the context, then set(info); nothing in this
     * class calls it.
     */
    public ParticleEffectRenderer2 createParticleEffectRenderer(ParticleEffectRendererInfo info) {
    	ParticleEffectRenderer2 renderer = context.getBean(ParticleEffectRenderer2.class);
        renderer.set(info);
        return renderer;
	}

    public TfxRenderer2 createTfxEffectRenderer(TfxEffectRendererInfo info) {
        TfxRenderer2 renderer = context.getBean(TfxRenderer2.class);
        renderer.set(info);
        return renderer;
	}

}
