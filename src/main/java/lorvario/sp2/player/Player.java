/*
 * Runs the game's top-level flow. It reacts to level manager events, view callbacks and Murphy's
 * presence in the world to load levels, pause, resume, save, replay and return to the menu,
 * showing and hiding views through the ViewStateManager. Transitions are sequenced on
 * worldAlphaActor: the bound Time listener advances its fade actions every frame, its alpha is
 * copied into world.alpha, and runnables queued after a fade run only when the fade ends. Save
 * quota combines a per-run free count with purchased saves kept in preferences. The last state of
 * a live world is written to the data store when a run ends or the game is destroyed.
 */
package lorvario.sp2.player;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import java.io.File;
import java.io.InputStream;

import lorvario.common.api.platform.GetContentConfig;
import lorvario.common.api.platform.PlatformApi;
import lorvario.common.api.preferences.PreferencesApi;
import lorvario.common.api.time.model.Time;
import lorvario.common.api.time.model.TimeTaskManager;
import lorvario.common.api.time.model.TimeTaskWrapper;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxGameState;
import lorvario.common.gdx.api.input.InputApi;
import lorvario.common.gdx.api.view.state.ViewStateManager;
import lorvario.common.gdx.api.view.state.ViewStateManagerEvent;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.common.gdx.util.AsyncSync;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodEvents;
import lorvario.context.annotations.BindMethodHolder;
import lorvario.context.annotations.Info;
import lorvario.context.annotations.Preferences;
import lorvario.sp2.SupaplexDebugSettings;
import lorvario.sp2.input.CustomControl;
import lorvario.sp2.input.CustomKeys;
import lorvario.sp2.level.Level;
import lorvario.sp2.level.LevelApi;
import lorvario.sp2.level.LevelManager;
import lorvario.sp2.level.LevelManagerEvent;
import lorvario.sp2.level.LevelSet;
import lorvario.sp2.level.LevelState;
import lorvario.sp2.player.command.PlayerCommandAdapter;
import lorvario.sp2.player.google.PlayerGoogleAdapter;
import lorvario.sp2.player.inapps.SupaplexInapps;
import lorvario.sp2.world.LevelInfo;
import lorvario.sp2.world.MurphyPresence;
import lorvario.sp2.world.PersistentWorld;
import lorvario.sp2.world.World;
import lorvario.sp2.world.WorldApi;
import lorvario.util.html.HtmlWriter;
import lorvario.util.io.IOHelper;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Holder;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.Serializer;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.lang.event.PayloadEvent;
import lorvario.util.lang.value.MFloatHolder;
import lorvario.util.lang.value.MIntHolder;
import lorvario.util.net.http.HttpRequest;
import lorvario.util.net.http.HttpResponse;

public class Player extends BindableImpl<Time> {

    /**
     * Data store key under which saveWorldLastState writes or deletes the serialized world.
     */
    static final String WORLD_LAST_STATE = "worldLastState";

    @Autowired
    @Bind(".")
    public PlayerCommandAdapter command;

    @Autowired
    @Bind(".")
    public CustomControl customControl;

    @Autowired
    @Bind(".")
    public CustomKeys customKeys;

    @Preferences
    public SupaplexDebugSettings debugSettings;

    @Autowired
    public GenericPayloadEventManager<PlayerEvent> events;

    @Autowired
    public GdxContextGame game;

    @Autowired
    @Bind(".")
    public PlayerGoogleAdapter googleAdapter;

    @Autowired
    @Bind(".")
    public SupaplexInapps inapps;

    @Info
    public PlayerInfo info;

    @Autowired
    public InputApi inputApi;

    @Autowired
    public LevelApi levelApi;

    @Autowired
    @Bind(".")
    public LevelManager levelManager;

    /**
     * Set when the running world came from a saved state. addLevelTime then stores a completion
     * persistently only for starred levels and never submits it to a leaderboard. initSaveQuota
     * resets it on every fresh load or replay.
     */
    public boolean loadedFromSave;

    @Autowired
    public PlatformApi platformApi;

    @Autowired
    public PlayerApi playerApi;

    @Preferences
    public PlayerPreferences preferences;

    @Autowired
    public PreferencesApi preferencesApi;

    /**
     * Free saves left in the current run. onWorldHud_save spends these before purchased saves, and
     * initSaveQuota refills it from info.saveQuotaFree.
     */
    public int saveQuotaFree;

