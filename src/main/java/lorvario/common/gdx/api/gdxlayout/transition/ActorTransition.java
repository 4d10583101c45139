/*
 * Kinds of show/hide animation: a slide with optional fade, or a fade alone.
 */
package lorvario.common.gdx.api.gdxlayout.transition;

public enum ActorTransition {
  SLIDE,
  ALPHA
  ;
}
