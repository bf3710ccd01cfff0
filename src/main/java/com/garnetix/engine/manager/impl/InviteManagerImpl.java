package com.garnetix.engine.manager.impl;

import app.sdk.core.main.SdkEngine;

import android.app.Activity;

import com.garnetix.engine.thirdplatform.BaseThirdPlatform;
import com.garnetix.event.InviteEvent;
import com.garnetix.event.handler.InviteHandler;
import com.garnetix.manager.InviteManager;

import java.util.List;

public class InviteManagerImpl implements InviteManager {

    public InviteHandler lastHandler;

    @Override
    public List<String> getEnabledPlatformNames() {
        return SdkEngine.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
    }

    @Override
    public boolean isPlatformEnabled(String paramString) {
        return SdkEngine.getInstance().getThirdPlatformManager().isThirdPlatformEnabled(paramString);
    }

    public void notifyShareFailed() {
        SdkEngine.getInstance().getEventBus().post(new InviteEvent(2, null));
    }

    public void notifyShareSuccess(String data) {
        SdkEngine.getInstance().getEventBus().post(new InviteEvent(0, data));
    }

    @Override
    public void requestInvite(Activity activity, String platformId, InviteRequest inviteRequest, InviteHandler inviteHandler) {
        // Only one invite handler stays registered: the previous one is dropped before the new one
        // is added. A null handler leaves the old one unregistered but still held in lastHandler.
        if (lastHandler != null) {
            SdkEngine.getInstance().getEventBus().unregister(lastHandler);
        }
        if (inviteHandler != null) {
            SdkEngine.getInstance().getEventBus().register(inviteHandler);
            lastHandler = inviteHandler;
        }
        SdkEngine.getInstance().getLoginManager().prepare(activity);
        // A disabled platform gets no request and no event, so the handler never hears back.
        if (SdkEngine.getInstance().getThirdPlatformManager().isThirdPlatformEnabled(platformId)) {
            // The request is stored in the static holder before the platform call, so the platform
            // side can read it from there.
            InviteRequest.InviteRequestHolder.instance = inviteRequest;
            ((BaseThirdPlatform) SdkEngine.getInstance().getThirdPlatformManager()
                    .getThirdPlatformByName(platformId)).requestInvite(inviteRequest);
        }
    }

}
