/*
 * Gives a static lookup from SupaplexView keys to the ModelAwareGdxView subclasses that implement
 * those views. The map is filled once, in a static initializer, when the class is first
 * initialized. Because accessing the field triggers that initialization, a reader never sees it
 * half filled. The type bound on the value means only view classes can be stored, and a view with
 * no entry returns null from get.
 */
package lorvario.sp2.ui;

import java.util.Map;

import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.sp2.player.SupaplexView;
import lorvario.sp2.ui.components.cast.CastView;
import lorvario.sp2.ui.components.command.CommandView;
import lorvario.sp2.ui.components.common.ExitAppView;
import lorvario.sp2.ui.components.common.TermsAndPolicyView;
import lorvario.sp2.ui.components.common.TermsAndPolicyWarningView;
import lorvario.sp2.ui.components.common.WorkingView;
import lorvario.sp2.ui.components.compare.CompareView;
import lorvario.sp2.ui.components.compare.ConflictView;
import lorvario.sp2.ui.components.compare.RemoteMissingView;
import lorvario.sp2.ui.components.inapps.ExtraSavesView;
import lorvario.sp2.ui.components.inapps.ExtraSkipsView;
import lorvario.sp2.ui.components.input.custom.CustomControlView;
import lorvario.sp2.ui.components.input.custom.CustomKeysView;
import lorvario.sp2.ui.components.level.LevelManagerHelpView;
import lorvario.sp2.ui.components.level.LevelSetNameConflictView;
import lorvario.sp2.ui.components.level.LevelSetRemoveConfirmView;
import lorvario.sp2.ui.components.level.LevelSetsView;
import lorvario.sp2.ui.components.level.LevelSkipView;
import lorvario.sp2.ui.components.menu.CreditsView;
import lorvario.sp2.ui.components.settings.SettingsView;
import lorvario.sp2.ui.components.world.WorldCompletedView;
import lorvario.sp2.ui.components.world.WorldFailedView;
import lorvario.sp2.ui.components.world.WorldPausedView;
import lorvario.util.lang.LangHelper;

/**
 * Maps views to UI implementation classes.
 *
 */
public class SupaplexViewMap {

	/**
	 * The map comes from LangHelper.createMap and stays public and static, so it is shared by
	 * every caller in the process.
	 */
	public static final Map<SupaplexView, Class<? extends ModelAwareGdxView<?>>> map = LangHelper.createMap();
	
	static {
		map.put(SupaplexView.cast, CastView.class);
		map.put(SupaplexView.command, CommandView.class);
		// compare, conflict and remoteMissing all map to classes in the components.compare
		// package.
		map.put(SupaplexView.compare, CompareView.class);
		map.put(SupaplexView.conflict, ConflictView.class);
		map.put(SupaplexView.credits, CreditsView.class);
		map.put(SupaplexView.customControl, CustomControlView.class);
		map.put(SupaplexView.customKeys, CustomKeysView.class);
		// The exit key maps to ExitAppView, so the class name does not follow the key name here.
		map.put(SupaplexView.exit, ExitAppView.class);
		map.put(SupaplexView.extraSaves, ExtraSavesView.class);
		map.put(SupaplexView.extraSkips, ExtraSkipsView.class);
		map.put(SupaplexView.levelManagerHelp, LevelManagerHelpView.class);
		map.put(SupaplexView.levelSetNameConflict, LevelSetNameConflictView.class);
		map.put(SupaplexView.levelSetRemoveConfirm, LevelSetRemoveConfirmView.class);
		map.put(SupaplexView.levelSets, LevelSetsView.class);
		map.put(SupaplexView.levelSkip, LevelSkipView.class);
		map.put(SupaplexView.remoteMissing, RemoteMissingView.class);
		map.put(SupaplexView.settings, SettingsView.class);
		map.put(SupaplexView.termsAndPolicy, TermsAndPolicyView.class);
		map.put(SupaplexView.termsAndPolicyWarning, TermsAndPolicyWarningView.class);
		map.put(SupaplexView.working, WorkingView.class);
		map.put(SupaplexView.worldCompleted, WorldCompletedView.class);
		map.put(SupaplexView.worldFailed, WorldFailedView.class);
		map.put(SupaplexView.worldPaused, WorldPausedView.class);
		
	}
	
}
