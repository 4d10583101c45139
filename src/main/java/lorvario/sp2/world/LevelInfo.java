/*
 * Level layout and settings: object codes stored row-major in objs, gravity switches and the
 * infotron count. getObj(2, 1) with width 10 reads objs[12].
 */
package lorvario.sp2.world;

import lorvario.sp2.level.Level;
import lorvario.util.lang.AbstractIdEntity;

public class LevelInfo extends AbstractIdEntity {

    public int width;
    
    public int height;
    
    public byte[] objs;

    public boolean gravity;
    
    public int gravitySwitchIndices[];
    
    public boolean gravitySwitchValues[];
    
    public int infotronCount;
    
    public transient Level level;
    
    public int index;

    public byte getObj(int x, int y) {
        return objs[x + y * width];
    }
}
