/*
 * Static helpers for libGDX scene2d actors: positioning, sizing, alignment conversion, hierarchy
 * search and traversal, conversion between local, stage and screen coordinates, bounds
 * measurement, visibility toggling and action scheduling. Several helpers write into shared static
 * scratch objects (rc, _rc, tmpRect, tmpV2, v), and some return them directly. A returned shared
 * value is overwritten by the next helper that uses the same object, so copy it if it must be
 * kept. The recursive bounds helpers (evalBounds, evalVisualBounds) build their result in rc, and
 * the public entry points reset it before each walk.
 */
package lorvario.common.gdx.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBarEx;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.viewport.Viewport;

import lorvario.common.gdx.api.spine.SpineActor;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.util.lang.Callable;
import lorvario.util.math.AffineTransform;
import lorvario.util.math.Dir;
import lorvario.util.math.InsetsFloat;
import lorvario.util.math.PointFloat;
import lorvario.util.math.RectFloat;
import lorvario.util.xpr.Xpr;

public class ActorHelper {

	public static final String	FLOAT_FORMAT= "%.2f";
	public static final StringBuilder SB= new StringBuilder();
	/**
	 * Alignment keywords understood by getAlign(String) and written by getAlignName.
	 */
	public static final String CENTER= "center";
	public static final String LEFT= "left";
	public static final String RIGHT= "right";
	public static final String TOP= "top";
	public static final String BOTTOM= "bottom";

	public static final float FLOAT_EPSILON = 0.001f;

	public static void fillStage(Actor actor) {
		// Needs the actor to be on a stage, because it reads the stage size from actor.getStage().
		fillStage(actor, actor.getStage());
	}

	public static void fillStage(Actor actor, Stage stage) {
		actor.setBounds(0, 0, stage.getWidth(), stage.getHeight());
	}

	/**
	 * Only exact, case-sensitive keywords match. Null or any other string falls through to
	 * defaultAlign, because equals is called on the constant.
	 */
	public static int getAlign(String alignString, int defaultAlign) {
		final int align;
		if (CENTER.equals(alignString))
			align= Align.center;
		else if (LEFT.equals(alignString))
			align= Align.left;
		else if (RIGHT.equals(alignString))
			align= Align.right;
		else if (TOP.equals(alignString))
			align= Align.top;
		else if (BOTTOM.equals(alignString))
			align= Align.bottom;
		else
			align= defaultAlign;
		return align;
	}

	/**
	 * Maps each compass direction to the matching Align bits, for example NE becomes
	 * Align.topRight. A null direction gives 0, which is no alignment bit.
	 */
	public static int getAlign(Dir dir) {
		if (dir == null) {
			return 0;
		}

		switch (dir) {
			case N:
				return Align.top;
			case E:
				return Align.right;
			case W:
				return Align.left;
			case S:
				return Align.bottom;
			case C:
				return Align.center;
			case NE:
				return Align.topRight;
			case NW:
				return Align.topLeft;
			case SE:
				return Align.bottomRight;
			case SW:
				return Align.bottomLeft;
			default:
				return 0;
		}
	}

	/**
	 * Returns the actor to default state. Actions are cleared before the actor is detached, then
	 * bounds, origin and rotation are zeroed, scale and tint become 1, and it is made touchable
	 * and visible.
	 */
	public static void resetActor(Actor actor) {
		if (actor == null)
			return;
		actor.clearActions();
		actor.remove();
		actor.setRotation(0f);
		actor.setBounds(0f, 0f, 0f, 0f);
		actor.setOrigin(0f, 0f);
		actor.setScale(1f);
		actor.getColor().set(1f, 1f, 1f, 1f);
		actor.setTouchable(Touchable.enabled);
		actor.setVisible(true);
		actor.setDebug(false);
	}

	public static void centerOnStage(Actor actor) {
		// Needs the actor to be on a stage. Example: a 200-wide stage and an 80-wide actor give x
		// = 60.
		actor.setX((actor.getStage().getWidth() - actor.getWidth()) / 2);
		actor.setY((actor.getStage().getHeight() - actor.getHeight()) / 2);
	}

	/**
	 * Calculates depth of an actor inside its stage hierarchy. Stage (and hence
	 * the root group) has 0 depth.
	 */
	public static int getDepth(Actor actor) {
		// Counts parent links recursively, so a direct child of the stage root has depth 1.
		Group p= actor.getParent();
		return p == null ? 0 : getDepth(p) + 1;
	}

	public static void centerOrigin(Actor actor) {
		actor.setOriginX(actor.getWidth() / 2);
		actor.setOriginY(actor.getHeight() / 2);
	}

	/**
	 * Shared scratch rectangle that receives the results of getScreenBounds, evalBounds and
	 * evalVisualBounds. Callers of those methods get this same instance back.
	 */
	public static final RectFloat rc= new RectFloat();

	/** Takes screen size into account */
	public static void centerScreenOrigin(Actor actor, Stage stage) {
		getScreenBounds(stage, rc);
		// (w + 2x) / 2 equals x + w/2, the horizontal middle of the visible screen area in stage
		// units. Example: x = -20 and w = 840 give 400.
		actor.setOriginX((rc.w + rc.x * 2) / 2);
		actor.setOriginY((rc.h + rc.y * 2) / 2);
	}

	private static final Rectangle tmpRect= new Rectangle();

