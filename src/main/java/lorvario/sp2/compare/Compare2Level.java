/*
 * One level row pairing local and remote states within a compared set; its index text comes from
 * the level API reached through the set's manager.
 */
package lorvario.sp2.compare;

import lorvario.util.lang.AbstractIdEntity;

public class Compare2Level extends AbstractIdEntity {
    public int index;

    public final Compare2LevelSet parent;

    public final CompareLevel local = new CompareLevel(this);

    public final CompareLevel remote = new CompareLevel(this);

    public Compare2Level(Compare2LevelSet parent) {
        super();
        this.parent = parent;
    }

    public CharSequence getIndexText() {
        return parent.manager.levelApi.getLevelIndexText(index);
    }

}
