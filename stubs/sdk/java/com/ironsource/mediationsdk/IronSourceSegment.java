// Stand-in for the IronSource mediation SDK's com.ironsource.mediationsdk.IronSourceSegment; not the SDK's code.
package com.ironsource.mediationsdk;

public class IronSourceSegment {

    int level;
    boolean paying;

    public void setLevel(int level) {
        this.level = level;
    }

    public void setIsPaying(boolean paying) {
        this.paying = paying;
    }
}
