/*
 * Build metadata that PlatformApi.getBuildInfo fills by injecting values read from
 * BuildInfo.properties into these public fields.
 */
package lorvario.common.api.platform;

import lorvario.util.lang.AbstractEntity;

public class BuildInfo extends AbstractEntity {

   public String branch;
   public String buildJobName;
   public int buildNumber;
   public String commit;
   public long commitTime;
   public long compileTime;
   
}
