package lorvario.common.api.layout;

import lorvario.util.lang.AbstractIdEntity;

/**
 * Reference to a view object
 */
public abstract class LayoutDef extends AbstractIdEntity {

}
