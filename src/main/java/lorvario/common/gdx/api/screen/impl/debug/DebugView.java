/*
 * Builds the debug dialog: a content area stacked over a shared scroll pane, with a row of tab
 * buttons below. In init, tabs are registered with tabsAdapter for the system view, the recorder
 * view if there is one, forms for the debug settings and the preferences, and the handlers, view
 * types and preference types listed by the game configurator. Clicking a tab calls Tab.activate.
 * That either runs a handler callback, or builds the tab's view once and puts its actor into the
 * content stack.
 */
package lorvario.common.gdx.api.screen.impl.debug;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import lorvario.common.api.preferences.PreferencesApi;
import lorvario.common.api.view.ViewApi;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxGameConfigurator;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.api.graphics.GraphicsApi;
import lorvario.common.gdx.api.screen.ScreenApi;
import lorvario.common.gdx.api.screen.impl.debug.form.ReflectionFormView;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.common.gdx.api.view.model.TabsAdapter;
import lorvario.context.LazyProxy;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.AbstractPrefs;
import lorvario.util.lang.Callable;
import lorvario.util.lang.GenericBean;

public class DebugView extends GenericBean {

    /**
     * Removed from the end of a debug view class name to form its tab label, so "SoundDebugView"
     * becomes "Sound".
     */
    static final String DEBUG_VIEW_TRIM_SUFFIX = "DebugView";

    @Autowired
    public GdxContextGame game;

    @Autowired
    public GraphicsApi graphicsApi;

    @Autowired
    public PreferencesApi preferencesApi;

    @Autowired
    public LazyProxy<ScreenApi> screenApi;

    @Autowired
    public TabsAdapter<Tab> tabsAdapter;

    @Autowired
    public ViewApi viewApi;

    public Dialog dialog;

    @Click
    @GdxButton(skin = "system", text = "close")
    public Button closeButton;

    /**
     * Shared by every tab that does not disable scrolling. Activating such a tab replaces the
     * scroll pane's widget.
     */
    public ScrollPane scroll = new ScrollPane(null);

    public Stack stack = new Stack(scroll);

    /**
     * The tab button bar. Its cell defaults give each button a minimum size of 32 and padding of
     * 2.
     */
    public Table buttons = new Table().defaults().minSize(32).pad(2).getTable();

    @Override
    public void init() {
        super.init();

        stack.setName(getClass().getSimpleName());

        Skin systemSkin = graphicsApi.getSystemSkin();
        // cancel() stops the dialog from hiding itself when a result is reported. closeButtonClick
        // hides it with dialog.hide().
        dialog = new Dialog("Debug", systemSkin) {
            @Override
            protected void result(Object object) {
                cancel();
            }
        };
        Table table = dialog.getContentTable();

        table.add(stack)
                .fill()
                .expand()
                .row();

        // A separate local scroll pane lets a long row of tab buttons scroll. It shadows the
        // scroll field, which holds tab content.
        ScrollPane scroll = new ScrollPane(buttons);
        table.add(scroll)
                .fillX()
                .expandX()
                .minHeight(30)
                .row();

        buttons.add(closeButton);

        // Each tab button click reaches the Tab that was registered with it.
        tabsAdapter.clickCallback = new Callable.CP2<Tab, Button>() {
            @Override
            public void call(Tab tab, Button button) {
                tab.activate(button);
            }
        };

        addView(SystemView.class, "system");

        // A recorder tab is added only when the game has a recorder. It binds GameRecorderView to
        // that recorder.
        if (game.recorder != null) {
            addView(game.recorder, GameRecorderView.class, "rec");
        }

        addPreferencesView(game.debugSettings, "debug");
        addPreferencesView(game.prefs, "prefs");

        GdxGameConfigurator configurator = game.configurator;

        // Handler tabs have no view. Clicking one runs the handler with its button, and the
        // handler's toString() becomes the label.
        for (Callable.CP<Button> debugHandler : configurator.debugHandlers) {
            String name = debugHandler.toString();

            Tab tab = new Tab();
            tab.callback = debugHandler;

            TextButton button = new TextButton(name, systemSkin);
            tabsAdapter.addTab(tab, button);
            buttons.add(button);
        }

        // Each configured view type is created lazily from the game context the first time its tab
        // is activated.
        for (Class viewType : configurator.debugViewTypes) {
            viewType = cast(viewType);
            LazyProxy viewLazy = new LazyProxy.ContextAdapter(game.context, viewType);

            String name = viewType.getSimpleName();
            if (name.endsWith(DEBUG_VIEW_TRIM_SUFFIX)) {
                name = name.substring(0, name.length() - DEBUG_VIEW_TRIM_SUFFIX.length());
            }

            addView(null, null, viewLazy, name);
        }

        // Each configured preferences type gets a form tab labelled with the type's simple name.
        for (Class prefsType : configurator.debugPreferenceTypes) {
            final AbstractPrefs preferences = preferencesApi.get(prefsType);
            addPreferencesView(preferences, prefsType.getSimpleName());
        }

    }

