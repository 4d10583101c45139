/*
 * Root player view that hosts the game's screens and dialogs. init hands the autowired child views
 * and the dialog map to the views adapter and tells the adapter where dialog actors go. Player
 * events drive a fade-to-dim on exit and pooled toast messages, while adapter events let it adjust
 * each dialog as it is shown. init must run after the autowired fields and the dim image are set,
 * since it dereferences all of them.
 */
package lorvario.sp2.ui.components;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import lorvario.common.api.layout.Layout;
import lorvario.common.api.pool.PoolApi;
import lorvario.common.gdx.api.screen.DialogView;
import lorvario.common.gdx.api.screen.ScreenApi;
import lorvario.common.gdx.api.view.state.ViewState;
import lorvario.common.gdx.api.view.state.ViewStateDialog;
import lorvario.common.gdx.api.view.state.ViewStateManagerAdapter;
import lorvario.common.gdx.api.view.state.ViewStateManagerAdapterEvent;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodEvents;
import lorvario.sp2.player.PlayerEvent;
import lorvario.sp2.player.SupaplexView;
import lorvario.sp2.ui.SupaplexViewMap;
import lorvario.sp2.ui.components.common.AbstractPlayerView;
import lorvario.sp2.ui.components.common.ToastView;
import lorvario.sp2.ui.components.input.MurphyInputView;
import lorvario.sp2.ui.components.level.LevelsView;
import lorvario.sp2.ui.components.menu.MenuView;
import lorvario.sp2.ui.components.world.WorldControl;
import lorvario.sp2.ui.components.world.WorldHUD;
import lorvario.util.lang.Callable;
import lorvario.util.lang.event.PayloadEvent;

@Layout
public class MainView extends AbstractPlayerView {

    @Autowired
    public PoolApi poolApi;

    @Autowired
    public ScreenApi screenApi;

    public final Group dialogGroup = new Group();
    public final Group toastGroup = new Group();
    public Image dim;

    @Autowired
    @Bind
    public WorldHUD hud;

    @Autowired
    @Bind
    public MurphyInputView input;

    @Autowired
    @Bind("levelManager")
    public LevelsView levels;

    @Autowired
    @Bind
    public MenuView menu;

    @Autowired
    @Bind("world")
    public WorldControl world;

    @Autowired
    @Bind("views")
    public ViewStateManagerAdapter<SupaplexView> viewsAdapter;

    @Override
    public void init() {
        super.init();

        // provide dialog creation function
        viewsAdapter.dialogGroupFactory = new Callable.CRP<Group, ViewState<SupaplexView>>() {
            @Override
            public Group call(ViewState<SupaplexView> viewState) {
                if (dialogGroup.getStage() == null) {
                    return screenApi.getStage().getRoot();
                } else {
                    return dialogGroup;
                }
            }
        };

        // register dialogs
        viewsAdapter.registerDialogs(SupaplexViewMap.map);

        // register views
        viewsAdapter.registerView(SupaplexView.menu, menu);
        viewsAdapter.registerView(SupaplexView.worldHud, hud);
        viewsAdapter.registerView(SupaplexView.levels, levels);
        viewsAdapter.registerView(SupaplexView.murphyInput, input);

        // hide dim
        dim.setVisible(false);
    }

    @Override
    protected void onPlayerEvent(PayloadEvent evEvent, PlayerEvent event) {
        switch (event) {

            // On exit the dim image is stretched over the whole screen and faded from transparent
            // to opaque over half a second. Alpha is zeroed before the fade, so the fade always
            // starts from 0 even if dim was left visible earlier.
            case exit:
                // fill fadeout rect
                ActorHelper.fillScreen(dim);
                dim.setVisible(true);
                dim.getColor().a = 0;
                dim.addAction(Actions.fadeIn(0.5f));
                break;

            case toastShow:
                // add toast view to stage
                String text = (String) evEvent.getPayload();

                // Each toast is taken from the pool and added to toastGroup, apart from
                // dialogGroup. The payload is cast to String, so any other payload type throws
                // ClassCastException.
                ToastView toast = poolApi.get(ToastView.class);
                toastGroup.addActor(toast.getView());
                toast.bind(text);

                // show
                gdxViewApi.showView(toast, true);

                break;
        }
    }

    /**
     * Configure dialogs when shown
     */
    @BindMethodEvents(@Bind(".viewsAdapter.events"))
    public void onViewsAdapterEvent(PayloadEvent evEvent) {
        // The casts are unchecked: the event type must be a ViewStateManagerAdapterEvent. For
        // showDialog, the payload must be a ViewStateDialog whose state value is a SupaplexView.
        ViewStateManagerAdapterEvent event = (ViewStateManagerAdapterEvent) evEvent.getType();

        switch (event) {

            case showDialog:
                ViewStateDialog vsd = (ViewStateDialog) evEvent.getPayload();
                SupaplexView sv = (SupaplexView) vsd.viewState.value;
                DialogView view = vsd.dialogView;

                // The completed, failed and paused world dialogs ignore back presses and clicks
                // outside, so neither closes them. Every other view keeps the dialog's existing
                // settings.
                switch (sv) {
                    case worldCompleted:
                    case worldFailed:
                    case worldPaused:
                        view.hideOnBack = false;
                        view.hideOnClickOutside = false;
                        break;
                }
                break;
        }
    }

    /**
     * Forwards a back request to the bound player model.
     */
    public void onBack() {
        model.onBack();
    }
}
