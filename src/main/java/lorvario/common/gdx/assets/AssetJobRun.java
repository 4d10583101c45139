/*
 * Runs a caller's Runnable on the asset executor as a tracked job, labelled in logs by its
 * toString.
 */
package lorvario.common.gdx.assets;

public class AssetJobRun extends AssetJob {

    public Runnable runnable;

    @Override
    public AssetJobType getType() {
        return AssetJobType.run;
    }

    @Override
    public String getTimeLogEventData() {
        return String.valueOf(runnable);
    }

    @Override
    protected void execAsync() {
        runnable.run();
    }
}
