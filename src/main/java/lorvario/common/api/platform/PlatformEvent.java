/*
 * Event keys for the manager PlatformApi holds; each constant records its payload class, and
 * orientationChanged carries a PlatformApi.
 */
package lorvario.common.api.platform;

import lorvario.util.lang.event.PayloadEnum;

public enum PlatformEvent implements PayloadEnum {

   orientationChanged(PlatformApi.class)

   ;
   
   public final Class<?> payloadType;
   
   PlatformEvent(Class<?> payloadType) {
      this.payloadType = payloadType;
   }

   @Override
   public final Class<?> getPayloadType() {
      return payloadType;
   }

}