    @Autowired
    public TimeTaskManager timeTaskManager;

    @Autowired
    public ViewStateManager<SupaplexView> views;

    @Autowired
    @Bind(".")
    public PlayerWorkerAdapter worker;

    @Autowired
    @Bind
    public World world;

    @Autowired
    public WorldApi worldApi;

    public PersistentWorld worldLastState;

    /**
     * World clock value at which the counted run began: zero for a fresh load, and the restored
     * clock after worldLoadState. addLevelTime subtracts it to get the time actually played.
     */
    public float worldLoadTime;

    @Preferences
    public WorldViewPreferences worldViewPreferences;

    /**
     * Level offered by the completed dialog. worldLoadLevel sets it to the level after the current
     * one in the current set, or to the first skipped level when none follows.
     */
    public final Holder<Level> nextLevel = Holder.Impl.create();

    /**
     * Becomes true once a save is made in the current run; each level load and replay clears it.
     */
    public final Holder<Boolean> worldStateLoadable = Holder.Impl.create(false);

    /**
     * Time of the most recent save, read from the bound Time model rather than from the world
     * clock.
     */
    public final MFloatHolder worldSaveTime = new MFloatHolder(0);

    /**
     * Saves the player can still make, free plus purchased. Every save lowers it by one, and
     * addSaves raises it.
     */
    public final MIntHolder saveQuota = new MIntHolder();

    /**
     * Serves as a timeline: fade actions animate its color alpha, which is mirrored into
     * world.alpha after each act, and runnables queued on it run in order.
     */
    public final Actor worldAlphaActor = new Actor() {
        @Override
        public void act(float delta) {
            super.act(delta);
            // Copying after super.act lets the world see the alpha produced by this frame's
            // actions.
            world.alpha = getColor().a;
        }
    };

    /**
     * When the game starts destroying, this stores or clears the last world state, so a live level
     * outlives the app being closed.
     */
    final HolderListener<GdxGameState> gameStateListener = new HolderListener.Adapter<GdxGameState>() {
        @Override
        public void afterSet(HolderView<GdxGameState> holder, GdxGameState newValue, GdxGameState oldValue) {
            if (newValue == GdxGameState.DESTROYING) {
                saveWorldLastState();
            }
        }
    };

    /**
     * Task run by the bound timeTaskManager after the delay set in init. appForSkipsCheck
     * reschedules it until the reward app is found.
     */
    @Bind(".timeTaskManager")
    final TimeTaskWrapper appForSkipsCheckTask = new TimeTaskWrapper() {
        @Override
        public void exec() {
            appForSkipsCheck();
        }
    };

    /**
     * Grants info.installAppExtraSkips skips once the app with id info.installAppExtraSkipsId is
     * installed. It then persists the flag so the reward is given once; otherwise it schedules
     * another check. After the flag is set, the method does nothing, which also ends the polling.
     */
    void appForSkipsCheck() {
        if (!preferences.appForSkipsInstalled.getBoolean()) {
            if (platformApi.isAppInstalled(info.installAppExtraSkipsId)) {
                addSkips(info.installAppExtraSkips);
                preferences.appForSkipsInstalled.setTrue();
                preferences.saveAsync();
                events.fireEvent(PlayerEvent.appForSkipsReward, this);
            } else {
                appForSkipsCheckTask.schedule();
            }
        }
    }

    /**
     * Advances worldAlphaActor by the model's frame delta, which makes fades and queued runnables
     * progress.
     */
    final Time.Listener timeListener = new Time.Listener() {

        @Override
        public void update(Time model) {
            float dt = model.getDt();
            worldAlphaActor.act(dt);

        }
    };

    @Override
    public void init() {
        super.init();
        // Views use this player as their default model and share its task manager, so delayed view
        // shows run on the same clock.
        views.defaultModel = this;
        views.timeTaskManager = timeTaskManager;
        game.state.addListener(gameStateListener);
        // Delay applied each time the install check is scheduled.
        appForSkipsCheckTask.delay = 3;
        preferences.scheduleSaveOnChange(preferences.worldFps);

        // The first screen is the level list with the menu. The terms dialog is added until the
        // player has accepted it.
        views.show(SupaplexView.levels);
        views.show(SupaplexView.menu);
        if (preferences.termsAndPolicyAccepted.isFalse()) {
            views.show(SupaplexView.termsAndPolicy);
        }
    }

