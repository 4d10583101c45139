/*
 * Lets the user edit a scene2d actor interactively. Binding to an actor adds a set of handle nodes
 * (move, rotate, origin, and one size node for each direction except C) and an optional info
 * label, either to the target group or to the model's stage. Each frame, and after each handled
 * input, update() maps the model's corners to stage coordinates, derives the stage rotation, width
 * and height, and repositions every node from them. Nodes pass pointer events to
 * handleNodeInputAction, which changes the model against a snapshot taken at drag start and fires
 * begin and end events. init must run before binding, because it creates the nodes that onBind
 * adds.
 */
package lorvario.common.gdx.util.actor.transform;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.math.Dir;
import lorvario.util.math.PointFloat;
import lorvario.util.math.RectFloat;

public class ActorTransform extends BindableImpl<Actor> {

	/**
	 * Order in which corners are written into bounds, so each corner lands at the index pair
	 * documented on that array.
	 */
	static final Dir[] BOUNDS_DIR_ORDER = { Dir.SW, Dir.SE, Dir.NE, Dir.NW };
	/**
	 * Node sizes in stage units; the move node ignores these and takes the model's stage size
	 * instead.
	 */
	static final int NODE_SIZE_SIZE = 8;
	static final int NODE_ORIGIN_SIZE = 14;
	static final int NODE_ROTATE_WIDTH = 100;
	static final int NODE_ROTATE_HEIGHT = 14;

	@Autowired
	public CursorManager cursorManager;

	@Autowired
	public GenericPayloadEventManager<ActorTransformEventType> events;

	public Color activeNodeColor = Color.YELLOW;
	public Color defaultNodeColor = Color.LIGHT_GRAY;

	/**
	 * The node being dragged, or null. While it is set, hover and cursor changes are ignored and
	 * only this node is drawn as active.
	 */
	public TransformNode draggingNode;
	/**
	 * height, rotation and width are stage-space values that update() recomputes from bounds;
	 * rotation is the angle of the SW-SE edge in degrees.
	 */
	public float height;
	public TransformNode moveNode;
	public TransformNode rotateNode;
	public TransformNode originNode;
	public float rotation;
	public float width;

	/**
	 * Optional. If set, all node actors will be added to this group instead of the stage.
	 */
	public Group group;
	public boolean showInfo = true;

	@GdxLabel(ex = false)
	public Label info;

	/**
	 * Every created node, in creation order; onBind, onUnbind and update all iterate over it.
	 */
	public final Array<TransformNode> nodes = LangHelper.array();

	/**
	 * SW -> 0, SE -> 2, NE -> 4, NW -> 6
	 */
	public final float[] bounds = new float[8];

	@Override
	public void init() {
		super.init();

		updateActor.setName("tx-update");

		moveNode = createNode(TransformType.move, Dir.C);
		rotateNode = createNode(TransformType.rotate, Dir.C);
		rotateNode.actor.setSize(NODE_ROTATE_WIDTH, NODE_ROTATE_HEIGHT);
		originNode = createNode(TransformType.origin, Dir.C);
		originNode.actor.setSize(NODE_ORIGIN_SIZE, NODE_ORIGIN_SIZE);
		// One size node for each direction other than C, each placed on a corner or an edge
		// midpoint.
		for (Dir dir : Dir.values()) {
			if (dir != Dir.C) {
				createNode(TransformType.size, dir).actor.setSize(NODE_SIZE_SIZE, NODE_SIZE_SIZE);
			}
		}
	}

	/**
	 * Writes the stage position of a corner, edge midpoint or center of the model's bounds into
	 * pf; any other direction leaves pf untouched. For example, SW (0, 0) and NE (10, 20) give C
	 * (5, 10).
	 */
	public void getBoundsPos(Dir dir, PointFloat pf) {
		float[] bs = this.bounds;
		switch (dir) {
		case C:
			// median from SW and NE
			getMedian(bs[0], bs[1], bs[4], bs[5], pf);
			break;
		case S:
			// median from SW-SE
			getMedian(bs[0], bs[1], bs[2], bs[3], pf);
			break;
		case W:
			// median from NW-SW
			getMedian(bs[6], bs[7], bs[0], bs[1], pf);
			break;
		case E:
			// median from SE-NE
			getMedian(bs[2], bs[3], bs[4], bs[5], pf);
			break;
		case N:
			// median from NW-NE
			getMedian(bs[4], bs[5], bs[6], bs[7], pf);
			break;
		case SW:
			pf.set(bs[0], bs[1]);
			break;
		case SE:
			pf.set(bs[2], bs[3]);
			break;
		case NW:
			pf.set(bs[6], bs[7]);
			break;
		case NE:
			pf.set(bs[4], bs[5]);
			break;
		default:
			break;
		}
	}

	/**
	 * Goes through the shared scratch point pt, so the result is overwritten by later calls from
	 * update() or from drag handling.
	 */
	public void getBoundsPos(Dir dir, Vector2 v) {

		getBoundsPos(dir, pt);
		v.set(pt.x, pt.y);
	}

