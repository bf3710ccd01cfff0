/*
 * Sends invite requests to the named third-party platform and reports results as InviteEvent posts
 * on the SDK event bus. Each request unregisters the handler kept in lastHandler before
 * registering the new one. The request is published through a static holder before the platform is
 * asked to send it. The notify methods post status 0 with data for success and 2 with no data for
 * failure.
 */
package com.garnetix.engine.manager.impl;

import app.core.SdkCore;

import android.app.Activity;

import com.garnetix.engine.thirdplatform.BaseThirdPlatform;
import com.garnetix.event.InviteEvent;
import com.garnetix.event.handler.InviteHandler;
import com.garnetix.manager.InviteManager;

import java.util.List;

public class InviteManagerImpl implements InviteManager {

    /**
     * Handler registered by the latest requestInvite. A call with a null handler leaves this field
     * unchanged, so the same handler is unregistered again on the following call.
     */
    public InviteHandler lastHandler;

    @Override
    public List<String> getEnabledPlatformNames() {
        return SdkCore.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
    }

    @Override
    public boolean isPlatformEnabled(String paramString) {
        return SdkCore.getInstance().getThirdPlatformManager().isThirdPlatformEnabled(paramString);
    }

    public void notifyInviteFailed() {
        SdkCore.getInstance().getEventBus().post(new InviteEvent(2, null));
    }

    public void notifyInviteSuccess(String data) {
        SdkCore.getInstance().getEventBus().post(new InviteEvent(0, data));
    }

    @Override
    public void requestInvite(Activity activity, String platformId, InviteRequest inviteRequest, InviteHandler inviteHandler) {
        if (lastHandler != null) {
            SdkCore.getInstance().getEventBus().unregister(lastHandler);
        }
        if (inviteHandler != null) {
            SdkCore.getInstance().getEventBus().register(inviteHandler);
            lastHandler = inviteHandler;
        }
        SdkCore.getInstance().getLoginManager().setBackgroundActivity(activity);
        // A disabled platform gets no request; the handler hears of it as a failure (2).
        if (SdkCore.getInstance().getThirdPlatformManager().isThirdPlatformEnabled(platformId)) {
            // Set before the platform call so platform code can fetch the same request from the
            // holder; the cast requires the named platform to extend BaseThirdPlatform, or a
            // ClassCastException is thrown.
            InviteRequest.InviteRequestHolder.instance = inviteRequest;
            ((BaseThirdPlatform) SdkCore.getInstance().getThirdPlatformManager()
                    .getThirdPlatformByName(platformId)).requestInvite(inviteRequest);
        } else {
            notifyInviteFailed();
        }
    }

}
