/*
 * Saved manager state: the chosen set id, the skip allowance and summaries of sets with progress.
 */
package lorvario.sp2.level;

import com.badlogic.gdx.utils.Array;

import lorvario.util.lang.AbstractPrefs;
import lorvario.util.lang.LangHelper;

public class PersistentLevelManager extends AbstractPrefs {
	public String levelSetId;

	public int maxSkips;
	
	public final Array<PersistentLevelSet> sets = LangHelper.array();
}
