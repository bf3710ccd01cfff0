/*
 * Abstract one-shot handler mapping a UserUpgradeEvent's result to the upgrade success callback
 * with the user, or to the failure or cancel callback.
 */
package com.garnetix.event.handler;

import app.core.SdkCore;

import com.garnetix.entity.User;
import com.garnetix.event.Handle;
import com.garnetix.event.UserUpgradeEvent;

public abstract class UserUpgradeHandler implements OnceEventHandler {

	@Handle(UserUpgradeEvent.class)
	private void onUserUpgrade(UserUpgradeEvent event) {
		// Every known branch calls finishRequest before its callback, cancel and failure included.
		// The case order 0, 2, 1 has no effect, and other codes finish nothing.
		switch (event.getResult()) {
		case 0:
			SdkCore.getInstance().finishRequest();
			onUpgradeSuccess(event.getUser());
			break;
		case 2:
			SdkCore.getInstance().finishRequest();
			onUpgradeFailed();
			break;
		case 1:
			SdkCore.getInstance().finishRequest();
			onUserCancel();
			break;
		default:
			break;
		}
	}
	public abstract void onUpgradeSuccess(User user);
	public abstract void onUpgradeFailed();
	public abstract void onUserCancel();
}
