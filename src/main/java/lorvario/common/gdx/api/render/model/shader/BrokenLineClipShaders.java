/*
 * Provides a lazily created shader that fades out everything below a broken line through the
 * points p1 to p4, given in window pixel coordinates. The vertex stage computes the slopes of the
 * lines p1–p2, p2–p3 and p3–p4 and passes the points on. The fragment stage evaluates each line at
 * the fragment's x and takes the highest value. It then multiplies the texture-times-vertex-color
 * alpha by a one-pixel ramp above that value.
 */
package lorvario.common.gdx.api.render.model.shader;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import lorvario.common.gdx.util.Shaders;

public class BrokenLineClipShaders {

	/**
	 * Passes false as an extra argument to createShaderProgram, unlike the other shader classes.
	 */
	public static ShaderProgram getBrokenLineClipShader() {
		if (brokenLineClipShader == null) {
			brokenLineClipShader = Shaders.createShaderProgram("brokenLine", vertexShader, fragmentShader, false);
		}
		// Returns null when creation gave null or the program did not compile; a failed program
		// stays cached, so later calls keep returning null without building it again.
		if (brokenLineClipShader == null || !brokenLineClipShader.isCompiled()) {
			return null;
		}
		return brokenLineClipShader;
	}
	
//@formatter:off	
	private static final String vertexShader = 
"attribute vec4 a_position;\n" + 
"attribute vec4 a_color;\n" +
"attribute vec2 a_texCoord0;\n" +
"uniform mat4 u_projTrans;\n" +
"uniform vec2 p1;\n" +    //    1s_____2s_____3s 
"uniform vec2 p2;\n" +    //     /     |     \   
"uniform vec2 p3;\n" +    // p1d_______________\4s
"uniform vec2 p4;\n" +    
"varying vec2 p2copy;\n" +
"varying vec2 p3copy;\n" +
"varying vec2 p4copy;\n" +
"varying vec4 v_color;\n" +
"varying vec2 v_texCoords;\n" +
"varying float coef2;\n" +
"varying float coef3;\n" +
"varying float coef4;\n" +
"void main() {\n" +
"  v_color = a_color;\n" +
"  v_color.a = v_color.a * (255.0/254.0);\n" +
"  v_texCoords = a_texCoord0;\n" +
"  gl_Position = u_projTrans * a_position;\n" +
"  coef2 = (p1.y - p2.y)/(p1.x - p2.x);\n" +
"  coef3 = (p2.y - p3.y)/(p2.x - p3.x);\n" +
"  coef4 = (p3.y - p4.y)/(p3.x - p4.x);\n" +
"  p2copy.xy = p2.xy;\n" +
"  p3copy.xy = p3.xy;\n" +
"  p4copy.xy = p4.xy;\n" +
"}";
	
	/**
	 * Each line is extended past its points, so the boundary is the highest of the three at each
	 * x; e.g. with p3 = (0, 10) and p4 = (100, 10) that line is y = 10, and if it is the highest,
	 * a fragment at y 10.5 gets alpha factor smoothstep(10, 11, 10.5) = 0.5 and one below 10 gets
	 * 0.
	 */
	private static final String fragmentShader = 
"uniform sampler2D u_texture;\n" +
"varying vec2 p2copy;\n" +
"varying vec2 p3copy;\n" +
"varying vec2 p4copy;\n" +
"varying vec4 v_color;\n" +
"varying vec2 v_texCoords;\n" +
"varying float coef2;\n" +
"varying float coef3;\n" +
"varying float coef4;\n" +
"void main() {\n" +
"  vec4 texColor = texture2D(u_texture, v_texCoords);\n" +
"  float m1 = max(\n" +
"      p3copy.y + (gl_FragCoord.x - p3copy.x) * coef3,\n" +
"      p4copy.y + (gl_FragCoord.x - p4copy.x) * coef4\n" +
"    );\n" +
"  float maxY = max(\n" +
"    m1," +
"    p2copy.y + (gl_FragCoord.x - p2copy.x) * coef2\n" +
"  );\n" +
"  float alphaMul = smoothstep(maxY, maxY+1.0, gl_FragCoord.y);\n" +
"  texColor = texColor * v_color;\n" +
"  texColor.a = texColor.a * alphaMul;\n" +
"  gl_FragColor = texColor;\n" +
"}";
//@formatter:on

	private static ShaderProgram brokenLineClipShader;
}
