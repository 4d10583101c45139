/*
 * Offerwall API that reports nothing as available and does nothing when asked to show, reload or
 * set a user id. Its one active path is onOfferwallUpdated, which publishes
 * OfferwallAvailabilityChanged with this API as payload through the injected event manager.
 */
package lorvario.common.api.ads;

import lorvario.common.api.AbstractApi;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.event.GenericPayloadEventManager;

public class OfferwallApi extends AbstractApi {

    @Autowired
    public GenericPayloadEventManager<OfferwallEvent> events;

    public void onOfferwallUpdated(){
        fireEvent(OfferwallEvent.OfferwallAvailabilityChanged);
    }

    public void fireEvent(OfferwallEvent event){
        events.fireEvent(event, this);
    }

    public boolean isOfferwallAvailable() {
        return false;
    }

    public boolean isPopupAvailable(){
        return false;
    }

    public void showOfferwall(){

    }

    public void showPopup(){

    }

    public void setUserId(String userId){

    }

    public void reloadContent(){

    }
}