	/** uses shared rect, copy it if needed */
	public static Rectangle toStageBounds(Actor actor) {
		return toStageBounds(actor, tmpRect);
	}

	/**
	 * Calculates actor bounds in coordinates relative to the stage (root).
	 * NOTE: this implementation ignores rotation at this time
	 */
	public static Rectangle toStageBounds(Actor actor, Rectangle rect) {
		// A null rect gets a fresh Rectangle, so the shared tmpRect is used only through the
		// one-argument overload.
		if (rect == null)
			rect= new Rectangle();
		rect.set(0, 0, actor.getWidth(), actor.getHeight());
		// Walks from the actor up to the root. At each level the rectangle is scaled about that
		// actor's origin and then offset by its position, which carries it into the parent's
		// space.
		while (true) {
			float sx= actor.getScaleX();
			if (sx != 1) {
				float ox= actor.getOriginX();
				// Scales the left edge about the origin. Example: x = 0, origin 5 and scale 2 give
				// x = -5 and the width doubles.
				rect.x+= (rect.x - ox) * (sx - 1);
				rect.width*= sx;
			}
			float sy= actor.getScaleY();
			if (sy != 1) {
				float oy= actor.getOriginY();
				rect.y+= (rect.y - oy) * (sy - 1);
				rect.height*= sy;
			}
			rect.x+= actor.getX();
			rect.y+= actor.getY();
			actor= actor.getParent();
			if (actor == null)
				break;
		}
		// A negative scale leaves a negative extent, so the extent is flipped and x moves back to
		// keep a positive width. Example: width -10 at x 0 becomes width 10 at x -10.
		if (rect.width < 0) {
			rect.width= -rect.width;
			rect.x-= rect.width;
		}
		if (rect.height < 0) {
			rect.height= -rect.height;
			rect.y-= rect.height;
		}
		return rect;
	}

