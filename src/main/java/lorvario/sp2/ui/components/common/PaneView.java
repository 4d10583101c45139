/*
 * Panel frame built around a layout's four images. init adds a clipping group holding fg, plus a
 * helper actor whose act fits bg, the clip group and both shadows to the panel each frame. While
 * fg is on a stage, the helper also stretches it to the screen. The images must be in place before
 * init.
 */
package lorvario.sp2.ui.components.common;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.GroupEx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.api.view.model.GdxView;
import lorvario.common.gdx.util.ActorHelper;

@Layout
public class PaneView extends GdxView {
	
	public Image bg;
	
	public Image fg;
	
	public Image shadowBottom;
	
	public Image shadowTop;
	
	GroupEx clip = new GroupEx();
	
	public Actor actor = new Actor() {
		
		@Override
		public void act(float delta) {
			super.act(delta);
			
			GroupEx group = (GroupEx)getView();
			ActorHelper.fillParent(clip);
			
			ActorHelper.fillParent(bg);
			
			// Shadows are 40% of the panel height; at 200 high that is 80, so the bottom shadow
			// spans -80 to 0 and the top one, placed at 280 and flipped by scaleY -1, spans 280
			// down to 200.
			float h = group.getHeight() / 2.5f;
			ActorHelper.fillParent(shadowTop);
			shadowTop.setHeight(h);
			shadowTop.setY(group.getHeight() + h);

			ActorHelper.fillParent(shadowBottom);
			shadowBottom.setHeight(h);
			shadowBottom.setY(-h);
			
			ActorHelper.fillParent(bg);
			
			if (fg.getStage() != null) {
				ActorHelper.fillScreen(fg);
			}
			
		}			
	};
	
	@Override
	public void init() {
		super.init();
		
		GroupEx group = (GroupEx) getView();
		// Clipping makes the screen-sized fg draw only within the panel's bounds.
		clip.clip = true;
		group.addActor(clip);
		
		clip.addActor(fg);
				
		shadowTop.setScaleY(-1);
				
		fg.setScaling(Scaling.fill);
		
		group.addActor(actor);
		
	}
	
}
