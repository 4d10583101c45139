/*
 * Pairs a direction with a float offset; ActorAnchors keeps a list of these.
 */
package lorvario.common.gdx.api.gdxlayout.anchors;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.math.Dir;

public class DirOffset extends AbstractEntity {
    public Dir dir;
    public float offset;
}
