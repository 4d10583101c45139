/*
 * Declares no members of its own; everything comes from AbstractIdEntity.
 */
package lorvario.common.gdx.api.gdxlayout.model;

import lorvario.util.lang.AbstractIdEntity;

public class FontFaceDef extends AbstractIdEntity {
}
