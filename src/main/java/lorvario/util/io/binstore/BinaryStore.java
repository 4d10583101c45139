/*
 * Abstract store that hands out a BinaryEntry for a given name.
 */
package lorvario.util.io.binstore;

import lorvario.util.lang.GenericBean;

public abstract class BinaryStore extends GenericBean  {
	public abstract BinaryEntry get(String name);
}
