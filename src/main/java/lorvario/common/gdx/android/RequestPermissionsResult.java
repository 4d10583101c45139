package lorvario.common.gdx.android;

/**
 * Payload of onRequestPermissionsResult. permissions and grantResults are the callback's arrays,
 * matched by index.
 */
public class RequestPermissionsResult extends GdxActivityEventData {

    /**
     * The request code passed in requestPermissions(android.app.Activity, String[], int)
     */
    public int requestCode;

    /**
     * The requested permissions.
     */
    public String permissions[];
    /**
     * The grant results for the corresponding permissions
     * which is either PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED.
     */
    public int[] grantResults;


}
