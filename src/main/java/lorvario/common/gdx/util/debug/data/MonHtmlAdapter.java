/*
 * Serves the manager's pending change records as JSON through one long-poll request method.
 */
package lorvario.common.gdx.util.debug.data;

import com.badlogic.gdx.utils.Array;

import lorvario.util.html.ModelAwareHtmlAdapter;
import lorvario.util.lang.LangHelper;
import lorvario.util.net.http.RequestMethod;
import lorvario.util.net.http.RequestParam;

public class MonHtmlAdapter extends ModelAwareHtmlAdapter<MonManager> {

    final Array<AbstractMod> list = LangHelper.array();

    @RequestMethod(contentType = "text/json")
    public void modified(
            @RequestParam("clear") boolean clear,
            @RequestParam("timeout") Long timeout
    ) {
        // Waits up to timeout when nothing is pending, then refills the reused list. With
        // clear=true the manager's queue is emptied after the reply is written.
        model.listModified(list, timeout);
        html.json(list, AbstractMod.class);
        if (clear) {
            model.clearModified();
        }
    }
}
