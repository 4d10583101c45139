/*
 * One side's total play time for a compared level set; id and time text go through the owning set,
 * whose info and manager must be set first.
 */
package lorvario.sp2.compare;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.IdAware;

public class CompareLevelSet extends AbstractEntity implements IdAware<String> {

    public float playTime;

    public final transient Compare2LevelSet parent;

    public CompareLevelSet(Compare2LevelSet parent) {
        super();
        this.parent = parent;
    }

    @Override
    public String getId() {
        return parent.info.id;
    }

    public CharSequence getPlayTimeText() {
        return parent.manager.levelApi.getPlayTimeText(playTime);
    }

}
