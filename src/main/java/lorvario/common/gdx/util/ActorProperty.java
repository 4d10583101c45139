/*
 * Names actor properties together with the actor type they apply to and their value type, and
 * reads the float-valued ones from an actor.
 */
package lorvario.common.gdx.util;

import com.badlogic.gdx.scenes.scene2d.Actor;

import lorvario.util.math.PointFloat;

public enum ActorProperty {
    pos(Actor.class, PointFloat.class),
    x(Actor.class, float.class),
    y(Actor.class, float.class),
    ;

    public final Class<? extends Actor> actorType;

    public final Class<?> propertyType;

    ActorProperty(Class<? extends Actor> actorType, Class<?> propertyType) {
        this.actorType = actorType;
        this.propertyType = propertyType;
    }

    public final float getFloat(Actor a) {
        switch (this) {
        case x:
            return a.getX();
        case y:
            return a.getY();

        default:
            break;
        }
        // pos is not a float property, so it falls through to NaN instead of throwing.
        return Float.NaN;
    }

}
