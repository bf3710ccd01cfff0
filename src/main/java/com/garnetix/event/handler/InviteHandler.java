/*
 * Abstract one-shot handler mapping an InviteEvent's result to onInviteSuccess, onUserCancel or
 * onInviteFailed, finishing the SDK's pending request in each known case.
 */
package com.garnetix.event.handler;

import app.core.SdkCore;

import com.garnetix.event.Handle;
import com.garnetix.event.InviteEvent;

public abstract class InviteHandler implements OnceEventHandler {
	@Handle(InviteEvent.class)
	private void onInvite(InviteEvent e) {
		// 0 finishes first and then passes the data; 1 and 2 call back before finishing; other
		// codes are ignored.
		switch (e.getResult()) {
		case 0:
			SdkCore.getInstance().finishRequest();
			onInviteSuccess(e.getData());
			break;
		case 1:
			onUserCancel();
			SdkCore.getInstance().finishRequest();
			break;
		case 2:
			onInviteFailed();
			SdkCore.getInstance().finishRequest();
			break;
		default:
			break;
		}
	}
	public abstract void onInviteSuccess(String data);
	public abstract void onInviteFailed();
	public abstract void onUserCancel();
}
