// Stand-in for the IronSource mediation SDK's com.ironsource.mediationsdk.model.Placement; not the SDK's code.
package com.ironsource.mediationsdk.model;

/**
 * Holds a placement name and a reward name and amount, fixed at construction.
 */
public class Placement {

    private final String placementName;
    private final String rewardName;
    private final int rewardAmount;

    public Placement(String placementName, String rewardName, int rewardAmount) {
        this.placementName = placementName;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    @Override
    public String toString() {
        return placementName + ": " + rewardName + " x" + rewardAmount;
    }
}
