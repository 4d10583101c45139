/*
 * Screen for arranging custom buttons on a shared area. The buttons adapter creates a
 * CustomButtonView for each CustomButton, and buttonsListener adds or removes each view's actor in
 * buttonsGroup as the registry changes; adapter edits the selected button. On every act,
 * buttonsGroup passes its own size to the model as a rectangle at 0,0. The add, next and close
 * buttons call the matching model methods, and add and next are enabled through canAdd and
 * nextSelectible.
 */
package lorvario.sp2.ui.components.input.custom;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.common.gdx.api.view.model.RegistryViewAdapter;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindEnabled;
import lorvario.sp2.input.CustomButton;
import lorvario.sp2.input.CustomControl;
import lorvario.util.lang.registry.RegistryListener;
import lorvario.util.lang.registry.RegistryView;
import lorvario.util.math.RectFloat;

@Layout
public class CustomControlView extends ModelAwareGdxView<CustomControl> {

    public final Group buttonsGroup = new Group() {
        // Starts null and is replaced by whatever ActorHelper.getBounds returns; that object is
        // then reused on later frames.
        RectFloat bounds;

        @Override
        public void act(float delta) {
            super.act(delta);
            CustomControl model = CustomControlView.this.model;
            if (model != null) {
                bounds = ActorHelper.getBounds(this, bounds);

                // Only the size is passed on: a group at 30,40 sized 200 by 100 reaches the model
                // as 0,0,200,100.
                bounds.y = bounds.x = 0;
                model.setBounds(bounds);
            }
        }
    };

    @Autowired
    @Bind("selected")
    public CustomButtonAdapter adapter;

    @Autowired
    @Bind("buttons")
    RegistryViewAdapter<CustomButton, CustomButtonView> buttons;

    @Click
    @GdxButton
    @BindEnabled(@Bind("canAdd"))
    public Button addButton;

    @Click
    @GdxButton
    @BindEnabled(@Bind("nextSelectible"))
    public Button nextButton;

    @Click
    @GdxButton(dialogDefault = true)
    public Button closeButton;

    final RegistryListener<CustomButtonView> buttonsListener = new RegistryListener.Adapter<CustomButtonView>() {
        @Override
        public void afterAdd(RegistryView<CustomButtonView> view, CustomButtonView item, int index) {
            buttonsGroup.addActor(item.getView());
        }

        @Override
        public void beforeRemove(RegistryView<CustomButtonView> view, CustomButtonView item, int index) {
            item.getView().remove();
        }
    };

    @Override
    public void init() {
        super.init();

        // The adapter is told which view class to create for each item before the listener that
        // places those views is attached.
        buttons.viewType = CustomButtonView.class;
        buttons.views.addListener(buttonsListener);

        // With transform on, any scale or rotation set on the group also applies to the button
        // views inside it.
        buttonsGroup.setTransform(true);
    }

    public void addButtonClick() {
        model.addButton();
    }

    public void nextButtonClick() {
        model.selectNextButton();
    }

    public void closeButtonClick() {
        model.hideView();
    }
}
