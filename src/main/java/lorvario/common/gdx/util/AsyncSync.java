/*
 * Empty hooks async, sync and syncError to override, plus a cancel flag that cancel sets.
 */
package lorvario.common.gdx.util;

public class AsyncSync {
    
    public boolean canceled;
    
    public void cancel() {
        canceled = true;
    }
    
    public void async() throws Exception {
        
    }
    
    public void sync() {
        
    }
    
    public void syncError(Throwable e) {
        
    }
    
}