    /**
     * The overloads fill in a null model and a null proxy, so a tab built here is created from
     * viewType alone.
     */
    void addView(Class viewType, String viewName) {
        addView((Object) null, viewType, viewName);
    }

    <M, V extends ModelAwareGdxView<M>> void addView(M model, Class<V> viewType, String viewName) {
        addView(model, viewType, null, viewName);
    }

    /**
     * Only records how the view will be obtained. Nothing is built until the tab is activated.
     */
    void addView(Object model, Class viewType, LazyProxy viewLazy, String viewName) {
        Tab tab = new Tab();
        tab.model = model;
        tab.viewType = viewType;
        tab.viewProxy = viewLazy;

        Skin skin = graphicsApi.getSystemSkin();
        TextButton button = new TextButton(viewName, skin);
        tabsAdapter.addTab(tab, button);
        buttons.add(button);
    }

    /**
     * Builds a lazily created ReflectionFormView bound to the bean, with a save button in a new
     * row at the bottom that calls bean.save().
     */
    void addPreferencesView(final AbstractPrefs bean, String description) {
        LazyProxy viewLazy = new LazyProxy.Adapter<ReflectionFormView>() {
            @Override
            protected ReflectionFormView create() {
                ReflectionFormView form = game.context.getBean(ReflectionFormView.class);
                form.bind(bean);

                final Skin skin = graphicsApi.getSystemSkin();
                TextButton button = new TextButton("save", skin);
                Table table = form.table;
                table.row();
                table.add(button);
                button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        bean.save();
                    }
                });

                return form;
            }
        };

        addView(null, null, viewLazy, description);
    }

    /**
     * Holds one tab's state. It has either a callback or a recipe for a view: a proxy or a type,
     * plus an optional model. The view is cached after the first activation.
     */
    class Tab {
        Callable.CP<Button> callback;

        Object model;

        LazyProxy viewProxy;

        Class viewType;

        ModelAwareGdxView view;

        /**
         * A callback takes priority. Otherwise the view is built only while view is null, so the
         * model is bound once and later activations reuse the same view.
         */
        void activate(Button button) {
            if (callback != null) {
                callback.call(button);
            } else {
                if (view == null) {
                    if (viewProxy != null) {
                        view = (ModelAwareGdxView) cast(viewProxy.get());
                    }
                    // When both a proxy and a type are set, the view created from viewType
                    // replaces the one from the proxy.
                    if (viewType != null) {
                        view = (ModelAwareGdxView) cast(viewApi.createView(viewType));
                    }

                    if (model != null) {
                        view.bind(model);
                    }
                }

                Actor actor = (Actor) view.getView();

                // Views implementing DebugViewConfig can ask to be placed straight into the stack
                // instead of inside the shared scroll pane.
                boolean disableScroll = view instanceof DebugViewConfig ? ((DebugViewConfig) view).disableScroll() : false;

                // Clearing the stack removes the previous tab's content, including the shared
                // scroll pane, which is added back when needed.
                stack.clear();
                if (disableScroll) {
                    stack.add(actor);
                } else {
                    stack.add(scroll);
                    scroll.setWidget(actor);
                }
            }
        }
    }

    public void closeButtonClick() {
        dialog.hide();
    }

}
