/*
 * Keeps tab buttons and views in step with a Holder. Clicking a tab's button sets the holder to
 * that tab's value. Each holder change runs updateTabs, which marks the matching tab selected. By
 * the flags, updateTabs also checks, disables and reorders buttons, and shows or raises views.
 * updateTabs reads the model, so the adapter must be bound.
 */
package lorvario.sp2.ui.components.common;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodHolder;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;

public class TabsAdapter<M> extends BindableImpl<Holder<M>> {

	public final Array<Tab<M>> tabs = LangHelper.array();
	
	/** brings selected view to front */
	public boolean selectedViewToFront = true;
	
	/** disables selected button */
	public boolean selectedButtonDisabled;
	
	/**
	 * Brings the selected button to front.
	 */
	public boolean selectedButtonToFront;
	
	/** brings unselected button to back */
	public boolean unselectedButtonToBack;
	
	/** changes view visibility */	
	public boolean toggleViewVisibility;
	
	/**
	 * One listener is shared by every button, and the tab is found from the actor it is attached
	 * to.
	 */
	final ClickListener clickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			Button button = (Button) event.getListenerActor();
			onButtonClick(button);
		}
	};	
	
	void onButtonClick(Button button) {
		Tab<M> b = findTab(button);
		Holder<M> model = this.model;
		// Only sets the holder; the tabs are refreshed by the holder-change binding.
		model.set(b.value);		
	}
	
	Tab<M> findTab(Button button) {
		for (Tab<M> tab : tabs) {
			if (tab.button == button) return tab;
		}
		return null;
	}
	
	@Override
	protected void onBind(Holder<M> model) {
		super.onBind(model);
	}
	
	@BindMethodHolder(@Bind)	 
	public void updateTabs() {
		for (Tab<M> tab : tabs) {
			updateTab(tab);
		}
	}
	
	void updateTab(Tab<M> tab) {
		Button button = tab.button;
		// Selection comes from the holder's is check against the tab's value.
		boolean selected = model.is(tab.value);
		tab.selected = selected;
		if (button != null) {
			if (selectedButtonDisabled) {
				button.setDisabled(selected);
			}
			button.setChecked(selected);
			if (selected && selectedButtonToFront) {
				button.toFront();
			}
			if (!selected && unselectedButtonToBack) {
				button.toBack();
			}
			// View visibility is toggled only for tabs that have a button.
			if (toggleViewVisibility) {
				tab.view.setVisible(selected);
			}
		}
		ModelAwareGdxView view = tab.view;
		// Raising the selected view is separate from the button and is on by default.
		if (selected && selectedViewToFront) {
			((Actor) view.getView()).toFront();
		}
	}
	
	public Tab<M> addTab(M value, Button button, ModelAwareGdxView view) {
		Tab<M> tab = new Tab<M>();
		tab.value = value;
		tab.button = button;
		tab.view = view;
		// This listener is how clicks reach onButtonClick, so the button must not be null here.
		button.addListener(clickListener);
		tabs.add(tab);
		return tab;		
	}
		
}
