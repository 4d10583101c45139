package lorvario.common.gdx.assets;

public enum AssetJobType {
    /**
     * Resolves a bean from the context on the executor and stores it in Assets.beans on
     * completion.
     */
    bean,
    
    /** runs a given runnable on the executor */
    run,

    /** 2 stage asset load: load in bg thread, bind to GL in gdx thread */
    texture;
}
