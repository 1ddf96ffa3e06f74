/*
 * Stand-in for the media-picker library's permission helper (com.quexin.pickmedialib.permission):
 * runs the callback at once when every permission is held; otherwise shows the rationale, asks
 * for the permissions and runs the callback once all are granted.
 */
package com.quexin.pickmedialib.permission;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.concurrent.atomic.AtomicInteger;

public final class PermissionUtils {
    private static final AtomicInteger KEYS = new AtomicInteger();

    private PermissionUtils() {
    }

    public static void requestPermissions(FragmentActivity activity, String rationale, Runnable callback, String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.run();
            return;
        }
        new QMUIDialog.MessageDialogBuilder(activity)
                .setMessage(rationale)
                .addAction("取消", (dialog, which) -> dialog.dismiss())
                .addAction("确定", (dialog, which) -> {
                    dialog.dismiss();
                    ask(activity, callback, permissions);
                })
                .show();
    }

    private static void ask(FragmentActivity activity, Runnable callback, String[] permissions) {
        ActivityResultLauncher<String[]>[] holder = new ActivityResultLauncher[1];
        holder[0] = activity.getActivityResultRegistry().register("permissions" + KEYS.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    holder[0].unregister();
                    if (!result.isEmpty() && !result.containsValue(false)) {
                        callback.run();
                    }
                });
        holder[0].launch(permissions);
    }
}
