// Stand-in for the IronSource mediation SDK's com.ironsource.mediationsdk.model.InterstitialPlacement; not the SDK's code.
package com.ironsource.mediationsdk.model;

public class InterstitialPlacement {

    private final PlacementAvailabilitySettings placementAvailabilitySettings;

    /**
     * The SDK's class also gives the placement's name and id.
     */
    public InterstitialPlacement(PlacementAvailabilitySettings placementAvailabilitySettings) {
        this.placementAvailabilitySettings = placementAvailabilitySettings;
    }

    public PlacementAvailabilitySettings getPlacementAvailabilitySettings() {
        return placementAvailabilitySettings;
    }
}
