/*
 * Base class for AppsFlyer integrations whose SDK-facing methods are empty or return null here.
 * isReadyToStart allows a start only when the integration is not disabled and not yet initialised,
 * and, while waitCustomerIdInReady holds, only when a non-empty customer id is present.
 * isEventRejected blocks events while disabled or before initDone.
 */
package lorvario.common.api.appsflyer;

import java.util.Map;

import lorvario.common.api.AbstractApi;
import lorvario.util.lang.StringHelper;

public class AppsFlyerApi extends AbstractApi {

    public boolean disabled;
    public boolean initDone;
    public boolean waitCustomerIdInReady = true;

    protected boolean isReadyToStart() {
        // getCustomerUserID returns null in this class. With waitCustomerIdInReady true by
        // default, readiness stays false unless a subclass supplies an id or clears the flag.
        String curCustomerId = getCustomerUserID();
        boolean nameReady = !StringHelper.isEmpty(curCustomerId);
        log.debug("isReadyToInit disabled ", disabled,
                " initDone: ", initDone, " nameReady ", nameReady,
                " zooUserName: ", curCustomerId);
        if (disabled) {
            log.debug("isReadyToInit: disabled");
            return false;
        }
        if (initDone) {
            log.debug("isReadyToInit: init already done");
            return false;
        }
        log.debug("waitCustomerIdInReady " + waitCustomerIdInReady);
        if (this.waitCustomerIdInReady && !nameReady) {
            log.debug("isReadyToInit: no user id ");
            return false;
        }
        log.debug("isReadyToInit: success ");
        return true;
    }

    /**
     * The method is final, so subclasses cannot relax the rule that events are rejected while
     * disabled or before initDone.
     */
    protected final boolean isEventRejected() {
        return disabled || !initDone;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Override this method to send event to analytics
     */
    public void trackEvent(String eventName, Map<String, Object> eventValues) {

    }

    public String getAppsFlyerId() {
        return null;
    }

    protected String getCustomerUserID() {
        return null;
    }

    public void setUserId(String userId) {

    }

    public void start() {
    }

}
