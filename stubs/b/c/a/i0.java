/*
 * Stand-in for an outside permission helper that the code calls by its shrunk name (b.c.a.i0):
 * f tells whether a permission is held, o asks for it.
 */
package b.c.a;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class i0 {
    private i0() {
    }

    public static boolean f(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void o(Activity activity, String permission) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
    }
}
