/*
 * Lazily builds one shared shader that multiplies texture color by vertex color and fades it out
 * near the edges of a rectangle given in window pixels.
 */
package lorvario.common.gdx.api.render.model.shader;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import lorvario.common.gdx.util.Shaders;

public class ClipShaders {
	
	private static ShaderProgram clipShader;
	
//@formatter:off	
	static final String vertexShader = 
"attribute vec4 a_position;\n" + 
"attribute vec4 a_color;\n" +
"attribute vec2 a_texCoord0;\n" +
"uniform mat4 u_projTrans;\n" +
"varying vec4 v_color;\n" +
"varying vec2 v_texCoords;\n" +
"void main() {\n" +
"v_color = a_color;\n" +
"v_color.a = v_color.a * (255.0/254.0);\n" +
"v_texCoords = a_texCoord0;\n" +
"gl_Position = u_projTrans * a_position;\n" +
"}";
	
	/**
	 * uMin.xy and uMax.xy are the outer edges where alpha reaches 0, and uMin.zw and uMax.zw are
	 * the inner edges where it reaches 1; e.g. uMin.x = 10 and uMin.z = 20 give factor 0.5 at x =
	 * 15, and the x and y factors multiply.
	 */
	private static final String fragmentShader = 
"uniform sampler2D u_texture;\n" +
"uniform vec4 uMin;\n" +
"uniform vec4 uMax;\n" +
"varying vec4 v_color;\n" +
"varying vec2 v_texCoords;\n" +
"void main() {\n" +
"vec4 texColor = texture2D(u_texture, v_texCoords);\n" +
"float alphaMul = smoothstep(uMin.x, uMin.z, gl_FragCoord.x) * (1.0 - smoothstep(uMax.z, uMax.x, gl_FragCoord.x));\n" +
"alphaMul *= smoothstep(uMin.y, uMin.w, gl_FragCoord.y) * (1.0 - smoothstep(uMax.w, uMax.y, gl_FragCoord.y));\n" +
"texColor *= v_color;\n" +
"texColor.a *=  alphaMul;\n" +
"gl_FragColor = texColor;\n" +
"}";
	//@formatter:on

	
	public static ShaderProgram getClipShader() {
		// Created on the first call and then reused.
		if (clipShader == null) {
			clipShader = Shaders.createShaderProgram("clip", vertexShader, fragmentShader);
		}
		return clipShader;
	}
}
