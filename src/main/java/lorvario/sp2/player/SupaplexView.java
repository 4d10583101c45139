/*
 * Constants carry no data and are listed alphabetically; code refers to views by constant, e.g.
 * PlayerWorkerAdapter shows and hides working.
 */
package lorvario.sp2.player;

/**
 * Views of the player shown through {@link Player#views}. Dialogs are mapped to their classes in
 * SupaplexViewMap; menu, levels, worldHud and murphyInput are registered by MainView.
 */
public enum SupaplexView {
	cast,
	command,
	compare,
	conflict,
	credits,
	customControl,
	customKeys,
	exit,
	extraSaves,
	extraSkips,
	levelManagerHelp,
	levelSetNameConflict,
	levelSetRemoveConfirm,
	levelSets,
	levelSkip,
	levels,
	menu,
	murphyInput,
	remoteMissing,
	settings,
	termsAndPolicy,
	termsAndPolicyWarning,
	working,
	worldCompleted,
	worldFailed,
	worldHud,
	worldPaused,
	;
}
