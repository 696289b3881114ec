/*
 * Shared instance that checks runtime permissions and reports the outcome through one callback.
 * checkPermissions stores the callback and requests any permissions still missing. The activity
 * must forward its onRequestPermissionsResult here, or the stored callback never fires.
 */
package com.milavex.Utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：缺少的权限向用户申请，结果通过 IPermissionsResult 回调
 */
public class PermissionsUtils {
    private static final int REQUEST_CODE = 100;
    private static PermissionsUtils permissionsUtils;
    /**
     * Only one callback is pending at a time, so a second check before the first answer replaces
     * the earlier callback.
     */
    private IPermissionsResult permissionsResult;

    public static PermissionsUtils getInstance() {
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }

    public void checkPermissions(Activity context, String[] permissions, IPermissionsResult permissionsResult) {
        this.permissionsResult = permissionsResult;
        // Below Android 6 permissions are granted at install, so success is reported at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionsResult.onSuccess();
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            permissionsResult.onSuccess();
        } else {
            // The answer arrives later in the activity's onRequestPermissionsResult with request
            // code 100.
            context.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || permissionsResult == null) {
            return;
        }
        IPermissionsResult result = permissionsResult;
        // The callback is cleared before it runs, so a repeated delivery of the same result is
        // ignored.
        permissionsResult = null;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                result.onFail();
                return;
            }
        }
        // An empty result array, as happens when the request is cancelled, counts as failure.
        if (grantResults.length > 0) {
            result.onSuccess();
        } else {
            result.onFail();
        }
    }

    public interface IPermissionsResult {
        void onSuccess();

        void onFail();
    }
}
