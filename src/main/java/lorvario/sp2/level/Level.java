/*
 * A pooled level entry holding its index, state, recorded time, star flag and leaderboard id, plus
 * a back-reference to its LevelSet. Text, info, play and leaderboard calls all go through
 * levelSet.levelManager, so levelSet must be assigned before any of them is used; reset returns
 * every field to its pooled default.
 */
package lorvario.sp2.level;

import lorvario.common.api.pool.model.Poolable;
import lorvario.context.annotations.Bean;
import lorvario.sp2.world.LevelInfo;
import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.lang.value.MFloatHolder;

@Bean
public class Level extends AbstractIdEntity implements Poolable {
	public int index;
	public final Holder<LevelState> state = Holder.Impl.create();
	public final MFloatHolder time = new MFloatHolder();
	public final MBooleanHolder starred = LangHelper.booleanHolder();
	public String leaderboardId;

	public transient LevelSet levelSet;

	public boolean isLocked() {
		return state.is(LevelState.LOCKED);
	}

	@Override
	public void reset() {
		// -1 marks an entry that has no level assigned after pooling.
		index = -1;
		state.set(null);
		time.setFloat(0);
		levelSet = null;
		starred.setFalse();
		leaderboardId = null;
	}

	public boolean isCompleted() {
		return state.is(LevelState.COMPLETED);
	}

	public boolean isSkipped() {
		return state.is(LevelState.SKIPPED);
	}

	/**
	 * Yields null when no positive time is stored, since getPlayTimeText only formats values above
	 * zero.
	 */
	public CharSequence getTimeText() {
		return levelSet.levelManager.levelApi.getPlayTimeText(time);
	}

	public CharSequence getIndexText() {
		return levelSet.levelManager.levelApi.getLevelIndexText(index);
	}

	public LevelInfo getLevelInfo() {
		return levelSet.levelManager.levelApi.loadLevelInfo(this);
	}

	public void play() {
		levelSet.levelManager.play(this);
	}

	public void showLeaderboard() {
		levelSet.levelManager.showLeaderboard(this);
	}

	public boolean isLeaderboardSet() {
		return leaderboardId != null;
	}
}
