/*
 * Draws a texture region as a width-by-height quad that is run through the composed transform, so
 * rotation and skew apply as well as scale and translation. It maps the four corners through the
 * transform and writes them, with the tint and UV coordinates, into a shared vertex array for
 * Batch.draw. Region and size come from another renderer or from atlas lookup in the info object.
 */
package lorvario.common.gdx.api.render.v2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import lorvario.common.gdx.api.render.model.info.AbstractRendererInfo;
import lorvario.common.gdx.api.render.model.info.TextureRendererInfo;
import lorvario.common.gdx.util.GdxAffineTransform;

public class TextureRenderer2 extends TransformRenderer {

    static final int NUM_POINTS = 4;
    /**
     * Four vertices of five floats each: x, y, packed colour, u and v, the layout that Batch.draw
     * with a vertex array expects.
     */
    static final int NUM_VERTICES = 5 * NUM_POINTS;
    static final float[] VERTICES = new float[NUM_VERTICES];
    /**
     * Corner coordinates in pairs: (0,0), (0,h), (w,h), (w,0). Indices 0, 1, 2 and 7 are never
     * written and stay 0.
     */
    static float[] POINTS_SRC = new float[8];
    static float[] POINTS_DST = new float[8];
    public TextureRegion region;
    public float height;
    public float width;

    @Override
    protected void render(Batch batch, GdxAffineTransform tr, Color color) {
        // These static arrays are shared by all instances, so each render writes the corner values
        // again before using them.
        POINTS_SRC[4] = POINTS_SRC[6] = width;
        POINTS_SRC[3] = POINTS_SRC[5] = height;
        // Maps the four local corners into POINTS_DST.
        tr.transform(POINTS_SRC, 0, POINTS_DST, 0, NUM_POINTS);

        final float packedColor = color.toFloatBits();
        final float u = region.getU();
        final float v = region.getV();
        final float u2 = region.getU2();
        final float v2 = region.getV2();

        final float[] vertices = VERTICES;

        final float[] points = POINTS_DST;

        // Vertex order is bottom-left, top-left, top-right, bottom-right, with v2 at the bottom
        // and v at the top of the region.
        vertices[0] = points[0];
        vertices[1] = points[1];
        vertices[2] = packedColor;
        vertices[3] = u;
        vertices[4] = v2;

        vertices[5] = points[2];
        vertices[6] = points[3];
        vertices[7] = packedColor;
        vertices[8] = u;
        vertices[9] = v;

        vertices[10] = points[4];
        vertices[11] = points[5];
        vertices[12] = packedColor;
        vertices[13] = u2;
        vertices[14] = v;

        vertices[15] = points[6];
        vertices[16] = points[7];
        vertices[17] = packedColor;
        vertices[18] = u2;
        vertices[19] = v2;

        batch.draw(region.getTexture(), vertices, 0, vertices.length);
    }

    /**
     * Copies the chains, the region reference and the size from another texture renderer.
     */
    public void set(TextureRenderer2 texture) {
        super.set(texture);
        region = texture.region;
        width = texture.width;
        height = texture.height;
    }

    @Override
    public void set(AbstractRendererInfo renderer) {
        if (renderer instanceof TextureRendererInfo) {
            set((TextureRendererInfo) renderer);
        } else {
            super.set(renderer);
        }
    }

    public void set(TextureRendererInfo rendererInfo) {
        super.set(rendererInfo);
        // Looks up the region by atlas and region name through the injected GraphicsApi.
        region = graphicsApi.getAtlasRegion(rendererInfo.atlas, rendererInfo.region);
        width = rendererInfo.width;
        height = rendererInfo.height;
    }

    @Override
    public void reset() {
        super.reset();
        region = null;
        height = 0;
        width = 0;
    }

}
