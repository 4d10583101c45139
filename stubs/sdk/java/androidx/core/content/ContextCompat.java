// Stand-in for androidx.core's androidx.core.content.ContextCompat; not the library's code.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
