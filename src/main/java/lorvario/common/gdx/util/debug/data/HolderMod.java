/*
 * Change record for a Holder, carrying the new value as text.
 */
package lorvario.common.gdx.util.debug.data;

public class HolderMod extends AbstractMod<HolderMon> {
    public String value;
}
