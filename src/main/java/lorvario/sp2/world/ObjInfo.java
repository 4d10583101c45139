/*
 * Static description of one object type, loaded as info and shared by every Obj of that type. It
 * holds the activity type, the level character code and the index that matches Obj's type
 * constants, plus explosion, behaviour and port settings and the gravity delay.
 */
package lorvario.sp2.world;

import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.lang.LangHelper;
import lorvario.util.math.Dir;

public class ObjInfo extends AbstractIdEntity {

    public ActivityType activityType;
    public Character code;
    public byte index;
    public int explosionDelay;
    public boolean explosive, detonating;
    public boolean undestructible, unstable, edible, pushable;
    public Dir portDirs[];
    public int releaseCellBeforeMoveEnd;
    public int updatePriority;
    public int gravityDelay;

    public boolean isGravitated() {
        // A type falls only when it has a positive gravity delay.
        return gravityDelay > 0;
    }

    public boolean containsPortDir(Dir dir) {
        // A type without portDirs has no port directions.
        return portDirs != null && LangHelper.contains(portDirs, dir);
    }

    public boolean is(byte id) {
        return index == id;
    }
}
