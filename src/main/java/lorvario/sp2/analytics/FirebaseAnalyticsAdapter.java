/*
 * Turns an analytics event name plus alternating key/value arguments into the shared name and map
 * fields, then broadcasts this singleton as the logEvent payload through the injected event
 * manager. Listeners must read name and map during that fireEvent call, because the map is cleared
 * straight after.
 */
package lorvario.sp2.analytics;

import java.util.Map;

import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bean;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.event.GenericPayloadEventManager;

@Bean(singleton = true)
public class FirebaseAnalyticsAdapter extends GenericBean {


    @Autowired
    public GenericPayloadEventManager<FirebaseAnalyticsAdapterEvent> events;

    public String name;
    public final Map<String, Object> map = LangHelper.createMap();

    public void fire(String name, Object... params) {
        this.name = name;
        map.clear();
        if (params != null) {
            // params are key/value pairs
            for (int i = 0; i < params.length; i += 2) {
                // params must hold pairs, so the array needs an even length; ("sku", "x",
                // "orderId", 7) gives {sku=x, orderId=7}, and each key goes through
                // String.valueOf.
                map.put(String.valueOf(params[i]), params[i+1]);
            }
        }
        events.fireEvent(FirebaseAnalyticsAdapterEvent.logEvent, this);
        map.clear();
    }

}