	/**
	 * Midpoint of the two points; for example, (2, 4) and (6, 0) give (4, 2).
	 */
	public void getMedian(float x1, float y1, float x2, float y2, PointFloat pf) {
		pf.x = x1 + (x2 - x1) / 2;
		pf.y = y1 + (y2 - y1) / 2;
	}

	/**
	 * The node is taken from the context rather than created with new. It then gets its transform,
	 * type, direction and a name such as tx-size-NE, and is appended to nodes.
	 */
	TransformNode createNode(TransformType type, Dir dir) {
		TransformNode node = context.getBean(TransformNode.class);
		node.transform = this;
		node.type = type;
		node.dir = dir;

		String name = "tx-" + type.name();
		if (dir != null) {
			name += "-" + dir.name();
		}
		node.actor.setName(name);
		nodes.add(node);
		return node;
	}

	@Override
	protected void onBind(Actor model) {
		super.onBind(model);

		if (showInfo) {
			info.setPosition(10, 40);
			addActor(info);
		}
		// updateActor joins the stage so that its act() refreshes the nodes every frame.
		addActor(updateActor);
		for (TransformNode node : nodes) {
			addActor(node.actor);
		}
		// Positions the nodes at once, so they do not wait for the first act.
		update();
	}

	/**
	 * Without a group, the model must already be on a stage, because otherwise getStage() gives
	 * null.
	 */
	void addActor(Actor actor) {
		if (group != null) {
			group.addActor(actor);
		} else {
			model.getStage().addActor(actor);
		}
	}

	@Override
	protected void onUnbind(Actor model) {
		// info is removed even when showInfo was off; calling remove() on an actor that has no
		// parent does nothing.
		info.remove();
		updateActor.remove();
		for (TransformNode node : nodes) {
			node.actor.remove();
		}
		super.onUnbind(model);
	}

	/**
	 * Invisible actor whose act() calls update() every frame, so the nodes follow the model even
	 * when other code moves it.
	 */
	final Actor updateActor = new Actor() {
		@Override
		public void act(float delta) {
			super.act(delta);

			// stage must be not null for correct calculations
			update();
		}
	};

	void update() {
		// Moving the model's rectangle to (0, 0) gives its corners in local coordinates, which are
		// then mapped to stage coordinates.
		ActorHelper.getBounds(model, rc).moveTo(0, 0);

		int index = 0;
		for (Dir dir : BOUNDS_DIR_ORDER) {
			rc.getPoint(dir, pt);
			v.set(pt.x, pt.y);
			model.localToStageCoordinates(v);
			bounds[index++] = v.x;
			bounds[index++] = v.y;
		}

		// rotation and width
		float[] bs = this.bounds;
		// Example: an unrotated 30 x 20 actor at stage (10, 10) has SW (10, 10), SE (40, 10) and
		// NE (40, 30), giving rotation 0, width 30 and height 20.
		v.set(bs[2], bs[3]).sub(bs[0], bs[1]);
		rotation = v.angle();
		width = v.len();

		// height
		v.set(bs[4], bs[5]).sub(bs[2], bs[3]);
		height = v.len();

		for (TransformNode node : nodes) {
			node.update();
		}

		if (showInfo) {
			info.setText(getInfoText());
		}

	}