	/**
	 * Checks ancestors only, never the actor itself. Returns the nearest match, or null when none
	 * is found.
	 */
	public static <T extends Actor> T findAnecestor(Class<T> actorCls, Actor actor) {
		Group parent= actor.getParent();
		while (parent != null) {
			if (actorCls.isAssignableFrom(parent.getClass()))
				return (T) parent;
			parent= parent.getParent();
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Actor> T findDescendant(Class<T> actorCls, Group parent, boolean recursive) {
		// Scans all direct children first, so a shallow match wins over a deeper one. Only then
		// does it descend into child groups depth-first, in child order.
		SnapshotArray<Actor> children= parent.getChildren();
		int i= 0, n= children.size;
		// shallow look up
		while (i < n) {
			Actor a= children.get(i);
			if (actorCls.isAssignableFrom(a.getClass()))
				return (T) a;
			i++;
		}
		// deep look up
		if (recursive) {
			i= 0;
			n= children.size;
			while (i < n) {
				Actor a= children.get(i);
				if (a instanceof Group) {
					Actor result= findDescendant(actorCls, (Group) a, recursive);
					if (result != null)
						return (T) result;
				}
				i++;
			}
		}
		return null;
	}

	public static <T extends Actor> T findDescendant(Class<T> actorCls, Group parent) {
		return findDescendant(actorCls, parent, true);
	}

	public static Actor findActor(String[] names, Group parent) {
		return findActor(names, 0, parent);
	}

	/**
	 * Resolves a path of names one level at a time. Group.findActor searches by name below the
	 * current group. When an intermediate match is not a Group, that actor is returned even though
	 * names remain.
	 */
	static Actor findActor(String[] names, int i, Group parent) {
		String token= names[i];
		boolean consumed= names.length == ++i;
		Actor actor= parent.findActor(token);
		if (actor == null) {
			return null;
		} else if (consumed) {
			return actor;
		} else if (actor instanceof Group) {
			return findActor(names, i, (Group) actor);
		} else {
			return actor;
		}
	}

	/** Traverses actor hierarchy */
	public static void traverse(Actor actor, Callable.CP<Actor> action) {
		// Pre-order depth-first walk: the action sees each parent before its children.
		action.call(actor);
		if (actor instanceof Group) {
			SnapshotArray<Actor> children= ((Group) actor).getChildren();
			int j= 0, n= children.size;
			while (j < n) {
				traverse(children.get(j), action);
				j++;
			}
		}
	}

	public static void setSizeToPreferred(Actor actor, Layout l) {
		actor.setSize(l.getPrefWidth(), l.getPrefHeight());
	}

	public static void centerOnParent(Actor actor) {
		Group parent= actor.getParent();
		actor.setPosition((parent.getWidth() - actor.getWidth()) / 2, (parent.getHeight() - actor.getHeight()) / 2);
	}

	public static void setAlpha(Actor actor, float alpha) {
		Color color= actor.getColor();
		color.a= alpha;
	}

	// ---------------------------------------------------------
	// LAYOUT SHORTCUTS
	// ---------------------------------------------------------

	public static void clear(Label l) {
		// An empty string clears the text.
		l.setText("");
	}

	public static void setVisible(Actor[] actors, boolean visible) {
		for (Actor actor : actors) {
			actor.setVisible(visible);
		}
	}

	public static void show(boolean show, Actor... actors) {
		for (Actor a : actors) {
			// Null entries are skipped, unlike setVisible(Actor[], boolean).
			if (a != null)
				a.setVisible(show);
		}
	}

	public static <T> T getUserObject(Actor actor) {
		return (T) actor.getUserObject();
	}

	public static RectFloat getBounds(Actor actor, RectFloat result) {
		if (result == null)
			result= new RectFloat();
		result.set(actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight());
		return result;
	}

	public static RectFloat getBounds(Actor actor) {
		return getBounds(actor, (RectFloat) null);
	}

	public static RectFloat getBoundsScaled(Actor actor, RectFloat result) {
		// Starts from the unscaled local bounds. Only when a scale differs from 1 is the rectangle
		// scaled, using the actor's origin as the pivot.
		result.set(actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight());
		float sx= actor.getScaleX(), sy= actor.getScaleY();
		if (sx != 1 || sy != 1) {
			result.scale(sx, sy, actor.getOriginX(), actor.getOriginY());
		}
		return result;
	}

	public static void setBounds(Actor actor, RectFloat r) {
		actor.setBounds(r.x, r.y, r.w, r.h);
	}

	public static void setBounds(Actor actor, Rectangle r) {
		actor.setBounds(r.x, r.y, r.width, r.height);
	}

	/**
	 * Scratch vector shared by many helpers, including calls made inside other helpers. Do not
	 * hold it across calls.
	 */
	private static final Vector2 tmpV2= new Vector2();

	/**
	 * Maps the bottom-left and top-right local corners into stage space and stores them as a
	 * diagonal. Rotation can make these two corners any pair of opposite corners.
	 */
	public static void getStageBounds(Actor actor, RectFloat result) {
		tmpV2.setZero();
		actor.localToStageCoordinates(tmpV2);
		float x= tmpV2.x;
		float y= tmpV2.y;

		tmpV2.set(actor.getWidth(), actor.getHeight());
		actor.localToStageCoordinates(tmpV2);
		result.setDiagonal(x, y, tmpV2.x, tmpV2.y);
	}

	/**
	 * Public shared vector returned by getStagePos and getDistance(a, b), and also used as scratch
	 * by the screen helpers.
	 */
	public static final Vector2 v= new Vector2();

	public static Vector2 getStagePos(Actor actor) {
		v.setZero();
		actor.localToStageCoordinates(v);
		return v;
	}

	public static void setStageBounds(Actor actor, RectFloat e) {
		// Needs a parent. Only the position is converted into the parent's space. The width and
		// height are applied unchanged, so any scale in the parent chain is not compensated.
		Group parent= actor.getParent();

		tmpV2.set(e.x, e.y);
		parent.stageToLocalCoordinates(tmpV2);
		actor.setPosition(tmpV2.x, tmpV2.y);

		actor.setSize(e.w, e.h);
	}

	public static void setBounds(Actor first, Actor second) {
		first.setBounds(second.getX(), second.getY(), second.getWidth(), second.getHeight());
	}

	public static void copySize(Actor first, Actor second) {
		first.setSize(second.getWidth(), second.getHeight());
	}

	/** copies bounds, rotation, origin, scale */
	public static void setTransform(Actor first, Actor second) {
		// Copies position and size first, then rotation, origin and scale, so the whole local
		// transform matches second.
		setBounds(first, second);

		first.setRotation(second.getRotation());
		first.setOrigin(second.getOriginX(), second.getOriginY());
		first.setScale(second.getScaleX(), second.getScaleY());

	}

	public static void fillParent(Actor actor) {
		Group parent= actor.getParent();
		if (parent != null)
			actor.setBounds(0f, 0f, parent.getWidth(), parent.getHeight());
	}

	// ---------------------------------------------------------
	// GROUPS
	// ---------------------------------------------------------

	public static void sendToFront(Actor actor) {
		// Needs a parent. Re-adding puts the actor last among its siblings, so it draws on top.
		// sendToBack inserts at index 0 instead, so it draws first.
		Group parent= actor.getParent();
		actor.remove();
		parent.addActor(actor);
	}

	public static void sendToBack(Actor actor) {
		Group parent= actor.getParent();
		actor.remove();
		parent.addActorAt(0, actor);
	}

	/**
	 * Each actor is detached from its current parent before being added. With reverse set, the
	 * last array element is added first and so ends up at the back.
	 */
	public static void addAll(Group parent, Actor[] actors, boolean reverse) {
		if (reverse) {
			for (int i= actors.length - 1; i >= 0; i--) {
				Actor actor= actors[i];
				actor.remove();
				parent.addActor(actor);
			}
		} else {
			for (Actor a : actors) {
				a.remove();
				parent.addActor(a);
			}
		}
	}

	public static void setVisible(Array<? extends Actor> actors, boolean visible) {
		for (Actor actor : actors) {
			actor.setVisible(visible);
		}
	}

	/**
	 * Tests each flag in the order center, top, left, bottom, right and joins the names with
	 * commas. Example: Align.topLeft gives "top,left", and 0 gives an empty string.
	 */
	public static String getAlignName(int align) {
		StringBuilder sb= new StringBuilder();
		appendAlign(sb, align, Align.center, CENTER);
		appendAlign(sb, align, Align.top, TOP);
		appendAlign(sb, align, Align.left, LEFT);
		appendAlign(sb, align, Align.bottom, BOTTOM);
		appendAlign(sb, align, Align.right, RIGHT);
		return sb.toString();
	}

	private static void appendAlign(StringBuilder b, int align, int align2, String s) {
		if ((align & align2) != 0) {
			if (b.length() > 0)
				b.append(',');
			b.append(s);
		}
	}

	/**
	 * Sets the flag on the actor and on every ancestor up to the root.
	 */
	public static void setDebug(Actor actor, boolean debug) {
		do {
			actor.setDebug(debug);
			actor= actor.getParent();
		} while (actor != null);
	}

	public static Group getTopParent(Actor actor) {
		// Returns the highest ancestor, the stage root when the actor is on a stage. Returns null
		// when the actor has no parent.
		Group parent= actor.getParent();
		while (parent != null) {
			Group p= parent.getParent();
			if (p == null)
				break;
			parent= p;
		}
		return parent;
	}

	public static boolean isScrolling(ScrollPane p) {
		return p.isDragging() || p.isFlinging() || p.isPanning();
	}

	public static void calculateCenterStageBounds(Actor a, PointFloat result) {
		// Uses the shared tmpRect through calculateBounds, then stores only its centre in the
		// result.
		Rectangle rect= calculateBounds(a, true);
		result.set(rect.x + rect.width / 2, rect.y + rect.height / 2);
	}

	/**
	 * Calculate actor's actual bounds (applying scales) relative to the stage if
	 * "worldBounds" is true. Otherwise just takes (x, y, actual_width,
	 * actual_height) of a. Returned value is actually shared tmpRect
	 */
	public static Rectangle calculateBounds(Actor a, boolean worldBounds) {
		// An actor with any nonzero size uses its own bounds. Only when both width and height are
		// zero is a Group measured from its children. A zero-size non-group keeps whatever x and y
		// tmpRect already held.
		tmpRect.setSize(0f, 0f);
		if (a.getWidth() == 0f && a.getHeight() == 0f) {
			if (a instanceof Group) {
				Group g= (Group) a;
				if (!g.hasChildren()) {
					tmpRect.width= 0f;
					tmpRect.height= 0f;
				} else {
					// First pass: finds the lowest x and y among children that have a size. The
					// recursive call reuses tmpRect, so each result is read before the next call.
					float x1= Integer.MAX_VALUE, y1= Integer.MAX_VALUE;
					for (Actor c : g.getChildren()) {
						Rectangle b= calculateBounds(c, worldBounds);
						if (b.width > 0 || b.height > 0) {
							if (b.x < x1)
								x1= b.x;
							if (b.y < y1)
								y1= b.y;
						}
					}
					// Second pass: finds the farthest right and top edge measured from (x1, y1).
					// tmpRect is then set to x1, y1 with those extents as width and height.
					float x2= 0f, y2= 0f;
					for (Actor c : g.getChildren()) {
						Rectangle b= calculateBounds(c, worldBounds);
						if (b.width > 0 || b.height > 0) {
							float xx2= b.x - x1 + b.width;
							float yy2= b.y - y1 + b.height;
							if (xx2 > x2)
								x2= xx2;
							if (yy2 > y2)
								y2= yy2;
						}
					}
					tmpRect.set(x1, y1, x2, y2);
				}
			}
		} else {
			if (worldBounds)
				toStageBounds(a, tmpRect);
			else
				tmpRect.set(a.getX(), a.getY(), a.getWidth(), a.getHeight());
		}
		return tmpRect;
	}

	public static RectFloat evalBounds(Actor root) {
		// Resets rc, so an empty hierarchy returns an empty rect.
		rc.reset();
		evalBounds(root, root);
		return rc;
	}

	/**
	 * Every actor with positive width and height, the root included, contributes both mapped
	 * corners to rc in root coordinates. Zero-size actors are skipped but their children are still
	 * visited.
	 */
	static void evalBounds(Actor root, Actor a) {
		float w= a.getWidth();
		float h= a.getHeight();
		if (w > 0 && h > 0) {
			a.localToAscendantCoordinates(root, tmpV2.setZero());
			float x1= tmpV2.x, y1= tmpV2.y;
			a.localToAscendantCoordinates(root, tmpV2.set(w, h));
			float x2= tmpV2.x, y2= tmpV2.y;

			if (rc.isEmpty()) {
				rc.setDiagonal(x1, y1, x2, y2);
			} else {
				rc.add(x1, y1);
				rc.add(x2, y2);
			}
		}
		if (a instanceof Group) {
			Group g= (Group) a;
			for (Actor cc : g.getChildren()) {
				evalBounds(root, cc);
			}
		}
	}

	/**
	 * Second scratch rectangle. It holds one actor's contribution in evalVisualBounds and is the
	 * default output of getTextBounds.
	 */
	static final RectFloat _rc= new RectFloat();

	public static RectFloat evalVisualBounds(Actor a, Actor root) {
		_rc.reset();
		{
			// Runs a pending layout first, so sizes and glyph layouts are current before they are
			// measured.
			if (a instanceof Layout) {
				boolean needsLayout= false;
				Layout l= (Layout) a;
				if (a instanceof WidgetGroup) {
					needsLayout= ((WidgetGroup) a).needsLayout();
				} else if (a instanceof Widget) {
					needsLayout= ((Widget) a).needsLayout();
				}
				if (needsLayout) {
					l.validate();
				}
			}

			// Images and Spine actors count with their whole box, and labels with only their text.
			// Groups contribute through their children and then clear _rc, so a group's own box is
			// never added. Other actors add nothing.
			if (a instanceof Image || a instanceof SpineActor) {
				getBounds(a, _rc);
			} else if (a instanceof Label) {
				getTextBounds((Label) a);
			} else if (a instanceof Group) {
				Group g= (Group) a;
				for (Actor cc : g.getChildren()) {
					evalVisualBounds(cc, root);
				}
				_rc.reset();
			}
		}

		if (!_rc.isEmpty()) {
			// Image bounds arrive in parent coordinates, so the position is zeroed to make the box
			// local to the actor before it is translated into root space.
			_rc.setPos(0, 0);
			translate(a, root, _rc);
			if (rc.isEmpty()) {
				rc.set(_rc);
			} else {
				rc.add(_rc);
			}
		}

		return rc;
	}

	public static RectFloat evalVisualBounds(Actor root) {
		rc.reset();
		return evalVisualBounds(root, root);
	}

	public static void toStageBounds(Actor a, RectFloat result) {
		// Starts as a zero-size rect at the mapped origin, then grows to include the mapped far
		// corner.
		tmpV2.set(0, 0);
		a.localToStageCoordinates(tmpV2);
		result.set(tmpV2.x, tmpV2.y, 0f, 0f);

		tmpV2.set(a.getWidth(), a.getHeight());
		a.localToStageCoordinates(tmpV2);
		result.add(tmpV2.x, tmpV2.y);
	}

	public static void getInsets(Actor inner, Actor outer, InsetsFloat result) {
		// Example: inner (10, 10, 80, 80) inside outer (0, 0, 100, 100) gives 10 on every side.
		// Negative values mean inner sticks out.
		result.left= inner.getX() - outer.getX();
		result.bottom= inner.getY() - outer.getY();
		result.right= outer.getX() + outer.getWidth() - inner.getX() - inner.getWidth();
		result.top= outer.getY() + outer.getHeight() - inner.getY() - inner.getHeight();
	}

	public static void expandBounds(Actor a, InsetsFloat i) {
		// Reverses getInsets: applying the insets measured against an outer actor moves and
		// resizes the inner actor to the outer bounds.
		a.setPosition(a.getX() - i.left, a.getY() - i.bottom);
		a.setSize(a.getWidth() + i.right + i.left, a.getHeight() + i.top + i.bottom);
	}

	public static void getTransform(Actor a, AffineTransform result) {
		// Builds scale, then rotation about the origin (degrees to radians), then translation.
		result.setToIdentity();
		result.scale(a.getScaleX(), a.getScaleY());
		float rotation= a.getRotation();
		if (rotation != 0) {
			result.rotate(rotation * 0.017453292f, a.getOriginX(), a.getOriginY());
		}
		result.translate(a.getX(), a.getY());
	}

	public static void setTransform(Actor a, AffineTransform t) {
		// Origin is left unchanged.
		a.setScale(t.getScaleX(), t.getScaleY());
		a.setRotation(t.getRotationAngle());
		a.setPosition(t.getTranslateX(), t.getTranslateY());
	}

	/**
	 * Computes the four corners of the scaled and rotated box, pivoting on the origin. They are
	 * written as x, y pairs in the order bottom-left, bottom-right, top-right, top-left before
	 * rotation. A null array is replaced by a new float[8].
	 */
	public static float[] getBounds(Actor a, float[] vertices) {
		if (vertices == null)
			vertices= new float[8];

		float x= a.getX();
		float y= a.getY();
		float originX= a.getOriginX(), originY= a.getOriginY();
		float width= a.getWidth(), height= a.getHeight();
		float scaleX= a.getScaleX(), scaleY= a.getScaleY();
		float rotation= a.getRotation();
		float cos= MathUtils.cosDeg(rotation);
		float sin= MathUtils.sinDeg(rotation);
		float x1= -originX;
		float y1= -originY;
		float x2= width - originX;
		float y2= height - originY;

		if (scaleX != 1 || scaleY != 1) {
			x1*= scaleX;
			y1*= scaleY;
			x2*= scaleX;
			y2*= scaleY;
		}

		float localX= x + originX;
		float localY= y + originY;
		float _x1= cos * x1 - sin * y1 + localX;
		float _y1= sin * x1 + cos * y1 + localY;
		float _x2= cos * x2 - sin * y1 + localX;
		float _y2= sin * x2 + cos * y1 + localY;
		float _x3= cos * x2 - sin * y2 + localX;
		float _y3= sin * x2 + cos * y2 + localY;
		// The fourth corner follows from the other three because the transformed box stays a
		// parallelogram.
		float _x4= _x1 + (_x3 - _x2);
		float _y4= _y3 - (_y2 - _y1);

		vertices[0]= _x1;
		vertices[1]= _y1;

		vertices[2]= _x2;
		vertices[3]= _y2;

		vertices[4]= _x3;
		vertices[5]= _y3;

		vertices[6]= _x4;
		vertices[7]= _y4;

		return vertices;
	}

	public static float getCenterX(Actor a) {
		return a.getX() + a.getWidth() * 0.5f;
	}

	public static float getCenterY(Actor a) {
		return a.getY() + a.getHeight() * 0.5f;
	}

	public static Table createPopupMenu(Button button, Actor... items) {

		// The menu table is a hidden child of the button. Each click on the button toggles it, and
		// it is sized to its preferred size and placed 8 units above the button's top edge.
		final Table table= new Table();
		table.setVisible(false);
		button.addActor(table);
		table.defaults().pad(2f).fillX();
		for (Actor item : items) {
			table.add(item).row();
		}
		button.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				table.setVisible(!table.isVisible());
			}

		});
		table.layout();
		table.setY(button.getHeight() + 8);
		table.setSize(table.getPrefWidth(), table.getPrefHeight());
		return table;
	}

	public static Boolean traverse(Actor root, Callable.CRP<Boolean, Actor> action) {
		// Stops at the first non-null result and returns it. A null return from the action means
		// keep going, and null is returned when nothing answers.
		Boolean success= action.call(root);
		if (success != null) {
			return success;
		}
		if (root instanceof Group) {
			SnapshotArray<Actor> array= ((Group) root).getChildren();
			int i= 0;
			int n= array.size;
			while (i < n) {
				Actor a= array.get(i);
				success= ActorHelper.traverse(a, action);
				if (success != null) {
					return success;
				}
				i++;
			}
		}
		return success;
	}

	public static Group replace(Actor target, Actor replacement) {
		Group parent= target.getParent();
		// The replacement takes the target's z-index. A detached target leaves the replacement
		// unadded and returns null.
		if (parent != null) {
			int zIndex= target.getZIndex();
			target.remove();
			parent.addActorAt(zIndex, replacement);
		}
		return parent;
	}

	public static void copyPosition(Actor from, Actor to) {
		to.setPosition(from.getX(), from.getY());
	}

	/**
	 * Matches by hashCode, checking the group first and then its children depth-first. The first
	 * match wins.
	 */
	public static Actor findActor(Group group, int targetHashCode) {
		if (group.hashCode() == targetHashCode)
			return group;
		for (Actor a : group.getChildren()) {
			if (a.hashCode() == targetHashCode)
				return a;
			if (a instanceof Group) {
				Actor result= findActor((Group) a, targetHashCode);
				if (result != null)
					return result;
			}
		}
		return null;
	}

	public static Vector2 getDistance(Actor a, Actor b, Vector2 result) {
		result.setZero();
		// Returns b's stage origin minus a's stage origin, so the vector points from a to b.
		b.localToStageCoordinates(result);
		float x= result.x;
		float y= result.y;

		result.setZero();
		a.localToStageCoordinates(result);
		float x2= result.x;
		float y2= result.y;

		result.x= x - x2;
		result.y= y - y2;

		return result;
	}

	public static Vector2 getDistance(Actor a, Actor b) {
		return getDistance(a, b, v);
	}

	/** highly hardcoded util */
	public static void wrapProgressRegion(Image progressFill, ProgressBarEx p, float from, float to) {
		Drawable drawable= progressFill.getDrawable();
		// Only nine-patch fills are adjusted. The box is widened by the patch borders, so the
		// stretchable middle spans from..to of the bar. Example: bar width 200, from 0.25, to 0.75
		// and 4-unit borders give x = bar x + 46 and width 108.
		if (drawable instanceof NinePatchDrawable) {
			NinePatchDrawable npd= (NinePatchDrawable) drawable;
			float left= npd.getLeftWidth();
			float right= npd.getRightWidth();
			float bottom= npd.getBottomHeight();
			float top= npd.getTopHeight();
			float pw= p.getWidth();

			progressFill.setBounds(p.getX() + from * pw - left, p.getY() - bottom, (to - from) * pw + left + right,
					p.getHeight() + bottom + top);
		}
	}

	public static void fillProgressRegion(Image progressFill, ProgressBarEx p, float from, float to) {
		float pw= p.getWidth();
		// from and to are fractions of the bar width. Example: width 200, from 0.5, to 1 give x =
		// bar x + 100 and width 100.
		progressFill.setBounds(p.getX() + from * pw, p.getY(), (to - from) * pw, p.getHeight());
	}

	public static ModelAwareGdxView<?> findParentView(Actor a) {
		// Checks the actor itself first, then each ancestor, and returns the first user object
		// that is a ModelAwareGdxView.
		do {
			Object uo= a.getUserObject();
			if (uo instanceof ModelAwareGdxView<?>) {
				return (ModelAwareGdxView<?>) uo;
			}
			a= a.getParent();
		} while (a != null);
		return null;
	}

	/**
	 * Default fade duration in seconds, used by fade(actor, show).
	 */
	public static float	ACTOR_TRANSITION_TIME	= 0.08f;

	public static void fade(Actor actor, boolean show, float time) {
		// Input is disabled for the whole fade, and the saved touchable state is restored as the
		// last step of the sequence.
		Touchable tpTouchable= actor.getTouchable();
		actor.setTouchable(Touchable.disabled);
		actor.setVisible(true);
		if (show) {
			// Alpha is forced to 0 so a fade-in always starts from transparent. A fade-out ends
			// with hide, leaving the actor invisible.
			actor.getColor().a= 0f;
		}
		actor.addAction(show
				? Actions.sequence(Actions.fadeIn(time), Actions.touchable(tpTouchable))
				: Actions.sequence(Actions.fadeOut(time), Actions.hide(), Actions.touchable(tpTouchable)));
	}

	public static void fade(Actor actor, boolean show) {
		fade(actor, show, ACTOR_TRANSITION_TIME);
	}

	/** can be used instead of Actions.sequence(a, b, ...) */
	public static SequenceAction enqueueAction(Actor actor, Action action) {
		SequenceAction result= null;
		Array<Action> actions= actor.getActions();
		if (actions.size > 0) {
			// Scans from the newest action backwards and takes the most recent sequence, so the
			// new action runs after the actions already queued there. A new sequence is created
			// only when none exists.
			for (int i= actions.size - 1; result == null && i >= 0; i--) {
				Action a= actions.get(i);
				if (a instanceof SequenceAction) {
					result= (SequenceAction) a;
				}
			}
		}
		if (result == null) {
			result= Actions.sequence();
			actor.addAction(result);
		}
		result.addAction(action);
		return result;
	}

	public static Vector2 translate(Actor from, Actor to, Vector2 result) {
		// Maps in place through stage space: local to from, then local to to.
		from.localToStageCoordinates(result);
		to.stageToLocalCoordinates(result);
		return result;
	}

	public static PointFloat translate(Actor from, Actor to, PointFloat p) {
		p.setTo(tmpV2);
		translate(from, to, tmpV2);
		p.set(tmpV2.x, tmpV2.y);
		return p;
	}

	public static Vector2 translate(Actor from, Actor to) {
		// Maps the local origin of from into to's space, and the result is the shared tmpV2.
		return translate(from, to, tmpV2.setZero());
	}

	public static Vector2 translate(Actor from, Actor to, float x, float y) {
		tmpV2.set(x, y);
		return translate(from, to, tmpV2);
	}

	public static void getCenter(Actor a, Vector2 center) {
		center.set(a.getWidth() / 2, a.getHeight() / 2);
	}

	public static void fillStage2(Actor a) {
		Stage stage= a.getStage();
		// Moves the actor by its negated stage position so its local origin lands on the stage
		// origin, then sizes it to the stage.
		a.localToStageCoordinates(tmpV2.setZero());
		a.moveBy(-tmpV2.x, -tmpV2.y);
		a.setSize(stage.getWidth(), stage.getHeight());
	}

	public static void getBounds(Actor a, Actor parent, RectFloat r) {
		Vector2 v= tmpV2;
		a.localToAscendantCoordinates(parent, v.setZero());
		float x1= v.x, y1= v.y;
		a.localToAscendantCoordinates(parent, v.set(a.getWidth(), a.getHeight()));
		float x2= v.x, y2= v.y;
		r.setDiagonal(x1, y1, x2, y2);
	}

	public static void translate(Actor from, Actor to, RectFloat r) {
		tmpV2.set(r.getMinX(), r.getMinY());
		translate(from, to, tmpV2);
		float x0= tmpV2.x;
		float y0= tmpV2.y;

		tmpV2.set(r.getMaxX(), r.getMaxY());
		translate(from, to, tmpV2);

		r.setDiagonal(x0, y0, tmpV2.x, tmpV2.y);
	}

	/**
	 * Needs a stage and a parent. Takes the visible screen area in stage units, maps both corners
	 * into the parent's space, and sets the actor's bounds to them.
	 */
	public static void fillScreen(Actor w) {
		Stage s= w.getStage();
		getScreenBounds(s, rc);
		Group p= w.getParent();
		p.stageToLocalCoordinates(v.set(rc.getMinX(), rc.getMinY()));
		float x1= v.x;
		float y1= v.y;
		p.stageToLocalCoordinates(v.set(rc.getMaxX(), rc.getMaxY()));
		rc.setDiagonal(x1, y1, v.x, v.y);
		setBounds(w, rc);
	}

	public static void getScreenBounds(Stage s, RectFloat screenBounds) {
		Viewport vp= s.getViewport();
		// Maps the viewport's screen corners to stage coordinates. The screen y axis points down,
		// so the mapped corners are stored as a diagonal rather than as a position and size.
		v.set(vp.getScreenX(), vp.getScreenY() - 1);
		s.screenToStageCoordinates(v);
		float x1= v.x;
		float y1= v.y;

		v.set(vp.getScreenX() + vp.getScreenWidth(), vp.getScreenY() + vp.getScreenHeight() - 1);
		s.screenToStageCoordinates(v);
		screenBounds.setDiagonal(x1, y1, v.x, v.y);
	}

	/** matches screen position */
	public static void matchScreenPos(Actor a, Actor b) {
		Group aGroup= a.getParent();
		Group bGroup= b.getParent();
		// Carries a's position from its parent's space into b's parent's space, so both line up on
		// screen. The centered variant aligns the centers instead.
		v.set(a.getX(), a.getY());
		translate(aGroup, bGroup, v);
		b.setPosition(v.x, v.y);
	}

	public static void matchScreenPosCentered(Actor a, Actor b) {
		Group aGroup= a.getParent();
		Group bGroup= b.getParent();
		v.set(a.getX() + a.getWidth() / 2, a.getY() + a.getHeight() / 2);
		translate(aGroup, bGroup, v);
		b.setPosition(v.x - b.getWidth() / 2, v.y - b.getHeight() / 2);
	}

	public static void showChildren(Group widget, boolean show) {
		for (Actor a : widget.getChildren()) {
			a.setVisible(show);
		}
	}

	public static Dialog findParentDialog(Actor a) {
		return a != null ? findAnecestor(Dialog.class, a) : null;
	}

	public static Dialog hideParentDialog(Actor a) {
		Dialog result= findParentDialog(a);
		if (result != null && result.getStage() != null) {
			result.hide();
		}
		return result;
	}

	public static boolean toggleVisible(Actor a) {
		boolean visible= !a.isVisible();
		a.setVisible(visible);
		return visible;
	}

	public static boolean isAncestor(Actor child, Actor parent) {
		// Strict ancestry: an actor is not its own ancestor, and a null argument gives false.
		while (child != null && parent != null) {
			child= child.getParent();
			if (child == parent)
				return true;
		}
		return false;
	}

	public static void setOriginOnScreen(Actor origin, Actor target) {
		float tsx= target.getScaleX();
		float tsy= target.getScaleY();
		// The target's scale is set to 1 during the mapping so that scale does not distort the
		// origin in its local space. It is restored afterwards.
		target.setScale(1f);
		v.set(origin.getOriginX(), origin.getOriginY());
		translate(origin, target, v);
		target.setOrigin(v.x, v.y);
		target.setScale(tsx, tsy);
	}

	public static RectFloat getTextBounds(Label label, RectFloat r) {
		// A null r falls back to the shared _rc, which evalVisualBounds relies on.
		if (r == null)
			r= _rc;

		r.x= 0;
		r.y= 0;

		GlyphLayout glyphLayout= label.getGlyphLayout();
		r.w= glyphLayout.width;
		r.h= glyphLayout.height;

		int align= label.getLabelAlign();
		// Spare space around the text, used to shift the glyph box by the label's alignment.
		// Example: width 100 and text width 60 give xd = 40. Centered text moves 20, a vx of 1
		// moves 40, and other values leave it at the left.
		float xd= label.getWidth() - glyphLayout.width;
		float yd= label.getHeight() - glyphLayout.height;

		Dir dir= GdxHelper.getDir(align);
		switch (dir.vx) {
			case 0:
				r.moveBy(xd * 0.5f, 0f);
				break;
			case 1:
				r.moveBy(xd, 0f);
				break;
		}

		switch (dir.vy) {
			case 0:
				r.moveBy(0f, yd * 0.5f);
				break;
			case 1:
				r.moveBy(0f, yd);
				break;
		}

		return r;
	}

	public static RectFloat getTextBounds(Label label) {
		return getTextBounds(label, null);
	}

	public static void addAction(Actor actor, Xpr xpr) {
		// The expression must evaluate to an Action, otherwise the cast throws.
		Action action= (Action) xpr.eval(GdxHelper.getXprContext()).getObject();
		actor.addAction(action);
	}

	public static int actWhileHasActions(Actor a, float delta) {
		int i= 0;
		// Steps the actor with a fixed delta until it has no actions, and returns the number of
		// steps. An action that never finishes keeps this loop running.
		while (a.hasActions()) {
			a.act(delta);
			i++;
		}
		return i;
	}

	public static int actWhileHasActions(Actor a) {
		return actWhileHasActions(a, 0.02f);
	}

	public static void addAction(Xpr actionSpawner, Actor actor) {
		Action action= (Action) GdxHelper.eval(actionSpawner);
		actor.addAction(action);
	}

	public static void timeScaleActions(Actor a, float timeScale) {
		Array<Action> actions= a.getActions();
		for (int i= 0; i < actions.size; i++) {
			Action action= actions.get(i);
			// Each action is wrapped in place in a time-scale action. Calling this again wraps the
			// wrappers, so the scales combine.
			action= Actions.timeScale(timeScale, action);
			actions.set(i, action);
		}
	}

	public static boolean isVisible(Actor a) {
		// Unattached actors count as hidden. Each actor from a up to, but not including, the root
		// must be visible.
		Stage stage= a.getStage();
		if (stage == null)
			return false;

		Group root= stage.getRoot();
		if (root == null)
			return false;

		while (a != root && a != null) {
			if (!a.isVisible())
				return false;
			a= a.getParent();
		}

		return true;
	}

	public static void setTouchable(Actor a, boolean enabled) {
		if (a != null)
			a.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
	}

	public static void setVisible(Actor a, boolean visible) {
		if (a != null)
			a.setVisible(visible);
	}

	public static void addBefore(Actor a, Actor b) {
		Group parent= b.getParent();
		parent.addActorBefore(b, a);
	}

	public static float getTop(Actor a) {
		return a.getY() + a.getHeight();
	}

	public static void setTop(Actor a, float top) {
		// Keeps y and changes only the height. Example: y = 10 and top = 50 give height 40.
		a.setHeight(top - a.getY());
	}

	/** Translates groupChild's local coordinates into the coordinate space of a's parent */
	public static Vector2 calcCoords(Actor a, Actor groupChild) {
		return calcCoords(a, groupChild, new Vector2());
	}

	/** Translates groupChild's local coordinates into the coordinate space of a's parent */
	public static Vector2 calcCoords(Actor a, Actor groupChild, Vector2 result) {
		return translate(groupChild, a.getParent(), result);
	}

	public static void addAfter(Actor a, Actor other) {
		// Places other right after a in a's parent, and needs a to have a parent. addBefore
		// instead puts a right before b in b's parent.
		a.getParent().addActorAfter(a, other);
	}

	public static int getLabelGlyphLength(Label label) {
		// Runs layout first so the glyph layout matches the current text and width. The result
		// counts laid-out glyphs across all runs.
		label.layout();
		GlyphLayout gl= label.getGlyphLayout();
		int result= 0;
		for (GlyphLayout.GlyphRun run : gl.runs) {
			result+= run.glyphs.size;
		}
		return result;
	}

	public static void setText(Label label, CharSequence value) {
		if (label != null) {
			label.setText(value);
		}
	}

}