    /**
     * Binding attaches the task manager and the fade timeline to the given Time; onUnbind detaches
     * them in reverse order.
     */
    @Override
    protected void onBind(Time time) {
        super.onBind(time);
        timeTaskManager.bind(time);
        time.addListener(timeListener);
    }

    @Override
    protected void onUnbind(Time time) {
        time.removeListener(timeListener);
        timeTaskManager.unbind();
        super.onUnbind(time);
    }

    /**
     * Runs when preferences.worldFps changes and pushes the value into the world. init also
     * schedules a preferences save for each such change.
     */
    @BindMethodHolder(@Bind(".preferences.worldFps"))
    public void onWorldFpsChange() {
        float fps = preferences.worldFps.getFloat();
        world.fps.setFloat(fps);
    }

    /**
     * Reports the time played in the current run to the level manager. Example: a run restored at
     * world time 40 and ending at 95 reports 55. The record is persisted for starred levels, or
     * for a completion not reached from a save.
     */
    void addLevelTime(boolean completed) {
        LevelInfo levelInfo = world.levelInfo.get();
        Level level = levelInfo.level;
        boolean starred = (level != null) && level.starred.getBoolean();
        float time = world.time.getTime() - worldLoadTime;
        boolean savePersistent = starred || (completed && !loadedFromSave);
        levelManager.addLevelTime(levelInfo.index, time, completed, savePersistent);

        if (completed && !loadedFromSave && (level != null) && (level.leaderboardId != null) && googleAdapter.google.isSignedIn()) {
            // The score is the total world time in milliseconds, so 95.25 becomes 95250. It is
            // sent only for a completion not reached from a save, on a level with a leaderboard
            // id, while signed in.
            long score = (long) (world.time.getTime() * 1000);
            googleAdapter.googleLeaderboards.submitScore(level.leaderboardId, score);
        }

    }

    /**
     * Stores the world only while Murphy is alive. When he is not alive, the stored entry is
     * deleted, so that state cannot be resumed.
     */
    void saveWorldLastState() {
        log.debugMethod();
        PersistentWorld persistentWorld = world.getMurphy().isAlive() ? world.save() : null;

        if (persistentWorld != null) {
            preferencesApi.dataStore.save(persistentWorld, WORLD_LAST_STATE);

        } else {
            preferencesApi.dataStore.delete(WORLD_LAST_STATE);
        }
    }

    /**
     * Loads the level into the world, then picks the level that the completed dialog will offer
     * next.
     */
    public void worldLoadLevel(Level level) {
        log.debugMethod("level", level.id);
        LevelInfo levelInfo = levelApi.loadLevelInfo(level);
        worldLoadLevelInfo(levelInfo);

        // find next level
        LevelSet levelSet = levelManager.currentSet.get();
        Level nxt = levelSet.findNextLevel(level);
        if (nxt == null) {
            nxt = levelSet.findFirstSkippedLevel();
        }
        this.nextLevel.set(nxt);
    }

    /**
     * Resets per-run state before showing the world: paused, no loadable save, run time zero and a
     * fresh save quota. It then starts a fade-in that resumes the world when it ends, and returns
     * the shared world instance.
     */
    public World worldLoadLevelInfo(LevelInfo levelInfo) {
        world.load(levelInfo);

        world.pause();
        worldStateLoadable.set(false);
        worldLoadTime = 0;
        initSaveQuota();
        worldFadeIn();

        views.show(SupaplexView.murphyInput);
        views.show(SupaplexView.worldHud);
        views.hide(SupaplexView.levels);
        views.hide(SupaplexView.menu);
        return world;
    }

    /**
     * Example: with info.saveQuotaFree at 3 and 2 purchased saves, the run starts with saveQuota
     * at 5.
     */
    void initSaveQuota() {
        loadedFromSave = false;
        saveQuotaFree = info.saveQuotaFree;
        saveQuota.setInt(saveQuotaFree + preferences.saveQuotaPurchased.getInt());
    }

    /**
     * Restores the saved world for the failed dialog. The level manager is handed to the
     * serializer before loading, and worldLoadTime takes the restored clock so that later timing
     * excludes time already played.
     */
    void worldLoadState() {
        log.debugMethod();
        loadedFromSave = true;
        world.serializer.levelManager = levelManager;
        Serializer.load(preferencesApi, world);
        worldLoadTime = world.time.getTime();
        worldFadeIn();
    }

