/*
 * One draggable handle of an ActorTransform. update() sizes and places its actor on the stage, and
 * debug drawing renders a shape that depends on the node's type. Enter, exit and drag events go to
 * the transform, which changes the model and then calls update() on every node. transform, type
 * and dir must be set, as createNode does, before update or drawing runs.
 */
package lorvario.common.gdx.util.actor.transform;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Align;

import lorvario.common.gdx.util.ActorHelper;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.math.Dir;

public class TransformNode extends GenericBean {
	public Dir dir;
	/**
	 * Passed to the DragListener: the pointer must move beyond this distance before a drag starts.
	 */
	public float tapSquareSize = 7;
	public transient ActorTransform transform;

	@Autowired
	public CursorManager cursorManager;

	public TransformType type;
	public final MBooleanHolder hover = new MBooleanHolder();

	/**
	 * Static scratch vector shared by all nodes for both update and drawing.
	 */
	final static Vector2 v = new Vector2();
	public final Actor actor = new Actor() {
		@Override
		protected void drawDebugBounds(ShapeRenderer shapes) {
			Color defColor = transform.defaultNodeColor;
			// The node is highlighted while it is being dragged, or while it is hovered when no
			// node is being dragged.
			boolean active = TransformNode.this == transform.draggingNode
					|| (transform.draggingNode == null && hover.getBoolean());
			shapes.setColor(active ? transform.activeNodeColor : defColor);

			switch (type) {
			case move:
			case size:
				shapes.rect(getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(),
						getScaleY(), getRotation());
				break;
			case rotate:
				// Triangle from the actor's left edge to the middle of its right edge, mapped to
				// parent coordinates so that it follows the node's rotation.
				actor.localToParentCoordinates(v.set(0, 0));
				float x1 = v.x;
				float y1 = v.y;
				actor.localToParentCoordinates(v.set(0, getHeight()));
				float x2 = v.x;
				float y2 = v.y;
				actor.localToParentCoordinates(v.set(getWidth(), getHeight() / 2));
				float x3 = v.x;
				float y3 = v.y;
				shapes.triangle(x1, y1, x2, y2, x3, y3);
				break;
			case origin:
				shapes.circle(ActorHelper.getCenterX(actor), ActorHelper.getCenterY(actor), actor.getWidth() / 2);
				break;
			default:
				break;
			}
		}
	};

	public void update() {
		// Centers the node on its bounds point using the actor's current size; the move, origin
		// and rotate cases then override the size or position.
		transform.getBoundsPos(dir, v);
		Actor m = transform.getModel();
		float w = actor.getWidth();
		float h = actor.getHeight();
		float r = transform.rotation;
		int o = Align.center;

		float x = v.x - w / 2;
		float y = v.y - h / 2;

		switch (type) {
		case move:
			// The move node spans the model's stage width and height.
			w = transform.width;
			h = transform.height;
			break;
		case size:
			break;
		case origin:
			// The origin node is centered on the model's origin in stage coordinates.
			v.set(m.getOriginX(), m.getOriginY());
			m.localToStageCoordinates(v);
			x = v.x - w / 2;
			y = v.y - h / 2;
			break;
		case rotate:
			v.set(m.getOriginX(), m.getOriginY());
			m.localToStageCoordinates(v);
			// The rotate node starts at the model's origin, centered vertically, and rotates about
			// its left-middle point.
			x = v.x;
			y = v.y - h / 2;
			o = Align.left;
			break;
		}
		actor.setPosition(x, y);
		actor.setSize(w, h);
		actor.setOrigin(o);
		// Every node takes the model's stage rotation.
		actor.setRotation(r);
	}

	@Override
	public void init() {
		super.init();

		dragListener.setTapSquareSize(tapSquareSize);
		// Turns on debug drawing, which is the path through which the node's shape is drawn.
		actor.debug();
		actor.addListener(dragListener);
	}

	void handleInputAction(InputAction action, float x, float y) {
		transform.handleNodeInputAction(action, x, y, this);
	}

	final DragListener dragListener = new DragListener() {
		@Override
		public void enter(InputEvent event, float x, float y, int pointer, Actor from) {
			handleInputAction(InputAction.enter, x, y);
		}

		@Override
		public void exit(InputEvent event, float x, float y, int pointer, Actor to) {
			handleInputAction(InputAction.exit, x, y);
		}

		@Override
		public boolean mouseMoved(InputEvent event, float x, float y) {
			return super.mouseMoved(event, x, y);
		}

		@Override
		public void dragStart(InputEvent event, float x, float y, int pointer) {
			handleInputAction(InputAction.dragStart, x, y);
		}

		@Override
		public void dragStop(InputEvent event, float x, float y, int pointer) {
			handleInputAction(InputAction.dragStop, x, y);
		}

		@Override
		public void drag(InputEvent event, float x, float y, int pointer) {
			handleInputAction(InputAction.drag, x, y);
		}

	};

	/**
	 * Index passed to CursorManager on hover: a single value for move, rotate and origin, and
	 * otherwise one value per resize direction.
	 */
	public int getCursor() {
		switch (type) {
		case move:
		case rotate:
		case origin:
			return 13;
		case size:
			break;
		default:
			return 0;
		}

		// cursor index per resize direction
		switch (dir) {
		case SE:
			return 5;
		case S:
			return 9;
		case SW:
			return 4;
		case W:
			return 10;
		case NW:
			return 6;
		case N:
			return 8;
		case NE:
			return 7;
		case E:
			return 11;
		case C:
			return 13;
		default:
			return 0;

		}
	}

}
