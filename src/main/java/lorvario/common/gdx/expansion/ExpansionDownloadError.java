/*
 * Lists expansion download outcomes: no error, network or server failure, and permission or
 * storage needs.
 */
package lorvario.common.gdx.expansion;

public enum ExpansionDownloadError {
    NoError, 
    
    NetworkError, 
    ServerError,
    
    PermissionRequired,
    StorageSpaceRequired,
    
    PermissionRequiredRetry,
    PermissionRequiredRationalePopup
    ;    
}