    public void onWorldPaused_settings() {
        log.debugMethod();
        views.show(SupaplexView.settings);
    }

    public void onSettings_close() {
        log.debugMethod();
        views.hide(SupaplexView.settings);
    }

    /**
     * Dispatches level manager events. A locked level is played only when the debug setting allows
     * it; otherwise the event is dropped.
     */
    @BindMethodEvents(@Bind(".levelManager.events"))
    public void onLevelManagerEvent(PayloadEvent event) {
        LevelManagerEvent eventType = (LevelManagerEvent) event.getType();
        switch (eventType) {
            case setSelected: {
                onLevelSets_close();
                break;
            }
            case play: {
                worldLoadLevel((Level) event.getPayload());
                break;
            }
            case levelLocked: {
                if (!debugSettings.enableLockedLeveles) {
                    return;
                }
                worldLoadLevel((Level) event.getPayload());
                break;
            }
            case showLeaderboard: {
                Level level = (Level) event.getPayload();
                googleAdapter.showLeaderboard(level.leaderboardId);
                break;
            }
            case showLevelSets: {
                views.toggleVisible(SupaplexView.levelSets);
                break;
            }
        }
    }

    /**
     * Queuing the pause on worldAlphaActor places it after any queued fade, whose last step
     * resumes the world.
     */
    public void onWorldHud_pause() {
        log.debugMethod();
        ActorHelper.enqueueAction(worldAlphaActor, Actions.run(new Runnable() {
            @Override
            public void run() {
                world.pause();
            }
        }));
        views.hide(SupaplexView.murphyInput);
        views.hide(SupaplexView.worldHud);
        views.show(SupaplexView.worldPaused);
    }

    public void onWorldPaused_resume() {
        log.debugMethod();
        world.resume();
        views.hide(SupaplexView.worldPaused);
        views.show(SupaplexView.murphyInput);
        views.show(SupaplexView.worldHud);
    }

    /**
     * Spends a free save first, then a purchased one. With neither left, it pauses the world and
     * opens the extra saves view without saving. Example: 1 free and 2 purchased allow three
     * saves, and the fourth attempt opens the offer.
     */
    public void onWorldHud_save() {
        log.debugMethod();
        if (saveQuotaFree > 0) {
            saveQuotaFree--;

        } else if (preferences.saveQuotaPurchased.getInt() > 0) {
            preferences.saveQuotaPurchased.add(-1);

        } else {
            world.pause();
            views.show(SupaplexView.extraSaves);
            return;
        }

        saveQuota.add(-1);

        // The world's text goes into the PersistentWorld held by the preferences API and is stored
        // asynchronously. worldStateLoadable then enables loading.
        PersistentWorld persistentWorld = preferencesApi.get(PersistentWorld.class);
        persistentWorld.text = world.save().text;
        persistentWorld.saveAsync();
        worldStateLoadable.set(true);
        worldSaveTime.setFloat(model.getTime());
        showToast("Saved");
    }

    /**
     * The restore runs only after the fade-out queued by killMurphyAndRun; all views stay hidden
     * until the runnable shows the HUD and input again.
     */
    public void onWorldPaused_load() {
        log.debugMethod();
        loadedFromSave = true;
        killMurphyAndRun(new Runnable() {
            @Override
            public void run() {
                world.serializer.levelManager = levelManager;
                Serializer.load(preferencesApi, world);
                worldFadeIn();
                views.show(SupaplexView.worldHud);
                views.show(SupaplexView.murphyInput);
            }
        });
        views.hide(SupaplexView.worldPaused);
    }

    public void onWorldPaused_menu() {
        log.debugMethod();
        showMenu();
    }

    /**
     * Ends the current run. After the fade-out, it clears the world and shows the level list and
     * menu.
     */
    void showMenu() {
        log.debugMethod();
        killMurphyAndRun(new Runnable() {
            @Override
            public void run() {
                world.clear();
                views.show(SupaplexView.levels);
                views.show(SupaplexView.menu);
            }
        });
    }

    /**
     * Shared exit path: kills Murphy, resumes the world, queues a fade-out that runs the runnable
     * at its end, and hides all views at once. Each caller shows its own views inside the
     * runnable.
     */
    void killMurphyAndRun(Runnable runnable) {
        world.murphy.kill();
        world.resume();
        worldFadeOut(runnable);
        views.hideAll();
    }

