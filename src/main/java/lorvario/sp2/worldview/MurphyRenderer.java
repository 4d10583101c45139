/*
 * Draws the Murphy object each frame. It picks a renderer: a fixed texture in debug mode,
 * otherwise a Murphy state clip, a push clip, a generic object clip, or a static texture when no
 * clip applies. It sets the clip's progress through the view, then draws once, or twice under
 * per-cell clipping while Murphy is in a port.
 */
package lorvario.sp2.worldview;

import lorvario.common.gdx.api.render.model.AbstractGdxRenderer;
import lorvario.common.gdx.api.render.model.clip.transform.TransformClipRenderer;
import lorvario.context.annotations.Preferences;
import lorvario.sp2.SupaplexDebugSettings;
import lorvario.sp2.world.MurphyObj;
import lorvario.sp2.world.Obj;
import lorvario.util.math.PointFloat;

public class MurphyRenderer extends WorldViewAdapter {

	@Preferences
	SupaplexDebugSettings debugSettings;

	@Override
	public void render(Obj renderObj) {
		MurphyObj murphyObj = renderObj.murphyObj;
		AbstractGdxRenderer renderer;
		if (debugSettings.useStaticMurphyRenderer) {
			// Slot 2 of the static table is the Murphy entry, the same index that
			// getClipRenderer's case 2 treats as Murphy.
			renderer = rendererFactory.staticObjRenderers[2];
		} else {
			TransformClipRenderer clipRenderer;
			if (murphyObj.state != null) {
				clipRenderer = rendererFactory.getMurphyStateRenderer(murphyObj);
				renderer = clipRenderer;
				boolean time = !debugSettings.dontUseTime;
				float completion = murphy.getStateCompletion(time);
				view.setClipCompletion(clipRenderer, completion);
			} else if (murphyObj.isPushing()) {
				clipRenderer = rendererFactory.getMurphyPushRenderer(renderObj.dir);
				renderer = clipRenderer;
				view.setClipCompletion(clipRenderer);
			} else {
				clipRenderer = rendererFactory.getClipRenderer(renderObj);
				renderer = clipRenderer;
				if (renderer != null) {
					view.setClipCompletion(clipRenderer);
				} else {
					renderer = rendererFactory.getTextureRenderer(renderObj);
				}
			}
		}
		// Dummy Murphy objects never take the two-cell path, whatever the port check would return.
		boolean enteredPort = !murphyObj.dummy && murphy.isInPort();
		if (enteredPort) {
			Boolean clip = view.clip(renderObj.cell);
			view.render(renderer);
			view.endClip(clip);

			// The shared view position is shifted in place by one step along the object's
			// direction, so the second draw lands on the move target cell and is clipped to it.
			PointFloat objPos = view.objPos;
			objPos.x += renderObj.dir.vx;
			objPos.y += renderObj.dir.vy;
			clip = view.clip(renderObj.moveTargetCell);
			view.render(renderer);
			view.endClip(clip);
		} else {
			view.render(renderer);
		}
	}

}
