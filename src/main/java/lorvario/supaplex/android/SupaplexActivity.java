/*
 * Android activity that plugs the game's bean I/O and the Firebase analytics event logger into the
 * shared GdxActivity base.
 */
package lorvario.supaplex.android;

import lorvario.brainplex.android.sp2BeanIO;
import lorvario.common.api.io.BeanIO;
import lorvario.common.gdx.android.GdxActivity;
import lorvario.supaplex.android.firebase.FirebaseAnalyticsEventLogger;

public class SupaplexActivity extends GdxActivity {

    static final String TAG = SupaplexActivity.class.getSimpleName();

    @Override
    protected BeanIO createBeanIO() {
        return new sp2BeanIO();
    }

    @Override
    public Class[] getAdapterTypes() {
        // Firebase logs the analytics adapter's events.
        return new Class[]{
                FirebaseAnalyticsEventLogger.class
        };
    }

}
