package com.cyverex.gameapi.util;

/**
 * Receives the result of PermissionChecker.checkPermission: 0 granted or nothing to ask, -1 denied,
 * -2 the check failed.
 */
public interface PermissionCheckListener {

	public void onChecked(int result);

}
