/*
 * Checks a set of runtime permissions and, if any are not granted, requests only those missing
 * ones in a single request.
 */
package com.gardavex.oxeplayer.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于权限的工具类
 */

public class PermissionUtils {

    /**
     * 申请权限的时候需要把每一个不存在的权限数组全部给他
     *
     * @param context     上下文
     * @param requestType 请求码
     * @param permissions 权限数组
     * @return true 权限都已授予 false 已去申请权限
     */
    public static boolean checkPermissionFirst(Context context, int requestType, String[] permissions) {
        // An empty permissions array leaves the list empty, so the method returns true without
        // asking for anything.
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            int grant = ActivityCompat.checkSelfPermission(context, permission);
            if (grant != PackageManager.PERMISSION_GRANTED)
                permissionList.add(permission);
        }
        if (!permissionList.isEmpty()) {
            String[] deniedPermissions = permissionList.toArray(new String[permissionList.size()]);
            // context must be an Activity, or this cast throws ClassCastException. The user's
            // answer arrives later in the Activity's onRequestPermissionsResult, under requestType
            // as the request code.
            ActivityCompat.requestPermissions((Activity) context,
                    deniedPermissions, requestType);
            // False means a request is now pending, not that permission was refused.
            return false;
        }
        return true;
    }

}
