/*
 * Reads the app's manifest permissions and reports to one stored listener whether the game may go
 * on: 0 when nothing needs asking or access is already there, -1 when the user denies, -2 when the
 * check itself throws. checkPermission either answers at once or fires a system request whose
 * answer arrives later through onRequestPermissionsResult, which the host activity has to forward
 * to this shared instance. Each call replaces the listener and permission list, so only the latest
 * caller hears the result.
 */
package com.cyverex.gameapi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.cyverex.gameapi.util.PermissionCheckListener;

import java.util.Arrays;

public class PermissionChecker {

	/**
	 * The same code is passed to requestPermissions and matched in onRequestPermissionsResult; any
	 * other request from the activity that also uses 0 would be handled here as well.
	 */
	private static final int PERMISSION_REQUEST_CODE = 0;
	/**
	 * Refilled on each checkPermission call; if the package lookup throws, the list from an
	 * earlier call (or null) stays in place.
	 */
	private String[] _permissions = null;

	private static PermissionChecker _instance = null;
	
	private PermissionCheckListener _checkListener = null;
	
	public static PermissionChecker instance() {
		if (_instance == null) {
			_instance = new PermissionChecker();
		}
		return _instance;
	}

    private boolean permissionIsEmpty() {
        return this._permissions == null || this._permissions.length == 0;
    }

    public void checkPermission(Context context, PermissionCheckListener checkListener) {
    	this._checkListener = checkListener;
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            int flags = PackageManager.GET_PERMISSIONS;
            PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);
            // Android gives null here when the manifest requests no permissions, which
            // permissionIsEmpty treats like an empty array.
            this._permissions = packageInfo.requestedPermissions;
            System.out.println("~~~permission list is "+Arrays.toString(this._permissions)+"~~~");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        System.out.println(Arrays.toString(this._permissions));
        //如果没有申请权限，直接返回权限申请成功，游戏可直接使用
        if (this.permissionIsEmpty()) {
        	this.onPermissionChecked(0);
            return;
        }

        try {
            System.out.println("~~~build android sdk version is "+Build.VERSION.SDK_INT+"~~~");
            // 大于等于23，判断获取权限，否则直接由Manifest控制
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only these two permissions decide whether to ask; if both are granted, nothing
                // is requested even when other manifest permissions are not.
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                        ||
                        ContextCompat.checkSelfPermission(context,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {
                    // The request covers every permission in the manifest, not just the two
                    // checked. If context is not an Activity, the cast throws and the catch below
                    // reports -2.
                    System.out.println("~~~permission granted list is null~~~");
                    ((Activity)context).requestPermissions(this._permissions, PERMISSION_REQUEST_CODE);
                } else {
                    System.out.println("~~~permission have granted~~~");
                    this.onPermissionChecked(0);
                }
            } else {
                System.out.println("~~~android 6.0 do not need apply permissions dynamically!!!~~~");
                this.onPermissionChecked(0);
            }
        } catch (Exception e) {
            System.out.println("~~~check permission exception!!!~~~");
            // Any exception in the check, such as the cast above failing, ends in -2 rather than
            // reaching the caller.
            this.onPermissionChecked(-2);
        }
    }

    /**
     * Only the first result counts: results [GRANTED, DENIED] give 0, while a cancelled request
     * with empty arrays gives -1.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("permissionsResult", requestCode + "-----"+ Arrays.toString(permissions));
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("~~~"+permissions[0]+" permission granted~~~");
                    this.onPermissionChecked(0);
                } else {
                    System.out.println("~~~"+(permissions.length > 0 ? permissions[0] : "")+" permission denied~~~");
                    this.onPermissionChecked(-1);
                }
                break;
            }
        }
    }

    /**
     * With no listener set, the result is dropped silently.
     */
    private void onPermissionChecked(int code)
    {
    	if (this._checkListener == null) {
    		return;
    	}
    	System.out.println("onPermissionChecked==="+code);
		this._checkListener.onChecked(code);
    }
}
