/*
 * Debug HTML page showing the actor trees of the active screen's stage and of the overlay stage as
 * editable EasyUI tree grids, each followed by a grid of label texts keyed by their view. A
 * request names an actor by its hash parameter. The actor is looked up in the active stage first,
 * then in the overlay. It can then be removed, passed to screenApi.transform, or recolored from a
 * "#..." or "rgba(...)" string. Callback fields compute the type, color and extra columns per
 * actor. The stage ids become the grids' element ids, which the row links and the edit, save and
 * cancel buttons refer to.
 */
package lorvario.common.gdx.api.screen.impl.debug;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonEx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.LabelEx;
import com.badlogic.gdx.scenes.scene2d.ui.LabelExStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import lorvario.common.api.local.LocalApi;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.api.screen.Screen;
import lorvario.common.gdx.api.screen.ScreenApi;
import lorvario.common.gdx.api.view.GdxViewApi;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.common.gdx.util.ActorTreeApi;
import lorvario.context.annotations.Autowired;
import lorvario.util.html.HtmlWriter;
import lorvario.util.html.ModelAwareHtmlAdapter;
import lorvario.util.html.easyui.EasyUI;
import lorvario.util.html.easyui.EasyUIDataGrid;
import lorvario.util.html.easyui.EasyUITreeGrid;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.reflect.PropertyAccessor;

public class ScreenHtmlAdapter extends ModelAwareHtmlAdapter {

    public ScreenHtmlAdapter() {
    }

    static final String CMD_REMOVE = "remove", CMD_SET_COLOR = "setColor";
    static final String PARAM_HASH = "hash";
    /**
     * These ids end up as HTML element ids and in the keys grid url, so each must be unique on the
     * page.
     */
    static final String STAGE_DEFAULT = "def", STAGE_OVERLAY = "overlay";

    /**
     * isClosed is true for every Button, including subclasses such as TextButton.
     */
    public static final ActorTreeApi TREE_API = new ActorTreeApi() {

        @Override
        public final boolean isClosed(Actor actor) {
            return actor instanceof Button;
        }
    };

    /**
     * The packed color from toIntBits is printed with Integer.toHexString, which drops leading
     * zeros, so fully transparent black shows as "0". A LabelEx whose style is a LabelExStyle also
     * gets its outline color after " : ".
     */
    final Callable.CRP<Object, Actor> colorCallback = new Callable.CRP<Object, Actor>() {

        @Override
        public Object call(Actor actor) {
            String val = Integer.toHexString(actor.getColor().toIntBits());
            if (actor instanceof LabelEx) {
                LabelEx labelEx = (LabelEx) actor;
                if (labelEx.getStyle() instanceof LabelExStyle) {
                    val += " : " + labelEx.getStyleEx().outlineColor;
                }
            }
            return val;
        }
    };

