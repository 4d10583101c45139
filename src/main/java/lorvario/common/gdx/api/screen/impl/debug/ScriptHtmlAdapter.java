/*
 * HTML form for evaluating an expression script on demand: the exec command parses the submitted
 * script with XprParser and evaluates it through GdxHelper. When an actor name is given, the
 * script is first wrapped as an action for that actor. The response fills the actor field and
 * textarea with the submitted values, so a script can be edited and sent again.
 */
package lorvario.common.gdx.api.screen.impl.debug;

import java.io.IOException;

import lorvario.common.api.view.EventScriptExecutor;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.common.gdx.util.xpr.ActorActionScriptInfo;
import lorvario.util.html.ModelAwareHtmlAdapter;
import lorvario.util.lang.StringHelper;
import lorvario.util.xpr.XprParser;
import lorvario.util.xpr.XprVar;

public class ScriptHtmlAdapter extends ModelAwareHtmlAdapter {
    
    public ScriptHtmlAdapter() {
    }
    
    static final String CMD_EXEC = "exec";
    static final String PARAM_ACTOR = "actor";
    static final String PARAM_SCRIPT = "script";

    @Override
    public void processRequest() throws IOException {
        if (CMD_EXEC.equals(cmd)) {
            String script = get(PARAM_SCRIPT);
            String actor = get(PARAM_ACTOR);
            // With an empty actor field the script runs as typed, without wrapping.
            if (!StringHelper.isEmpty(actor)) {
                script = ActorActionScriptInfo.wrapActorAction(script, actor);
                // the wrapped script names an event and a call, which only event scripts define
                GdxHelper.getXprContext().register(new XprVar(EventScriptExecutor.EVENT), new XprVar(EventScriptExecutor.CALL));
            }
            GdxHelper.eval(XprParser.create(script));
        }
    }
    
    @Override
    public void processResponse() throws IOException {
        String script = get(PARAM_SCRIPT);
        String actor = get(PARAM_ACTOR);
        html.form();
        html.text(PARAM_ACTOR);
        html.br();
        html.inputText(PARAM_ACTOR, actor);
        html.br();
        html.textarea(PARAM_SCRIPT, 100, 10);
        // The last submitted script goes between the textarea tags, so it appears as the field's
        // starting text.
        html.plain(script);
        html.endTextarea();
        html.submit("cmd", CMD_EXEC);
        html.endForm();
        commandsForm(html, "refresh");
    }
}
