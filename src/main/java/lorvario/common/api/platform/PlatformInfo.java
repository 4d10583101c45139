/*
 * Platform data cached by PlatformApi.getPlatformInfo: buildNumber comes from InfoApi, the other
 * fields from resolvePlatformInfo overrides, otherwise keeping Java defaults.
 */
package lorvario.common.api.platform;

import lorvario.util.lang.AbstractEntity;

public class PlatformInfo extends AbstractEntity {

   public int appVersionCode;
   public String appVersionName;
   public String appPackage;
   public String deviceModel;
   public String deviceSoftware;
   public String platformName;
   public String buildNumber;
   public boolean debug;
   public String screenCutOut;
}