    /**
     * Each fact ends with \r\n; the extra column's formatter wraps the value in a white-space: pre
     * div so these breaks show as lines. The value returned is the builder from clearSB itself,
     * not a string.
     */
    final Callable.CRP<Object, Actor> extraCallback = new Callable.CRP<Object, Actor>() {

        @Override
        public Object call(Actor actor) {
            StringBuilder sb = StringHelper.clearSB();
            Object userObject = actor.getUserObject();
            if (userObject != null) {
                sb.append(String.format("userObject=%s\r\n", userObject));
            }
            if (actor instanceof Group) {
                Group group = cast(actor);
                sb.append(String.format("transform=%s\r\n",
                        group.isTransform()));
            }
            // TextButton and ButtonEx are checked inside this block because both are Buttons;
            // their lines follow the general button line.
            if (actor instanceof Button) {
                Button button = cast(actor);
                ClickListener cl = button.getClickListener();
                sb.append(String.format(
                        "disabled=%s, checked=%s, ressedPointer=%d, pressed=%s\r\n",
                        button.isDisabled(), button.isChecked(),
                        cl.getPressedPointer(), button.isPressed()));
                if (actor instanceof TextButton) {
                    TextButton textButton = (TextButton) actor;
                    sb.append(String.format("text=%s\r\n", textButton.getText()));
                }
                if (actor instanceof ButtonEx) {
                    ButtonEx buttonEx = cast(actor);
                    sb.append(String.format("buttonState=%s\r\n",
                            buttonEx.getState()));
                }
            }
            if (actor instanceof Label) {
                Label label = cast(actor);
                String text = label.getText().toString();
                sb.append(String.format("text=%s, ", text));
                String labelAlign = ActorHelper.getAlignName(label
                        .getLabelAlign());
                String lineAlign = ActorHelper
                        .getAlignName(label.getLineAlign());
                // wrap is read through PropertyAccessor by its name and cast to Boolean.
                boolean wrap = (Boolean) PropertyAccessor.$(Label.class, "wrap")
                        .getProperty(label);
                float fontScaleX = label.getFontScaleX();
                float fontScaleY = label.getFontScaleY();
                sb.append(String
                        .format("wrap=%s, labelAlign=%s, lineAlign=%s, fsx=%.2f, fsy=%.2f\r\n",
                                wrap, labelAlign, lineAlign, fontScaleX,
                                fontScaleY));
            }
            if (actor instanceof Image) {
                Image image = cast(actor);
                Drawable d = image.getDrawable();
                sb.append(String.format("drawable=%s, ", d));
                if (d instanceof NinePatchDrawable) {
                    NinePatchDrawable nd = (NinePatchDrawable) d;
                    NinePatch np = nd.getPatch();

                    // The nine-patch border sizes follow the drawable on the same line.
                    sb.append(fmt(
                            "top=%.2f, left=%.2f, bottom=%.2f, right=%.2f",
                            np.getTopHeight(), np.getLeftWidth(),
                            np.getBottomHeight(), np.getRightWidth()));
                }
            }
            if (actor instanceof TextField) {
                TextField tf = cast(actor);
                sb.append(String.format("text=%s\r\n", tf.getText()));
            }
            return sb;
        }
    };

    @Override
    public void processRequest() throws IOException {
        // processRequest runs for every request, so the lookup happens even when no command is
        // given.
        int hash = getInt("hash");
        Screen screen = screenApi.getScreen();
        Actor actor = null;
        if (screen != null) {
            // Without an active screen, only the overlay stage is searched.
            actor = ActorHelper.findActor(screen.getStage().getRoot(), hash);
        }
        if (actor == null) {
            actor = ActorHelper.findActor(screenApi.overlayStage.getRoot(),
                    hash);
        }
        // The commands are checked one after another; only the hex branch of setColor returns
        // early.
        if (CMD_REMOVE.equals(cmd)) {
            actor.remove();
        }
        if ("transform".equals(cmd)) {
            screenApi.transform(actor);
        }

        if (CMD_SET_COLOR.equals(cmd)) {
            String color = get("color");
            if (actor != null) {
                // The whole string, including the leading #, is passed to Color.valueOf.
                if (color.startsWith("#")) {
                    Color c = Color.valueOf(color);
                    actor.getColor().set(c);
                    return;
                }
                // Channels are integers from 0 to 255 and alpha is already 0 to 1. For "rgba(255,
                // 128, 0, 0.5)" this gives r 1.0, g about 0.502, b 0 and a 0.5. A string with
                // fewer than four values throws from nextToken, and a non-integer channel throws
                // from parseInt.
                if (color.startsWith("rgba(")) {
                    int start = color.indexOf('(');
                    int end = color.indexOf(')');
                    String sub = color.substring(start + 1, end);
                    StringTokenizer st = new StringTokenizer(sub, ",");
                    float r = Integer.parseInt(st.nextToken().trim());
                    float g = Integer.parseInt(st.nextToken().trim());
                    float b = Integer.parseInt(st.nextToken().trim());
                    float a = Float.parseFloat(st.nextToken().trim());
                    actor.getColor().set(r / 255f, g / 255f, b / 255f, a);
                }

            }
        }
    }

