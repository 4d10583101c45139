/*
 * Holds three lazily created distance-field text shaders that share one vertex shader. Each
 * fragment shader reads the texture's alpha as the distance value and turns it into coverage with
 * smoothstep. They differ in how they use the outline color and the u_lower and u_upper bounds.
 * Each getter compiles its program once and returns the cached instance on later calls.
 */
package lorvario.common.gdx.api.render.model.shader;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import lorvario.common.gdx.util.Shaders;

public class FontShaders {
	/**
	 * Pass-through vertex stage used by all three programs below; it forwards vertex color and
	 * texture coordinates unchanged.
	 */
	public final static String standartColorVertexShader = 
			"attribute vec4 a_position;\n" +
			"attribute vec4 a_color;\n" +
			"attribute vec2 a_texCoord0;\n" +
			"uniform mat4 u_projTrans;\n" +
			"varying vec4 v_color;\n" +
			"varying vec2 v_texCoords;\n" +
			"\n" +
			"void main()\n" +
			"{\n" +
			"   v_color = a_color;\n" +
			"   v_texCoords = a_texCoord0;\n" +
			"   gl_Position =  u_projTrans * a_position;\n" +
			"}\n";

//@formatter:off
	static final String distanceFieldWithBorderFragmentShader = 
			"uniform vec4 outlineColor;\n" +
			"uniform sampler2D u_texture;\n" +
			"uniform float u_lower;\n" +
			"uniform float u_upper;\n" +
			"varying lowp vec4 v_color;\n" +
			"varying vec2 v_texCoords;\n" +
			"void main() {\n" +
			"float distance = texture2D(u_texture, v_texCoords).a;\n" +
			"float outlineFactor = smoothstep(u_lower, u_upper, distance);\n" +
			"vec4 color = mix(outlineColor, v_color, outlineFactor);\n" +
			"float alpha = smoothstep(0.1, 0.3, distance);\n" +
			"gl_FragColor = vec4(color.rgb, color.a * alpha);\n" +
			"}";
	
	/**
	 * A distance between u_lower and u_upper blends from a fixed dark grey to the vertex color;
	 * the grey's alpha becomes v_color.a × 0.15 × outlineColor.a, so outlineColor only scales the
	 * shadow's opacity, and edge alpha ramps over 0 to 0.5, a wider soft edge than the border
	 * variant's 0.1 to 0.3.
	 */
	static final String distanceFieldWithShadowFragmentShader = 
			"lowp vec4 outlineColor2 = vec4(0.2, 0.2, 0.2, 0.15);\n" +
			"uniform vec4 outlineColor;\n" +
			"uniform sampler2D u_texture;\n" +
			"uniform float u_lower;\n" +
			"uniform float u_upper;\n" +
			"varying lowp vec4 v_color;\n" +
			"varying vec2 v_texCoords;\n" +
			"void main() {\n" +
			"outlineColor2.a = v_color.a * 0.15 * outlineColor.a;" +
			"float distance = texture2D(u_texture, v_texCoords).a;\n" +
			"float outlineFactor = smoothstep(u_lower, u_upper, distance);\n" +
			"vec4 color = mix(outlineColor2, v_color, outlineFactor);\n" +
			"float alpha = smoothstep(0.0, 0.5, distance);\n" +
			"gl_FragColor = vec4(color.rgb, color.a * alpha);\n" +
			"}";
	

	/**
	 * There is no outline blend: u_lower and u_upper set the edge ramp directly, and outlineColor
	 * adds only its alpha as an extra opacity factor; e.g. a distance halfway between the bounds
	 * gives 0.5 × v_color.a × outlineColor.a.
	 */
	static final String distanceFieldFragmentShader = 
			"uniform sampler2D u_texture;\n" +
			"uniform float u_lower;\n" +
			"uniform float u_upper;\n" +
			"varying lowp vec4 v_color;\n" +
			"varying vec2 v_texCoords;\n" +
			"uniform vec4 outlineColor;\n" +
			"void main() {\n" +
			"float distance = texture2D(u_texture, v_texCoords).a;\n" +
			"float alpha = smoothstep(u_lower, u_upper, distance);\n" +
			"gl_FragColor = vec4(v_color.rgb, alpha * v_color.a * outlineColor.a);\n" +
			"}";
	
//@formatter:on

	private static ShaderProgram distanceFieldWithBorderShader;
	private static ShaderProgram distanceFieldWithShadowShader;
	private static ShaderProgram distanceFieldShader;

	/**
	 * The program reads the u_lower, u_upper and outlineColor uniforms, which are not set here.
	 */
	public static ShaderProgram getDistanceFieldShader() {
		if (distanceFieldShader == null) {
			distanceFieldShader = Shaders.createShaderProgram("DistanceField", standartColorVertexShader, distanceFieldFragmentShader);
		}
		return distanceFieldShader;

	}

	/**
	 * Distances below u_lower take outlineColor and those above u_upper take the vertex color,
	 * while edge alpha uses the fixed 0.1 to 0.3 ramp.
	 */
	public static ShaderProgram getDistanceFieldWithBorderShader() {
		if (distanceFieldWithBorderShader == null) {
			distanceFieldWithBorderShader = Shaders.createShaderProgram("DistanceFieldWithBorder", standartColorVertexShader,
					distanceFieldWithBorderFragmentShader);
		}
		return distanceFieldWithBorderShader;
	}

	/**
	 * Same pattern as the other getters, using the shadow fragment shader.
	 */
	public static ShaderProgram getDistanceFieldWithShadowShader() {
		if (distanceFieldWithShadowShader == null) {
			distanceFieldWithShadowShader = Shaders.createShaderProgram("DistanceFieldWithShadow", standartColorVertexShader,
					distanceFieldWithShadowFragmentShader);
		}
		return distanceFieldWithShadowShader;
	}
}
