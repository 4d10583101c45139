/*
 * Groups the compared level rows of one level set, with per-side play time holders and an expanded
 * flag for display. The set is identified by its level set info, and expansion toggles go through
 * the manager so listeners are notified.
 */
package lorvario.sp2.compare;

import lorvario.sp2.level.LevelSetInfo;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.IdAware;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.value.MBooleanHolder;

public class Compare2LevelSet extends AbstractEntity implements IdAware<String> {

    public final Registry<Compare2Level> levels = LangHelper.registry();

    public LevelSetInfo info;

    public transient CompareManager manager;

    public final MBooleanHolder expanded = LangHelper.booleanHolder();

    public final CompareLevelSet local = new CompareLevelSet(this);

    public final CompareLevelSet remote = new CompareLevelSet(this);

    public void toggleExpanded() {
        manager.toggleExpanded(this);
    }

    @Override
    public String getId() {
        return info.id;
    }

}