    /**
     * Each name becomes a link button that calls the script function of that name with the grid
     * selector, for example edit('#def').
     */
    static final String[] commands = { "edit", "save", "cancel" };

    @Autowired
    public GdxContextGame game;

    @Autowired
    public GdxViewApi gdxViewApi;

    @Autowired
    public ScreenApi screenApi;

    /**
     * getSimpleName is empty for anonymous classes, so they fall back to the full class name. A
     * Group drawn with transform gets a "!" prefix, as in "!Table".
     */
    final Callable.CRP<Object, Actor> typeCallback = new Callable.CRP<Object, Actor>() {

        @Override
        public Object call(Actor actor) {
            Class<?> cl = actor.getClass();
            String val = cl.getSimpleName();
            if (StringHelper.isEmpty(val)) {
                val = cl.getName();
            }
            if (actor instanceof Group) {
                Group group = (Group) actor;
                if (group.isTransform()) {
                    val = "!" + val;
                }
            }
            return val;
        }
    };

    @Override
    public void processResponse() throws IOException {
        commandsForm(html, "refresh");
        EasyUI ui = new EasyUI(html);

        // The grid columns below refer to these functions by name, so they are written before any
        // grid.
        html.script("function formatVisible(val,row){ return val ? 'Y' : ''; }");
        // row.id goes back as the hash parameter, which processRequest uses to find the actor.
        html.script("function formatAction(val,row){ return '<a href=\"?cmd=remove&hash=' + row.id + '\">rm</a>"
                + " <a href=\"?cmd=transform&hash=' + row.id + '\">tx</a>"
                + "'; }");
        html.classpathScript(this);
        Screen activeScreen = screenApi.getScreen();
        if (activeScreen != null) {
            Stage stage = activeScreen.getStage();
            writeStageHtml(html, ui, stage, STAGE_DEFAULT, ui);
        }

        // The overlay stage is rendered even when there is no active screen.
        writeStageHtml(html, ui, screenApi.overlayStage, STAGE_OVERLAY, ui);
    }

    /**
     * Collects one key and value row per label that has a parent view. The key is the parent
     * view's component key, then LocalApi.KEY_SEPARATOR, then the label name. If two labels give
     * the same key, the first text found is kept. A label with no name puts the text "null" into
     * the key through string concatenation. An exception while building a key skips only that
     * label.
     */
    Array<Properties> getKeysData(Stage stage) {
        Group root = stage.getRoot();
        final Map<String, String> labelsMap = LangHelper.createMap();
        ActorHelper.traverse(root, new Callable.CRP<Boolean, Actor>() {

            @Override
            public Boolean call(Actor actor) {
                if (actor instanceof Label) {
                    Label label = (Label) actor;
                    ModelAwareGdxView<?> parentView = gdxViewApi
                            .findParentView(label);
                    try {
                        if (parentView != null) {
                            CharSequence parentKey = ModelAwareGdxView
                                    .getComponentKey(parentView, game);
                            String key = label.getName();
                            String fullKey = "" + parentKey
                                    + LocalApi.KEY_SEPARATOR + key;
                            if (!labelsMap.containsKey(fullKey)) {
                                String text = label.getText().toString();
                                labelsMap.put(fullKey, text);
                            }
                        }
                    } catch (Exception ex) {

                    }
                }
                return null;
            }
        });
        Array<Properties> data = LangHelper.array();
        for (Map.Entry<String, String> e : labelsMap.entrySet()) {
            String key = e.getKey();
            String value = e.getValue();
            Properties p = new Properties();
            p.put("key", key);
            p.put("value", value);
            data.add(p);
        }
        return data;
    }

