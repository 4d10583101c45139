/*
 * Change record that names its monitor by id; createMod fills both fields.
 */
package lorvario.common.gdx.util.debug.data;

import lorvario.util.lang.AbstractEntity;

public class AbstractMod<M extends AbstractMon> extends AbstractEntity {
    public String id;
    public transient M mon;
}
