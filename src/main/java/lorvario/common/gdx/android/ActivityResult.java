package lorvario.common.gdx.android;

import android.content.Intent;

/**
 * Payload of GdxActivityEvent.onActivityResult, filled in by GdxActivity.onActivityResult.
 */
public class ActivityResult extends GdxActivityEventData {

    /** The application-specified request code in the original call to startActivityForResult(android.content.Intent, int). */
    public int requestCode;

    /** the result code */
    public int resultCode;

    /**
     * Result intent as delivered to onActivityResult; it may be null.
     */
    public Intent data;
}
