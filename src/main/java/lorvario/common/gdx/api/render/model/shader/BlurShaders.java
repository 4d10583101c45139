/*
 * Builds one shared blur shader program on first request. The vertex stage computes four sampling
 * offsets along the dir uniform, scaled to texture coordinates. The fragment stage sums the center
 * sample with four mirrored pairs, nine taps in all. The weights add up to 1 (0.2270 plus twice
 * 0.3865), so flat areas keep their brightness. One pass blurs along one direction only.
 */
package lorvario.common.gdx.api.render.model.shader;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import lorvario.common.gdx.util.Shaders;

public class BlurShaders {

//@formatter:off	
	private static final String vertexShader = 
"attribute vec4 a_position;\n" +
"attribute vec2 a_texCoord0;\n" +
"uniform sampler2D u_texture;\n" +
"uniform mat4 u_projTrans;\n" +
"uniform vec2 dir;\n" +
"varying vec2 v_texCoord;\n" +
"varying vec2 offset[5];\n" +
"varying float weight[5];\n" +
"void main() {\n" +
"  ivec2 textureBounds = textureSize2D(u_texture,0);\n" +
"  offset[0] = vec2(0,0);\n" +
"  offset[1] = vec2(dir.xy * 0.2)/textureBounds;\n" +
"  offset[2] = vec2(dir.xy * 0.4)/textureBounds;\n" +
"  offset[3] = vec2(dir.xy * 0.6)/textureBounds;\n" +
"  offset[4] = vec2(dir.xy * 0.8)/textureBounds;\n" +
"  weight[0] = 0.2270270270;\n" +
"  weight[1] = 0.1945945946;\n" +
"  weight[2] = 0.1216216216;\n" +
"  weight[3] = 0.0540540541;\n" +
"  weight[4] = 0.0162162162;\n" +   
"  v_texCoord = a_texCoord0;\n" +
"  gl_Position = u_projTrans * a_position;\n" +
"}";
	
	/**
	 * Offsets are 0.2 to 0.8 of dir, in texels divided by texture size; with dir = (5, 0) on a
	 * 100-pixel-wide texture, offset[1] is (0.01, 0), one texel, and offset[4] is four texels,
	 * each sampled on both sides.
	 */
	private static final String fragmentShader = 
"uniform sampler2D u_texture;\n" +
"varying vec2 offset[5];\n" +
"varying float weight[5];\n" +
"varying vec2 v_texCoord;\n" +
"void main() {\n" +
"  vec4 sum = texture2D( u_texture, v_texCoord ) * weight[0];\n" +
"  for (int i=1; i<5; i++) {\n" +
"    sum += texture2D( u_texture, v_texCoord+offset[i] ) * weight[i];\n" +
"    sum += texture2D( u_texture, v_texCoord-offset[i] ) * weight[i];\n" +
"  }\n" +
"gl_FragColor = sum;\n" +
"}";
//@formatter:on
	private static ShaderProgram blurShader;

	/**
	 * Created on the first call and cached in the static field, so every caller gets the same
	 * program.
	 */
	public static ShaderProgram getBlurShader() {
		if (blurShader == null) {
			blurShader = Shaders.createShaderProgram("blur", vertexShader, fragmentShader);
		}
		return blurShader;
	}
	
}
