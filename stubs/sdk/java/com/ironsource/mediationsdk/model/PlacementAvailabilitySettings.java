// Stand-in for the IronSource mediation SDK's com.ironsource.mediationsdk.model.PlacementAvailabilitySettings; not the SDK's code.
package com.ironsource.mediationsdk.model;

/**
 * A placement's capping and pacing settings (none in the stand-in: nothing is capped or paced).
 */
public class PlacementAvailabilitySettings {

    private boolean cappingEnabled;
    /**
     * Delivery always reports enabled and nothing sets these fields, unlike the SDK's settings,
     * which carry the placement's configured values.
     */
    private boolean deliveryEnabled = true;
    private boolean pacingEnabled;
    private String cappingType;
    private int cappingValue;
    private int pacingValue;

    public boolean isCappingEnabled() {
        return cappingEnabled;
    }

    public boolean isDeliveryEnabled() {
        return deliveryEnabled;
    }

    public boolean isPacingEnabled() {
        return pacingEnabled;
    }

    public String getCappingType() {
        return cappingType;
    }

    public int getCappingValue() {
        return cappingValue;
    }

    public int getPacingValue() {
        return pacingValue;
    }
}
