/*
 * Lists the widget kinds a layout can describe, each paired with the scene2d Actor class it stands
 * for; resolve maps a live actor back to a kind.
 */
package lorvario.common.gdx.api.gdxlayout.model;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.LayoutTable;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

import lorvario.common.gdx.api.particle.model.ParticleEffectActor;
import lorvario.common.gdx.api.spine.SpineActor;
import lorvario.common.gdx.api.tfx.TfxActor;

public enum ActorType {
	actor(Actor.class),
	box(Table.class),
	button(Button.class),
	container(Container.class),
	group(Group.class),
	hbox(Table.class),
	horizontalGroup(HorizontalGroup.class),
	image(Image.class),
	include(Actor.class),
	label(Label.class),
	layoutTable(LayoutTable.class),
	particle(ParticleEffectActor.class),
	progressBar(ProgressBar.class),
	scrollPane(ScrollPane.class),
	slider(Slider.class),
	spine(SpineActor.class),
	stack(Stack.class),
	table(Table.class),
	tfx(TfxActor.class),
	vbox(Table.class),
	widgetGroup(WidgetGroup.class),
	;

	/**
	 * box, hbox, vbox and table all share Table.class, and include uses plain Actor, so the class
	 * alone does not identify the kind.
	 */
	public final Class<? extends Actor> type;

	ActorType(Class<? extends Actor> type) {
		this.type = type;
	}

	/**
	 * Checks run from specific to general because instanceof also matches subclasses: in scene2d
	 * Button is a Table, Slider is a ProgressBar, and Stack, Table and Container are Groups, so
	 * moving Group or Table earlier would swallow those kinds. Actors matching no check fall back
	 * to actor, and kinds such as hbox, particle, tfx or include are never returned.
	 */
	public static ActorType resolve(Actor a) {
		if (a instanceof Label) {
			return label;
		}
		if (a instanceof Image) {
			return image;
		}
		if (a instanceof Button) {
			return button;
		}
		if (a instanceof ScrollPane) {
			return scrollPane;
		}
		if (a instanceof Slider) {
			return slider;
		}
		if (a instanceof ProgressBar) {
			return progressBar;
		}
		if (a instanceof Stack) {
			return stack;
		}
		if (a instanceof Table) {
			return table;
		}
		if (a instanceof Container) {
			return container;
		}
		if (a instanceof SpineActor) {
			return spine;
		}
		if (a instanceof Group) {
			return group;
		}
		return actor;
	}
}
