/*
 * Marker with no elements, target or retention, so it gets class retention by default.
 */
package lorvario.context.annotations;

public @interface Debug {
}