	/**
	 * x and y arrive in the node actor's local coordinates and are first converted to stage
	 * coordinates. The drag math works in the model's parent coordinates, and uses the model
	 * itself when it has no parent.
	 */
	void handleNodeInputAction(InputAction action, float x, float y, TransformNode node) {
		Actor parent = LangHelper.nvl(model.getParent(), model);

		Dir dir = node.dir;
		TransformType type = node.type;
		v.set(x, y);
		node.actor.localToStageCoordinates(v);
		switch (action) {
		case enter:
			// Hover and cursor change only while no drag is running, so crossing other nodes
			// during a drag has no effect.
			if (draggingNode == null) {
				node.hover.setTrue();
				int cursor = node.getCursor();
				cursorManager.setCursor(cursor);
			}
			break;
		case exit:
			if (draggingNode == null) {
				node.hover.setFalse();
				cursorManager.setCursor(0);
			}
			break;
		case dragStart:
			draggingNode = node;
			// Snapshots of the pointer (in parent coordinates) and of the model's geometry; every
			// drag step is computed from these, not from the previous step.
			dragStartPosParent.set(v);
			parent.stageToLocalCoordinates(dragStartPosParent);
			dragStartActorState.fromActor(model);
			events.fireEvent(ActorTransformEventType.transformBegin, this);
			break;
		case drag:
			switch (type) {
			case move:
				// Example: moving the pointer from (100, 50) to (110, 45) with a start position of
				// (20, 30) moves the model to (30, 25).
				parent.stageToLocalCoordinates(v);
				v.sub(dragStartPosParent);
				model.setX(dragStartActorState.x + v.x);
				model.setY(dragStartActorState.y + v.y);
				break;
			case origin:
				// negTransform turns the pointer into an offset from the start origin along the
				// model's unrotated, unscaled axes; adding that offset moves the origin under the
				// pointer.
				parent.stageToLocalCoordinates(v);
				v.mul(dragStartActorState.negTransform);
				float nx = v.x;
				float ny = v.y;
				model.setOrigin(dragStartActorState.ox + v.x, dragStartActorState.oy + v.y);
				// The position is recomputed through the start transforms so that the rotated and
				// scaled actor stays where it was drawn; for an unrotated, unscaled actor the
				// position stays unchanged.
				v.set(dragStartActorState.x, dragStartActorState.y);
				v.mul(dragStartActorState.negTransform);
				v.add(nx, ny);
				v.mul(dragStartActorState.posTransform);
				v.add(-nx, -ny);
				model.setPosition(v.x, v.y);
				break;
			case rotate:
				// The rotation becomes the angle in degrees from the model's origin to the
				// pointer; a pointer straight above the origin gives 90.
				parent.stageToLocalCoordinates(v);
				v.sub(model.getX() + model.getOriginX(), model.getY() + model.getOriginY());
				model.setRotation(v.angle());
				break;
			case size:
				// The pointer delta plus the start origin, passed through negTransform, gives the
				// delta along the model's own unrotated, unscaled axes.
				parent.stageToLocalCoordinates(v);
				v.sub(dragStartPosParent);
				v.add(dragStartActorState.x + dragStartActorState.ox, dragStartActorState.y + dragStartActorState.oy);
				v.mul(dragStartActorState.negTransform);

				float wdx = 0, hdx = 0;
				float wd = 0, hd = 0;
				// A -1 direction component grows the size by the negated delta and records the
				// delta as an edge shift (wdx, hdx); +1 only grows the size, and 0 leaves that
				// axis alone. For example, v.x -10 with vx -1 gives wd 10 and wdx -10.
				switch (dir.vx) {
				case -1:
					wdx = v.x;
					wd = -v.x;
					break;
				case 1:
					wd = v.x;
					break;
				}
				switch (dir.vy) {
				case -1:
					hdx = v.y;
					hd = -v.y;
					break;
				case 1:
					hd = v.y;
					break;
				}

				model.setSize(dragStartActorState.width + wd, dragStartActorState.height + hd);

				// Start position in origin-relative local space, shifted by the movement of the
				// left or bottom edge.
				v.set(dragStartActorState.x, dragStartActorState.y);
				v.mul(dragStartActorState.negTransform);
				v.add(wdx, hdx);
				// compensate the offset caused by resizing towards left/bottom
				float fx = dragStartActorState.ox / dragStartActorState.width;
				// Example: an origin x of 15 on a width of 30 gives fx 0.5, so a new width of 40
				// puts the origin at 20.
				float fy = dragStartActorState.oy / dragStartActorState.height;
				// move origin to stored relative position (kept as is along a zero start size) and
				// compensate shifting
				model.setOrigin(dragStartActorState.width != 0 ? model.getWidth() * fx : dragStartActorState.ox,
						dragStartActorState.height != 0 ? model.getHeight() * fy : dragStartActorState.oy);
				v.x -= dragStartActorState.ox - model.getOriginX();
				v.y -= dragStartActorState.oy - model.getOriginY();
				// move position on a compensated offset relative to parent
				v.mul(dragStartActorState.posTransform);
				v.x += dragStartActorState.ox - model.getOriginX();
				v.y += dragStartActorState.oy - model.getOriginY();
				model.setPosition(v.x, v.y);
				break;
			}
			break;
		case dragStop:
			// Clearing draggingNode turns hover handling back on for all nodes.
			draggingNode = null;
			events.fireEvent(ActorTransformEventType.transformEnd, this);
			break;

		}
		// Every action ends with update(), so the nodes match the model at once.
		update();

	}

	/**
	 * Scratch objects reused across update, getBoundsPos and drag handling instead of being
	 * allocated per call; their contents are valid only until the next call that uses them.
	 */
	final RectFloat rc = new RectFloat();
	final PointFloat pt = new PointFloat();
	final Vector2 dragStartPosParent = new Vector2();
	final ActorTransformState dragStartActorState = new ActorTransformState();

	final Vector2 v = new Vector2();

	/**
	 * Two-line text: first the model's local values, then its stage corners in bounds order
	 * together with the derived size and rotation.
	 */
	public CharSequence getInfoText() {
		float[] bs = this.bounds;
		return StringHelper.clearSB().append(
				fmt("actor: ps: %.0f, %.0f, sz: %.0f, %.0f, or: %.0f, %.0f, sc: %.2f, %.2f, rt: %.0f\r\n"
						+ "stage: bounds: (%.0f, %.0f), (%.0f, %.0f), (%.0f, %.0f), (%.0f, %.0f), sz: %.0f, %.0f, rt: %.0f",
						model.getX(), model.getY(), model.getWidth(), model.getHeight(), model.getOriginX(),
						model.getOriginY(), model.getScaleX(), model.getScaleY(), model.getRotation(),
						bs[0], bs[1], bs[2], bs[3], bs[4], bs[5], bs[6], bs[7],
						width, height, rotation));
	}
}
