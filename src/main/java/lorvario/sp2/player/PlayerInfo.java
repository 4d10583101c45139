/*
 * Plain public fields with no logic: the inputs of the custom on-screen controls, skip and save
 * quotas, the partner-app offer, timing of world dialogs and fades, and the addresses the player
 * uses. Because the fields are read in declaration order, adding, removing or moving a field
 * changes how existing info data maps onto every field after it.
 */
package lorvario.sp2.player;

import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.math.RectFloat;

/**
 * Player settings read from the info "PlayerInfo". The fields are in the order the bean IO reads
 * them.
 */
public class PlayerInfo extends AbstractIdEntity {

	/**
	 * Skips a new player starts with
	 */
	public int maxSkipLevels;

	/**
	 * Layout of the default custom on-screen controls
	 */
	public String customInputLayoutLocation;

	public RectFloat customInputButtonDefaultBounds;

	public int customInputMaxButtons;

	public String googlePlayAppPageUrl;

	public String yarmoshLink;

	public String installAppExtraSkipsPageUrl;

	/**
	 * Package of the partner app whose install grants installAppExtraSkips
	 */
	public String installAppExtraSkipsId;

	public int installAppExtraSkips;

	/**
	 * Saves per level run before purchased saves are used
	 */
	public int saveQuotaFree;

	public float worldDialogDelay;

	public float worldFadeTime;

	/**
	 * Command server; the command code is appended to it
	 */
	public String commandUrl;

	/**
	 * Length of a command code
	 */
	public int commandIdLen;

	public String errorSenderUrl;

	public String termsOfUseUrl;

	public String privacyPolicyUrl;

}
