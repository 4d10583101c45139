package lorvario.common.gdx;

import lorvario.util.log.LogFactory;

/**
 * Marker class for debug log factory
 * 
 *
 */
public class GdxDebugLogFactory extends LogFactory {

}