    /**
     * Writes the stage and viewport sizes, then the actor tree grid with its command buttons, then
     * the label key grid for the same stage.
     */
    void writeStageHtml(HtmlWriter writer, EasyUI ui, Stage stage, String id,
            EasyUI easyUi) throws IOException {
        Viewport viewport = stage.getViewport();
        writer.propertyTable("stage size", stage.getWidth() + "x"
                + stage.getHeight(), "viewport", viewport.getClass()
                .getSimpleName(), "screen pos", viewport.getScreenX() + ", "
                + viewport.getScreenY(), "screen size",
                viewport.getScreenWidth() + "x" + viewport.getScreenHeight(),
                "world size", viewport.getWorldWidth() + "x"
                        + viewport.getWorldHeight(), "gutters (l, r, t, b)",
                viewport.getLeftGutterWidth() + ", "
                        + viewport.getRightGutterWidth() + ", "
                        + viewport.getTopGutterHeight() + ", "
                        + viewport.getBottomGutterHeight());
        EasyUITreeGrid treegrid = easyUi.treeGrid();
        treegrid.idField = "id";
        treegrid.treeField = "name";
        treegrid.autoRowHeight(false);
        treegrid.onAfterEdit = treegrid.script("onAfterEdit");
        treegrid.addColumn("name").width(400)
                .formatter("function (val, row) { return val == null ? '-' : val; }")
                .editor("text");
        // Columns with a callback get their value from that callback for each actor; the others
        // are named after actor properties.
        treegrid.addColumn("type").width(100).callback(typeCallback);
        treegrid.addColumn("visible").width(30).alignRight()
                .formatter("formatVisible")
                .editorScript("{type:'checkbox',options:{on:'true',off:'false'}}");
        treegrid.addColumn("x").width(40).alignRight().editor("numberbox");
        treegrid.addColumn("y").width(40).alignRight().editor("numberbox");
        treegrid.addColumn("width").width(40).alignRight().editor("numberbox");
        treegrid.addColumn("height").width(40).alignRight().editor("numberbox");
        treegrid.addColumn("scaleX").width(40).alignRight().editor("numberbox");
        treegrid.addColumn("scaleY").width(40).alignRight().editor("numberbox");
        treegrid.addColumn("originX").width(40).alignRight()
                .editor("numberbox");
        treegrid.addColumn("originY").width(40).alignRight()
                .editor("numberbox");
        treegrid.addColumn("rotation").width(40).alignRight()
                .editor("numberbox");
        treegrid.addColumn("touchable").width(30);
        treegrid.addColumn("color").width(50).callback(colorCallback);
        treegrid.addColumn("extra")
                .width(200)
                .callback(extraCallback)
                .formatter("function (val, row) { return '<div style=\"white-space: pre;\">' + val + '</div>'; }");
        // The action column carries no data; its formatter builds the rm and tx links from the row
        // id.
        treegrid.addColumn("action").width(40).nodata()
                .formatter("formatAction");

        // Used both as the grid element id and in the '#id' selector of the command buttons.
        treegrid.id = id;
        treegrid.title = "stage - " + id;
        for (String command : commands) {
            String script = StringHelper.format("%s('#%s')", command, id);
            writer.a().attrClass("easyui-linkbutton")
                    .attrHref("javascript:void(0)").attrOnclick(script)
                    .text(command).endA();
        }

        treegrid.render(writer);
        treegrid.writeDataTreeScript(writer, stage.getRoot(), TREE_API);

        EasyUIDataGrid datagrid = easyUi.dataGrid();
        datagrid.addColumn().set("key", 400).sortable();
        datagrid.addColumn().set("value", 400);
        // Gives ids such as "def-keys", which stay separate from the tree grid's id.
        datagrid.id = id + "-keys";
        datagrid.title = "labels - " + id;
        datagrid.url = "?keys=" + id;
        datagrid.render(writer);
        // The rows are embedded in the page as well, built from the stage's current labels.
        datagrid.renderDataScript(writer, getKeysData(stage));
    }

}
