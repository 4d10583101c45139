/*
 * Plain record describing a font: its texture, face, font file, character set, size and a min/max
 * pair, with identity from the base entity.
 */
package lorvario.common.gdx.api.graphics;

import lorvario.util.lang.AbstractIdEntity;

public class FontHint extends AbstractIdEntity {
    public String fontTexture;
    public String face;
    public String fontFile;
    public String characters;
    public int size;
    public int min;
    public int max;
}
