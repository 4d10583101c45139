/*
 * Holds the editable state of one custom control button: the direction it stands for, its position
 * and size, and whether it is the current selection. Each field is an observable holder, so the
 * owning CustomControl can listen to it and persist changes. select and remove hand the work to
 * that manager, so the manager must be set before either is called.
 */
package lorvario.sp2.input;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.lang.value.MFloatHolder;
import lorvario.util.math.Dir;

public class CustomButton extends AbstractEntity {

	/**
	 * CustomControl.createButton sets this and removeButton sets it back to null. It is transient,
	 * so it is left out of serialization, and select or remove need it to be non-null.
	 */
	public transient CustomControl manager;

	/**
	 * button location
	 */
	public final Holder<Dir> dir = LangHelper.holder();

	/**
	 * x coordinate
	 */
	public final MFloatHolder x = LangHelper.floatHolder();
	/**
	 * y coordinate
	 */
	public final MFloatHolder y = LangHelper.floatHolder();
	/**
	 * width
	 */
	public final MFloatHolder w = LangHelper.floatHolder();
	/**
	 * height
	 */
	public final MFloatHolder h = LangHelper.floatHolder();
	/**
	 * selected or not
	 */
	public final MBooleanHolder selected = LangHelper.booleanHolder(false);

	public CustomButton() {
		super();
	}

	public void select() {
		manager.selectButton(this);
	}

	public void remove() {
		manager.removeButton(this);
	}

	public boolean isDirC() {
		return dir.is(Dir.C);
	}

	public boolean isDirN() {
		return dir.is(Dir.N);
	}

	public boolean isDirS() {
		return dir.is(Dir.S);
	}

	public boolean isDirE() {
		return dir.is(Dir.E);
	}

	public boolean isDirW() {
		return dir.is(Dir.W);
	}

	public void setDir(Dir dir) {
		this.dir.set(dir);
	}
}
