/*
 * Container definition with an ordered child list created lazily, so children may be null until
 * the first add. addChild and removeChild keep each child's parent link in step with list
 * membership; lookups search by class or id, and moveChildrenBy shifts every child.
 */
package lorvario.common.gdx.api.gdxlayout.model;

import java.util.ArrayList;

import lorvario.util.lang.LangHelper;

public class GroupDef extends ActorDef {

	public ArrayList<ActorDef> children;
	public Boolean clip;

	public Integer contentAlignCenterH;
	public String effect;

	@Override
	public ActorType getType() {
		return ActorType.group;
	}

	/**
	 * Returns the first non-null child whose class is type or a subclass of it; the cast is
	 * unchecked.
	 */
	public <T extends ActorDef> T findFirst(Class<T> type) {
		if (children == null) {
			return null;
		}
		for (int i = 0; i < children.size(); i++) {
			ActorDef e = children.get(i);
			if (e != null && type.isAssignableFrom(e.getClass())) {
				return (T) e;
			}
		}
		return null;
	}

	public void addChild(int index, ActorDef actorDef) {
		if (children == null) {
			children = new ArrayList<ActorDef>();
		}

		actorDef.parent = this;
		children.add(index, actorDef);
	}

	public int addChild(ActorDef actorDef) {
		int index = children == null  ? 0 : children.size();
		addChild(index, actorDef);
		return index;
	}

	/**
	 * Needs a non-null list; when actorDef is absent, indexOf gives -1 and the remove call throws.
	 */
	public int removeChild(ActorDef actorDef) {
		int index = children.indexOf(actorDef);
		removeChild(index);
		return index;
	}

	public ActorDef removeChild(int childIndex) {
		ActorDef actor = children.remove(childIndex);
		actor.parent = null;
		return actor;
	}

	public ActorDef findChild(String id) {
		if (children != null) {
			// Scans from the end, so with duplicate ids the last matching child wins.
			for (int i = children.size() - 1; i >= 0; i--) {
				ActorDef d = children.get(i);
				if (LangHelper.equals(id, d.id)) {
					return d;
				}
			}
		}
		return null;
	}

	public void moveChildrenBy(float dx, float dy) {
		if (children != null) {
			for (int i = children.size() - 1; i >= 0; i--) {
				ActorDef d = children.get(i);
				d.x += dx;
				d.y += dy;
			}
		}
	}

	public ActorTransformDef getOrCreateTransform() {
		if (transform == null) {
			transform = new ActorTransformDef();
		}
		return transform;
	}
}
