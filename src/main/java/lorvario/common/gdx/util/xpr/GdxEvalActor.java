/*
 * Two expression functions for targeting stage actors: actor resolves a name or path from the
 * stage root, and action adds an Action to an actor and returns that actor, matching the
 * action(actor(...), src) shape built by wrapActorAction.
 */
package lorvario.common.gdx.util.xpr;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import lorvario.common.gdx.GdxContextGame;
import lorvario.util.lang.Callable;
import lorvario.util.lang.event.PayloadEvent;
import lorvario.util.xpr.XprEval;
import lorvario.util.xpr.XprFunction;

public enum GdxEvalActor implements XprEval {

	action,

	actor,

	;

	@SuppressWarnings("unchecked")
	@Override
	public final Object eval(XprFunction f) {
		switch (this) {
		case actor:
			return findActor(GdxContextGame.instance.screenApi.getStage().getRoot(),  //
					(String) f.get(0), //
					(PayloadEvent) f.find(1), //
					(Callable.CRP2<Actor, PayloadEvent, Group>) f.find(2));

		case action:
			Actor actor = (Actor) f.get(0);
			actor.addAction((Action) f.get(1));
			return actor;

		default:
			return null;
		}
	}

	/**
	 * A comma path walks down one trimmed name per segment, searching under the previous result as
	 * a Group; if a name is missing and both handler and event exist, the handler supplies the
	 * child from the parent. Example: "menu, ok" finds menu, then ok under it.
	 */
	private Actor findActor(Group root, String path,
			PayloadEvent ev, Callable.CRP2<Actor, PayloadEvent, Group> handler) {
		Actor actor = root;
		if (path.contains(",")) {
			String[] names = path.split(",");
			for (String name : names) {
				name = name.trim();
				Group parent = (Group) actor;
				actor = parent.findActor(name);
				if (actor == null && handler != null && ev != null) {
					actor = handler.call(ev, parent);
				}
			}
		} else {
			actor = root.findActor(path);
		}
		return actor;
	}
}
