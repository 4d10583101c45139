/*
 * Batch that renders nothing: each draw overload only checks that begin() was called, and flush()
 * only updates counters. It keeps a sprite batch's begin/end state, tint colour, blend settings
 * and matrices and returns them from its getters, while getShader() always returns null. One
 * shared instance is reached through getInstance().
 */
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.NumberUtils;

public class MockBatch implements Batch {

	/**
	 * Created once; every getInstance caller shares this object and its counters.
	 */
	private static final MockBatch instance = new MockBatch();

	public static Batch getInstance() {
		return instance;
	}

	/** Total render calls of this batch */
	public int totalRenderCalls = 0;

	/**
	 * Maximum number of sprites rendered in one batch so far.
	 **/
	public int maxSpritesInBatch = 0;

	/** Number of render calls since the last {@link #begin()}. **/
	public int renderCalls = 0;

	@Deprecated
	public static Mesh.VertexDataType defaultVertexDataType = Mesh.VertexDataType.VertexArray;

	/**
	 * Number of queued floats; flush counts 20 floats as one sprite, 4 vertices of 5 floats as in
	 * SpriteBatch.
	 */
	int idx = 0;
	Texture lastTexture = null;
	float invTexWidth = 0, invTexHeight = 0;
	boolean drawing = false;

	private final Matrix4 transformMatrix = new Matrix4();
	private final Matrix4 projectionMatrix = new Matrix4();
	private final Matrix4 combinedMatrix = new Matrix4();

	private boolean blendingDisabled = false;
	private int blendSrcFunc = GL20.GL_SRC_ALPHA;
	private int blendDstFunc = GL20.GL_ONE_MINUS_SRC_ALPHA;
	private int blendSrcFuncAlpha = GL20.GL_SRC_ALPHA;
	private int blendDstFuncAlpha = GL20.GL_ONE_MINUS_SRC_ALPHA;

	private ShaderProgram customShader = null;

	/**
	 * Packed colour as produced by Color.toFloatBits.
	 */
	float color = Color.WHITE.toFloatBits();
	private Color tempColor = new Color(1, 1, 1, 1);

	@Override
	public void begin() {
		// begin and end must alternate; calling either twice in a row throws
		// IllegalStateException.
		if (drawing)
			throw new IllegalStateException("SpriteBatch.end must be called before begin.");
		renderCalls = 0;
		// combinedMatrix is rebuilt on each begin from the current projection and transform.
		setupMatrices();

		drawing = true;
	}

	@Override
	public void end() {
		if (!drawing)
			throw new IllegalStateException("SpriteBatch.begin must be called before end.");
		if (idx > 0) {
			flush();
		}
		lastTexture = null;
		drawing = false;
	}

	/**
	 * Sets the color used to tint images when they are added to the SpriteBatch. Default is {@link Color#WHITE}.
	 */
	public void setColor(Color tint) {
		color = tint.toFloatBits();
	}

	/**
	 * Sets the color used to tint images when they are added to the SpriteBatch. Default is {@link Color#WHITE}.
	 */
	public void setColor(float r, float g, float b, float a) {
		// Components are expected in 0 to 1; red goes in the low byte and alpha in the high byte,
		// so (1, 0, 0, 1) packs to 0xFF0000FF.
		int intBits = (int) (255 * r) | ((int) (255 * g) << 8) | ((int) (255 * b) << 16) | ((int) (255 * a) << 24);
		color = NumberUtils.intToFloatColor(intBits);
	}

	/**
	 * Sets the color used to tint images when they are added to the SpriteBatch. Default is {@link Color#WHITE}.
	 */
	public void setPackedColor(float packedColor) {
		color = packedColor;
	}

	/**
	 * @return the rendering color of the SpriteBatch, see {@link #setColor (Color)}. Manipulation of the returned color has no effect
	 *         on the SpriteBatch.
	 */
	public Color getColor() {
		// The same tempColor is returned on every call, so a held result changes on the next
		// getColor.
		int intBits = NumberUtils.floatToIntColor(color);
		Color color = this.tempColor;
		color.r = (intBits & 0xff) / 255f;
		color.g = ((intBits >>> 8) & 0xff) / 255f;
		color.b = ((intBits >>> 16) & 0xff) / 255f;
		color.a = ((intBits >>> 24) & 0xff) / 255f;
		return color;
	}

	/**
	 * @see #setColor(float, float, float, float)
	 */
	public float getPackedColor() {
		return color;
	}

	public void checkDrawState() {
		if (!drawing)
			throw new IllegalStateException("SpriteBatch.begin must be called before draw.");
	}

	@Override
	public void draw(Texture texture, float x, float y, float originX, float originY, float width, float height, float scaleX,
			float scaleY) {
		checkDrawState();
	}

	@Override
	public void draw(Texture texture, float[] vertices, int offset, int length) {
		checkDrawState();
	}

	@Override
	public void draw(TextureRegion region, float x, float y, float width, float height) {
		checkDrawState();
	}

