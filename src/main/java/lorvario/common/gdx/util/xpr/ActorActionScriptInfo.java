/*
 * Script info whose prepare wraps the script source once so it runs as an action on the named
 * actor; the prepared flag stops a second wrap.
 */
package lorvario.common.gdx.util.xpr;

import lorvario.common.api.view.ScriptInfo;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.event.PayloadEnum;

public abstract class ActorActionScriptInfo<T extends PayloadEnum> extends ScriptInfo<T> {

	public static final String wrapActorAction(String src, String actorName) {
		// Example: src "fadeIn(1)" with actor "hud" becomes "action(actor('hud', event, call),
		// fadeIn(1))".
		return StringHelper.format("%s(%s('%s', %s, %s), %s)", GdxEvalActor.action.name(),
				GdxEvalActor.actor.name(), actorName,
				"event", "call", src);
	}

	public String actor;

	boolean prepared;

	@Override
	public void prepare() {
		if (!prepared) {
			script.src = wrapActorAction(script.src, actor);
			prepared = true;
		}
	}
}