    /**
     * The runnable starts only after a fade lasting info.worldFadeTime.
     */
    void worldFadeOut(Runnable runnable) {
        log.debugMethod();
        ActorHelper.enqueueAction(worldAlphaActor, Actions.sequence(Actions.fadeOut(info.worldFadeTime), Actions.run(runnable)));
    }

    /**
     * Pauses the world, snaps the alpha to zero and fades in over info.worldFadeTime. The world
     * resumes only when the fade completes, so play never runs during the fade-in.
     */
    void worldFadeIn() {
        log.debugMethod();
        world.pause();
        worldAlphaActor.getColor().a = 0;
        ActorHelper.enqueueAction(worldAlphaActor, Actions.sequence(
                Actions.fadeIn(info.worldFadeTime), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        world.resume();
                    }
                })));
    }

    public void onWorldPaused_replay() {
        log.debugMethod();
        worldReplay();
    }

    /**
     * After the fade-out, resets the quota, the loadable flag and loadedFromSave as a fresh load
     * would, then replays the world with a fade-in.
     */
    void worldReplay() {
        killMurphyAndRun(new Runnable() {
            @Override
            public void run() {
                world.pause();
                worldStateLoadable.set(false);
                initSaveQuota();
                world.replay();
                worldFadeIn();
                views.show(SupaplexView.worldHud);
                views.show(SupaplexView.murphyInput);
            }
        });
    }

    public void castShow() {
        log.debugMethod();
        views.show(SupaplexView.cast);
    }

    public void castHide() {
        log.debugMethod();
        views.hide(SupaplexView.cast);
    }

    /**
     * Back button: it first cancels a pending key rebinding, otherwise pauses a live level, and
     * otherwise asks whether to exit.
     */
    public void onBack() {
        log.debugMethod();

        if (customKeys.isUpdating()) {
            customKeys.clearUpdating();
            return;
        }

        if (world.getMurphy().isAlive()) {
            onWorldHud_pause();

        } else {
            views.show(SupaplexView.exit);
        }

    }

    /**
     * Reacts when Murphy reaches the exit or dies. Input stays locked until the next view is shown
     * (see onViewsEvent), the run time is recorded, the last state is stored or cleared, and the
     * dialog appears after info.worldDialogDelay.
     */
    @BindMethodHolder(@Bind(".world.murphyPresence"))
    public void onMurphyPresenceChange() {
        MurphyPresence presence = world.murphyPresence.get();
        switch (presence) {

            case EXIT: {
                inputApi.addInputLock(this);

                // completing a skipped level gives a skip back
                LevelInfo levelInfo = world.levelInfo.get();
                if ((levelInfo != null) && (levelInfo.level != null) && levelInfo.level.state.is(LevelState.SKIPPED)) {
                    addSkips(1);
                }

                addLevelTime(true);
                saveWorldLastState();
                views.show(SupaplexView.worldCompleted, info.worldDialogDelay);
                break;
            }

            case DEAD: {
                inputApi.addInputLock(this);
                addLevelTime(false);
                saveWorldLastState();
                if (!world.murphyKill) {
                    views.show(SupaplexView.worldFailed, info.worldDialogDelay);
                }
                break;
            }

        }
    }

    /**
     * Showing any view releases the input lock taken on exit, on death or when quitting.
     */
    @BindMethodEvents(@Bind(".views.events"))
    public void onViewsEvent(PayloadEvent event) {
        ViewStateManagerEvent type = (ViewStateManagerEvent) event.getType();
        switch (type) {
            case show: {
                inputApi.removeInputLock(this);
                break;
            }
        }
    }

    public void onWorldCompleted_next() {
        log.debugMethod();
        views.hide(SupaplexView.worldCompleted);
        Level nxt = nextLevel.get();
        nxt.play();
    }

    /**
     * Restores the last save, then reuses the paused-dialog resume to bring back the HUD and input
     * views.
     */
    public void onWorldFailed_load() {
        log.debugMethod();
        views.hide(SupaplexView.worldFailed);
        worldLoadState();
        onWorldPaused_resume();
    }

    /**
     * Offers the skip confirmation only when at least one skip remains; otherwise it offers ways
     * to get more.
     */
    public void onMenu_skip() {
        log.debugMethod();
        if (levelManager.skips.getInt() > 0) {
            views.show(SupaplexView.levelSkip);
        } else {
            views.show(SupaplexView.extraSkips);
        }
    }

    public void onLevelSkip_ok() {
        log.debugMethod();
        views.hide(SupaplexView.levelSkip);
        levelManager.skipCurrentLevel();
    }

    public void onLevelSkip_cancel() {
        log.debugMethod();
        views.hide(SupaplexView.levelSkip);
    }

    /**
     * Handles the commands posted from the page built by processResponse: a test toast, overriding
     * the purchased save count, and loading a level from a file path at index 0.
     */
    @Override
    public void processRequest(HttpRequest request) {
        super.processRequest(request);

        String cmd = request.getCmd();
        if ("showToast".equals(cmd)) {
            showToast("toast");

        } else if ("set_saveQuotaPurchased".equals(cmd)) {
            int n = request.getInt("n");
            preferences.saveQuotaPurchased.setInt(n);

        } else if ("loadLevelFromFile".equals(cmd)) {
            String file = request.get("file");
            File file1 = new File(file);
            worldLoadLevelInfo(levelApi.loadLevelInfo(file1, 0));
        }
    }

    /**
     * Builds that page: command buttons, the save counters and preferences, forms for the two
     * commands that take input, and then the view manager's own section.
     */
    @Override
    public void processResponse(HttpResponse response, HtmlWriter writer) {
        super.processResponse(response, writer);

        writer.commandsForm("refresh", "showToast");

        writer.propertyTable(
                "saveQuota", saveQuota,
                "saveQuotaFree", saveQuotaFree,
                "preferences", preferences,
                "worldViewPreferences", worldViewPreferences
        );

        // set purchased saves
        writer.form().inputText("n", preferences.saveQuotaPurchased).submitCmd("set_saveQuotaPurchased").endForm();

        // load level from file
        writer.form().text("file").inputText("file", null).submitCmd("loadLevelFromFile").endForm();

        views.processResponse(response, writer);
    }

    /**
     * Each input setting is stored at once by an asynchronous preferences save.
     */
    public void setInputMethod(MurphyInputMethod inputMethod) {
        preferences.inputMethod.set(inputMethod);
        preferences.saveAsync();
    }

    public void setInputCursorLeft(boolean left) {
        preferences.inputMethodLeftCursor.setBoolean(left);
        preferences.saveAsync();
    }

    public void setInputTouchpadLeft(boolean left) {
        preferences.inputMethodLeftTouchpad.setBoolean(left);
        preferences.saveAsync();
    }

    public void showCustomControl() {
        log.debugMethod();
        views.show(SupaplexView.customControl, customControl);
    }

    /**
     * Closing the custom control view fires customControlChanged so listeners can pick up the
     * edited layout.
     */
    public void hideCustomControl() {
        log.debugMethod();
        views.hide(SupaplexView.customControl);
        events.fireEvent(PlayerEvent.customControlChanged, this);
    }

    public void showCustomKeys() {
        log.debugMethod();
        views.show(SupaplexView.customKeys, customKeys);
    }

    public void hideCustomKeys() {
        log.debugMethod();
        views.hide(SupaplexView.customKeys);
    }

    public void onCredits_close() {
        log.debugMethod();
        views.hide(SupaplexView.credits);
    }

    public void creditsShow() {
        log.debugMethod();
        views.show(SupaplexView.credits);
    }

    public void rateShow() {
        log.debugMethod();
        platformApi.openFile(info.googlePlayAppPageUrl);
    }

    public void onCredits_yarmosh() {
        log.debugMethod();
        platformApi.openFile(info.yarmoshLink);
    }

    /**
     * Locks input, hides the dialog, fires the exit event, and quits after 0.5 on the game's
     * global task manager rather than immediately.
     */
    public void onExitApp_ok() {
        log.debugMethod();
        inputApi.addInputLock(this);
        views.hide(SupaplexView.exit);
        events.fireEvent(PlayerEvent.exit, this);

        GdxContextGame.instance.timeTaskManager.addAfter(new Runnable() {
            @Override
            public void run() {
                Gdx.app.exit();
            }
        }, 0.5f);
    }

    public void onExitApp_cancel() {
        log.debugMethod();
        views.hide(SupaplexView.exit);
    }

    /**
     * Closes the offer and resumes the world.
     */
    public void onExtraSkips_cancel() {
        log.debugMethod();
        views.hide(SupaplexView.extraSkips);
        world.resume();
    }

    /**
     * Resumes the world that onWorldHud_save paused when no saves were left.
     */
    public void onExtraSaves_cancel() {
        log.debugMethod();
        views.hide(SupaplexView.extraSaves);
        world.resume();
    }

    public void showToast(String text) {
        log.debugMethod("text", text);
        events.fireEvent(PlayerEvent.toastShow, text);
    }

    public void onExtraSkips_installApp() {
        log.debugMethod();
        platformApi.openFile(info.installAppExtraSkipsPageUrl);
    }

    /**
     * Adds n skips through the level manager, shows a toast and returns the total reported by the
     * level manager.
     */
    public int addSkips(int n) {
        log.debugMethod("n", n);
        int skips = levelManager.addSkips(n);
        showToast(fmt("Added %d skips", n));
        return skips;
    }

    public void onLevelSets_close() {
        log.debugMethod();
        views.hide(SupaplexView.levelSets);
    }

    public void levelSetsShow() {
        log.debugMethod();
        views.show(SupaplexView.levelSets);
    }

    /**
     * Credits purchased saves to both the persistent count and the running total, then closes the
     * offer and resumes play.
     */
    public void addSaves(int n) {
        log.debugMethod("n", n);
        preferences.saveQuotaPurchased.add(n);
        saveQuota.add(n);
        views.hide(SupaplexView.extraSaves);
        world.resume();
        showToast("Added " + n + " saves");
    }

    public void onMenu_settings() {
        log.debugMethod();
        views.show(SupaplexView.settings);
    }

    public void onWorldCompeted_menu() {
        log.debugMethod();
        showMenu();
    }

    public void onWorldFailed_replay() {
        log.debugMethod();
        worldReplay();
    }

    public void onWorldFailed_menu() {
        log.debugMethod();
        showMenu();
    }

    public void commandShow() {
        views.show(SupaplexView.command);
    }

    public void commandHide() {
        views.hide(SupaplexView.command);
    }

    /**
     * Asks the platform for a content file. The callback imports only when a stream provider came
     * back, and passes the result path to out in every case.
     */
    public void levelImport() {
        final GetContentConfig config = new GetContentConfig() {
            @Override
            public void run() {
                if (resultStreamProvider != null) {
                    levelImport(this);
                }
                out(resultPath);
            }
        };
        platformApi.getContent(config);
    }

    /**
     * Runs the import through worker.doWithWorking. async opens the stream, strips a .sp suffix to
     * name the level set and closes the stream even on failure; for example, pack.sp is imported
     * as pack. sync shows Success only when the import returned true, and a thrown error goes to
     * syncError.
     */
    void levelImport(final GetContentConfig config) {
        AsyncSync task = new AsyncSync() {
            boolean ok;

            @Override
            public void async() throws Exception {
                InputStream is = config.resultStreamProvider.call();
                try {
                    String name = StringHelper.trimSuffix(config.resultName, ".sp");
                    ok = levelManager.importLevels(name, is, config.resultSize);
                } finally {
                    IOHelper.safeClose(is);
                }
            }

            @Override
            public void sync() {
                if (ok) {
                    showToast("Success");
                }
            }

            @Override
            public void syncError(Throwable e) {
                log.error(e);
                showToast("Error");
            }
        };
        worker.doWithWorking(task);
    }

    /**
     * Records acceptance persistently, so init no longer shows the terms dialog.
     */
    public void termsAndPolicyAccept() {
        preferences.termsAndPolicyAccepted.setTrue();
        preferences.saveAsync();
        views.hide(SupaplexView.termsAndPolicy);
    }

    public void showPrivacyPolicy() {
        openFile(info.privacyPolicyUrl);
    }

    public void showTermsOfService() {
        openFile(info.termsOfUseUrl);
    }

    void openFile(String url) {
        platformApi.openFile(url);
    }

    /**
     * Closing the terms without accepting opens a warning: its OK quits the app, and its cancel
     * reopens the terms.
     */
    public void termsAndPolicyClosing() {
        views.hide(SupaplexView.termsAndPolicy);
        if (!preferences.termsAndPolicyAccepted.getBoolean()) {
            views.show(SupaplexView.termsAndPolicyWarning);
        }
    }

    public void termsAndPolicyWarningOk() {
        onExitApp_ok();
    }

    public void termsAndPolicyWarningCancel() {
        views.hide(SupaplexView.termsAndPolicyWarning);
        views.show(SupaplexView.termsAndPolicy);
    }
}