	@Override
	public void draw(TextureRegion region, float x, float y, float originX, float originY, float width, float height,
			float scaleX, float scaleY, float rotation) {
		checkDrawState();
	}

	@Override
	public void draw(Texture texture, float x, float y, float originX, float originY, float width, float height, float scaleX,
			float scaleY, float rotation, int srcX, int srcY, int srcWidth, int srcHeight, boolean flipX, boolean flipY) {
		checkDrawState();
	}

	@Override
	public void draw(Texture texture, float x, float y, float width, float height, int srcX, int srcY, int srcWidth,
			int srcHeight, boolean flipX, boolean flipY) {
		checkDrawState();
	}

	@Override
	public void draw(Texture texture, float x, float y, int srcX, int srcY, int srcWidth, int srcHeight) {
		checkDrawState();
	}

	@Override
	public void draw(Texture texture, float x, float y) {
		checkDrawState();
	}

	@Override
	public void draw(Texture texture, float x, float y, float width, float height) {
		checkDrawState();
	}

	@Override
	public void draw(TextureRegion region, float x, float y) {
		checkDrawState();
	}

	@Override
	public void draw(TextureRegion region, float x, float y, float originX, float originY, float width, float height,
			float scaleX, float scaleY, float rotation, boolean clockwise) {
		checkDrawState();
	}

	@Override
	public void draw(TextureRegion region, float width, float height, Affine2 transform) {
		checkDrawState();
	}

	@Override
	public void flush() {
		// Nothing queued means no render call is counted.
		if (idx == 0)
			return;

		renderCalls++;
		totalRenderCalls++;
		// For example idx 200 counts as 10 sprites.
		int spritesInBatch = idx / 20;
		if (spritesInBatch > maxSpritesInBatch)
			maxSpritesInBatch = spritesInBatch;

		idx = 0;

	}

	public void enableBlending() {
		// A call that changes nothing returns without flushing; a real change flushes first so
		// queued sprites keep the old setting.
		if (!blendingDisabled)
			return;
		flush();
		blendingDisabled = false;
	}

	public void disableBlending() {
		if (blendingDisabled)
			return;
		flush();
		blendingDisabled = true;
	}

	@Override
	public boolean isBlendingEnabled() {
		return !blendingDisabled;
	}

	@Override
	public void setBlendFunction(int srcFunc, int dstFunc) {
		setBlendFunctionSeparate(srcFunc, dstFunc, srcFunc, dstFunc);
	}

	public void setBlendFunctionSeparate(int srcFuncColor, int dstFuncColor, int srcFuncAlpha, int dstFuncAlpha) {
		// Unchanged functions return early; otherwise queued work is flushed before the new
		// functions are stored.
		if (blendSrcFunc == srcFuncColor && blendDstFunc == dstFuncColor && blendSrcFuncAlpha == srcFuncAlpha
				&& blendDstFuncAlpha == dstFuncAlpha)
			return;
		flush();
		blendSrcFunc = srcFuncColor;
		blendDstFunc = dstFuncColor;
		blendSrcFuncAlpha = srcFuncAlpha;
		blendDstFuncAlpha = dstFuncAlpha;
	}

	@Override
	public int getBlendSrcFunc() {
		return blendSrcFunc;
	}

	@Override
	public int getBlendDstFunc() {
		return blendDstFunc;
	}

	@Override
	public int getBlendSrcFuncAlpha() {
		return blendSrcFuncAlpha;
	}

	@Override
	public int getBlendDstFuncAlpha() {
		return blendDstFuncAlpha;
	}

	@Override
	public Matrix4 getProjectionMatrix() {
		// The internal matrix is returned by reference; edits to it reach combinedMatrix only on
		// the next begin or set call.
		return projectionMatrix;
	}

	@Override
	public Matrix4 getTransformMatrix() {
		return transformMatrix;
	}

	@Override
	public void setProjectionMatrix(Matrix4 projection) {
		// While drawing, queued sprites are flushed under the old matrix and combinedMatrix is
		// rebuilt; outside begin/end only the stored matrix changes.
		if (drawing)
			flush();
		projectionMatrix.set(projection);
		if (drawing)
			setupMatrices();
	}

	@Override
	public void setTransformMatrix(Matrix4 transform) {
		if (drawing)
			flush();
		transformMatrix.set(transform);
		if (drawing)
			setupMatrices();
	}

	private void setupMatrices() {
		combinedMatrix.set(projectionMatrix).mul(transformMatrix);
	}

	public void setShader(ShaderProgram shader) {
		if (drawing) {
			flush();
		}
		// Stored, yet getShader still returns null.
		this.customShader = shader;
		if (drawing) {
			setupMatrices();
		}
	}

	/**
	 * @return always null, this batch has no shader.
	 */
	public ShaderProgram getShader() {
		return null;
	}

	/**
	 * @return true if currently between begin and end.
	 */
	public boolean isDrawing() {
		return drawing;
	}

	@Override
	public void dispose() {
	}
}
