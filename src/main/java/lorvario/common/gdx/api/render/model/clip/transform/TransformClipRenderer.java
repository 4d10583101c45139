/*
 * Draws a transform clip as stacked texture layers. onClipChange takes one pooled layer renderer
 * per clip layer, resolves a region for each of its frames and adds it to an inner composite. Each
 * _render reads the player's layer cursors to set every layer's frame region, size, transform and
 * color, then draws the composite under this renderer's transform. init has to set player to
 * myPlayer before the base init subscribes to that player.
 */
package lorvario.common.gdx.api.render.model.clip.transform;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import lorvario.common.api.clip.model.transform.Transform;
import lorvario.common.api.clip.model.transform.TransformClip;
import lorvario.common.api.clip.model.transform.TransformClipFrame;
import lorvario.common.api.clip.model.transform.TransformClipLayer;
import lorvario.common.api.clip.model.transform.TransformClipLayerCursor;
import lorvario.common.api.clip.model.transform.TransformClipPlayer;
import lorvario.common.api.pool.model.Pool;
import lorvario.common.gdx.api.graphics.GraphicsApi;
import lorvario.common.gdx.api.render.model.CompositeRenderer;
import lorvario.common.gdx.api.render.model.GdxRenderContext;
import lorvario.common.gdx.api.render.model.clip.AbstractClipRenderer;
import lorvario.common.gdx.util.debug.batch.BatchOpType;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.LangHelper;

public class TransformClipRenderer extends
		AbstractClipRenderer<TransformClip, TransformClipPlayer> {

	@Autowired
	public transient GraphicsApi graphicsApi;

	@Autowired
	public transient TransformClipPlayer myPlayer;

	/**
	 * helper renderer that holds layer renderers
	 */
	final CompositeRenderer renderer = new CompositeRenderer();

	/**
	 * layer renderers. child renderers of this one.
	 */
	final Array<TransformClipLayerRenderer> layerRenderers = new Array<TransformClipLayerRenderer>();

	@Autowired
	public transient Pool<TransformClipLayerRenderer> layerRendererPool;

	@Override
	public void init() {
		player = myPlayer;
		super.init();
	}

	@Override
	public void reset() {
		// Layer renderers go back to the pool before the base reset, which also resets the player.
		layerRendererPool.putAll(layerRenderers);
		super.reset();
	}



	@Override
	public void _render(GdxRenderContext context) {

        Array<TransformClipLayerCursor> layerCursors = myPlayer.layerCursors;
        final TransformClip model = myPlayer.getModel();
        if (model != null) {
			// Cursors and layer renderers are paired by index, so the cursor list needs at least
			// as many entries as layerRenderers.
			for (int i = layerRenderers.size - 1; i >= 0; i--) {
                TransformClipLayerCursor layerCursor = layerCursors.get(i);
                TransformClipFrame clipFrame = layerCursor.frame;
                TransformClipLayerRenderer layerRenderer = layerRenderers.get(i);
				// A layer is hidden when its cursor has no frame or the frame is flagged hidden;
				// below, it is also hidden when that frame's region is null.
				layerRenderer.hidden = clipFrame == null || clipFrame.hidden;

				if (!layerRenderer.hidden) {
					Transform frameTx = layerCursor.transform;
					layerRenderer.region = layerRenderer.frameRegions.get(clipFrame.index);
					if (layerRenderer.region != null) {
						layerRenderer.width = layerRenderer.region.getRegionWidth();
						layerRenderer.height = layerRenderer.region.getRegionHeight();
					}
					layerRenderer.hidden = layerRenderer.region == null;

					// The layer's own transform is reset and the cursor transform goes into
					// postTransform, passed in the order scaleX, shearY, shearX, scaleY,
					// translateX, translateY.
					layerRenderer.transform.setToIdentity();
					layerRenderer.postTransform.setTransform(frameTx.getScaleX(), frameTx.getShearY(), frameTx.getShearX(), frameTx
							.getScaleY(), frameTx.getTranslateX(), frameTx.getTranslateY());
					layerRenderer.color.set(frameTx.getRed(), frameTx.getGreen(), frameTx.getBlue(), frameTx.getAlpha());
				}
			}
		} 
		
		// Copying this renderer's transform each frame places all layers relative to it.
		renderer.transform.setTransform(transform);

		renderer.render(context);
	}
	
	

	@Override
	protected void onClipChange(final TransformClip clip) {
		// Old layers are dropped and the composite's children disposed first; a null clip then
		// leaves no layers to draw.
		layerRenderers.clear();
		renderer.disposeChildren();

		if (clip != null) {
			for (TransformClipLayer layer : clip.layers) {
				TransformClipLayerRenderer layerRenderer = layerRendererPool.get();
				layerRenderer.pool = LangHelper.cast(layerRendererPool);

				if (layer.atlas != null && layer.region != null) {
					layerRenderer.region = graphicsApi.getAtlasRegion(layer.atlas, layer.region);
				}
				layerRenderer.frameRegions.clear();
				layerRenderer.frameRegions.ensureCapacity(layer.frames.length);
				for (TransformClipFrame frame : layer.frames) {
					// A frame without its own region falls back to the layer's default region,
					// which stays null when the layer lacks an atlas or region; one entry per
					// frame keeps frameRegions aligned with clipFrame.index.
					TextureRegion region = frame.region == null ? layerRenderer.region : graphicsApi
							.getAtlasRegion(layer.atlas, frame.region);
					layerRenderer.frameRegions.add(region);
				}
				renderer.add(layerRenderer);

				layerRenderers.add(layerRenderer);
			}
		}
	}

	@Override
	public BatchOpType getBatchOpType() {
		return BatchOpType.TransformClip;
	}

	@Override
	public String getBatchOpParam() {
		return null;
	}
}
