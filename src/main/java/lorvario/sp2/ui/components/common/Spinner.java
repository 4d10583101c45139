/*
 * Animates two actors rotating opposite ways at different speeds inside a group. start scales the
 * group in from double size while fading in, and stop scales it out while fading and hiding. The
 * rotations are added on the first start and run forever. started makes repeated start or stop
 * calls return early, and hide cuts any transition and hides at once.
 */
package lorvario.sp2.ui.components.common;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

import lorvario.common.gdx.util.ActorHelper;
import lorvario.util.lang.GenericBean;

/**
 * CW rotating image behind CCW one should create impression of light spin
 */
public class Spinner extends GenericBean {

	public Actor ccw;

	public Actor cw;
	
	/**
	 * Ensures the endless rotations are added only once, since they keep running after stop.
	 */
	boolean rotating;
	
	boolean started;
	
	public final Group group = new Group();
	
	float fadeTime = .3f;
	
	public void start() {
		if (started) return;
		started = true;
		if (!rotating) {
			// Centred origins make the actors rotate, and the group scale, about their centres, so
			// their sizes must be set first.
			ActorHelper.centerOrigin(cw);
			ActorHelper.centerOrigin(ccw);
			ActorHelper.centerOrigin(group);
			cw.addAction(Actions.forever(Actions.rotateBy(180, 1, Interpolation.linear)));							
			ccw.addAction(Actions.forever(Actions.rotateBy(-180, 1.3f, Interpolation.linear)));
			rotating = true;
		}
		
		// Alpha 0 and scale 2 are applied before show, so no frame appears at full opacity before
		// the 0.3 s scale-in and fade.
		SequenceAction a = Actions.sequence(
				Actions.alpha(0), 
				Actions.show(), 
				Actions.scaleTo(2, 2), 
				Actions.parallel(Actions.scaleTo(1, 1, fadeTime, Interpolation.swingIn), Actions.fadeIn(fadeTime)));
		ActorHelper.enqueueAction(group, a);
	}
	
	public void stop() {
		if (!started) return;
		started = false;
		
		SequenceAction a = Actions.sequence(Actions.parallel(
				Actions.scaleTo(2, 2, fadeTime, Interpolation.swingIn), 
				Actions.sequence(
						Actions.fadeOut(fadeTime), 
						Actions.hide()
				)));
		ActorHelper.enqueueAction(group, a);
	}
	
	public void hide() {
		group.clearActions();
		group.setVisible(false);
	}
	
	
}
