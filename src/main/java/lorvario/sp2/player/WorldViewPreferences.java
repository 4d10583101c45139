/*
 * Three mode holders, all defaulting to SP2, and a zoom of 1. Each isMusic, isSound and isView
 * check compares its own holder's current value with one mode.
 */
package lorvario.sp2.player;

import lorvario.util.lang.AbstractPrefs;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.value.MFloatHolder;

public class WorldViewPreferences extends AbstractPrefs {

	public final Holder<SupaplexMode> musicMode = LangHelper.holder(SupaplexMode.SP2);

	public final Holder<SupaplexMode> soundMode = LangHelper.holder(SupaplexMode.SP2);

	public final Holder<SupaplexMode> viewMode = LangHelper.holder(SupaplexMode.SP2);

	/**
	 * Scale of the world view; WorldViewApi limits it to Sp2ViewInfo.worldZoomRange.
	 */
	public final MFloatHolder zoom = new MFloatHolder(1);

	public boolean isMusicModeSP1() {
		return musicMode.is(SupaplexMode.SP1);
	}

	public boolean isMusicModeSP2() {
		return musicMode.is(SupaplexMode.SP2);
	}

	public boolean isSoundModeSP1() {
		return soundMode.is(SupaplexMode.SP1);
	}

	public boolean isSoundModeSP2() {
		return soundMode.is(SupaplexMode.SP2);
	}

	public boolean isViewModeSP1() {
		return viewMode.is(SupaplexMode.SP1);
	}

	public boolean isViewModeSP2() {
		return viewMode.is(SupaplexMode.SP2);
	}
}
