/*
 * Last known position and pressed state of one touch pointer, stored in
 * MurphyOnscreenInput.pointers.
 */
package lorvario.sp2.ui.components.input;

import lorvario.util.lang.AbstractEntity;

public class PointerInfo extends AbstractEntity {
    public int id;

    public float x;
    public float y;

    public boolean pressed;
}
