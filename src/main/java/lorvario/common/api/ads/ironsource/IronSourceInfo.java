package lorvario.common.api.ads.ironsource;

import lorvario.util.lang.AbstractEntity;

/**
 * Settings for the IronSource provider. The Android provider reads appKeyAndroid when it starts
 * the SDK.
 */
public class IronSourceInfo extends AbstractEntity {

    public String appKeyAndroid;
    public String appKeyIOs;

    public int tapjoyPopupCooldown;
    public String tapjoyOfferwallPlacemant;
    public String tapjoyPopupPlacemant;
    public String tapjoySDKkeyAndroid;
    public String tapjoySDKkeyiOS;

}
