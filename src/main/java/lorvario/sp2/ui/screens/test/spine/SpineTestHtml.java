/*
 * Serves an HTML debug page for a bound SpineTestScreen. On bind, one form adapter gets the same
 * six properties from both of the screen's ApplyData objects. Each request first goes through the
 * base handling. It then copies the id and both animation names from the request and dispatches
 * its cmd: load a skeleton by id, or select the first or second animation. render emits a load
 * form, then a second form with two animation dropdowns, each followed by its own cmd, and finally
 * the property form.
 */
package lorvario.sp2.ui.screens.test.spine;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;

import java.io.IOException;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.util.debug.bean.BeanFormHtmlAdapter;
import lorvario.context.annotations.Autowired;
import lorvario.util.html.ModelAwareHtmlAdapter;
import lorvario.util.net.http.RequestHandler;

public class SpineTestHtml extends ModelAwareHtmlAdapter<SpineTestScreen> {

    @Autowired
    @RequestHandler
    public BeanFormHtmlAdapter<ApplyData> applyDataForm;

    public String id;
    public String selectedAnimation;
    public String selectedAnimation2;

    @Override
    public void init() {
        super.init();
        // The page registers itself as a processor here; the screen separately registers it as a
        // handler.
        GdxContextGame.instance.debugApi.addProcessor(this);
    }

    @Override
    protected void onBind(SpineTestScreen model) {
        super.onBind(model);
        setupForm(applyDataForm, model.applyData);
        setupForm(applyDataForm, model.applyData2);
    }

    void setupForm(BeanFormHtmlAdapter<ApplyData> form, ApplyData data) {
        form.addProperties(data,
                "lastTime",
                "time",
                "alpha",
                "setupPose",
                "mixingOut",
                "loop"
        );
    }

    @Override
    public void processRequest() {
        super.processRequest(request);
        // Keeping these in fields lets render refill the id input and mark the chosen options
        // after the request.
        id = request.get("id");
        selectedAnimation = request.get("selectedAnimation");
        selectedAnimation2 = request.get("selectedAnimation2");

        String cmd = request.getCmd();
        if ("load".equals(cmd)) {
            model.load(id);
        } else if ("select".equals(cmd)) {
            model.select(selectedAnimation);
        } else if ("select2".equals(cmd)) {
            model.select2(selectedAnimation2);
        }
    }

    @Override
    public void render() throws IOException {
        html
                .formPost()
                .inputText("id", id)
                .cmd("load")
                .endForm()
        ;
        html
                .formPost()

        ;
        renderAnimationSelect("selectedAnimation", selectedAnimation, "select");
        renderAnimationSelect("selectedAnimation2", selectedAnimation2, "select2");
        html.endForm();

        render(applyDataForm);
    }

    void renderAnimationSelect(String select, String selectedValue, String cmd) {
        // The options come from the currently loaded clip set, so after a load the dropdowns list
        // that skeleton's animations.
        Array<Animation> animations = model.clipSet.skeletonData.getAnimations();
        html.select(select);
        for (Animation a : animations) {
            String n = a.getName();
            // The label pairs the name with the duration to two decimals, for example "walk :
            // 1.50" for a 1.5 s animation, while the option value is the bare name.
            String l = fmt("%s : %.2f", n, a.getDuration());
            // Only an exact name match is marked selected, and a null selectedValue matches no
            // option.
            boolean s = n.equals(selectedValue);
            html.selectOption(n, l, s);
        }
        html.endSelect();
        html.cmd(cmd);
    }
}
