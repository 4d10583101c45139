/*
 * Base for views bound to a Player model. Each event from the bound "events" source reaches the
 * final onPlayerEvent, which reads its type as a PlayerEvent and passes both to the two-argument
 * hook. Subclasses override that hook. Preferences and view info are injected into fields.
 */
package lorvario.sp2.ui.components.common;

import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodEvents;
import lorvario.context.annotations.Info;
import lorvario.context.annotations.Preferences;
import lorvario.sp2.player.Player;
import lorvario.sp2.player.PlayerEvent;
import lorvario.sp2.player.PlayerPreferences;
import lorvario.sp2.ui.Sp2ViewInfo;
import lorvario.util.lang.event.PayloadEvent;

public abstract class AbstractPlayerView extends ModelAwareGdxView<Player> {
	
	@Preferences
	public PlayerPreferences preferences;
	
	@BindMethodEvents(@Bind(value = "events"))
	public final void onPlayerEvent(PayloadEvent event) {
		onPlayerEvent(event, event.<PlayerEvent>getType());
	}
	
	@Info
	public Sp2ViewInfo viewInfo;
	
	/**
	 * Does nothing by default, so subclasses handle only the event types they need.
	 */
	protected void onPlayerEvent(PayloadEvent event, PlayerEvent type) {
	}

}
