/*
 * Kinds of recorded batch op; replaceWithRegions expands Spine ops into TextureRegion ops.
 */
package lorvario.common.gdx.util.debug.batch;

public enum BatchOpType {
	Box2D, Label, Particle, Spine, TextureRegion, Transform, TransformClip, Tfx
}
