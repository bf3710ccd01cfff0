/*
 * Sends share requests to the named third-party platform and reports results as
 * ThiredPlatFormEvent posts on the SDK event bus. The notify methods post status 0 with data for
 * success, and with no data 1 for failure, 2 for a disabled platform and 3 for an unsupported one.
 * Each request unregisters the previously kept handler before registering the new one. The request
 * is published through a static holder before the platform call.
 */
package com.garnetix.engine.manager.impl;

import app.core.SdkCore;

import android.app.Activity;

import com.garnetix.engine.thirdplatform.BaseThirdPlatform;
import com.garnetix.event.ThiredPlatFormEvent;
import com.garnetix.event.handler.ThiredPlatFormHandler;
import com.garnetix.manager.ShareManager;

import java.util.List;

public class ShareManagerImpl implements ShareManager {

    /**
     * Handler registered by the latest requestShare. A null handler leaves it unchanged, so it is
     * unregistered again on the next call.
     */
    public ThiredPlatFormHandler lastHandler;

    @Override
    public List<String> getEnabledPlatformNames() {
        return SdkCore.getInstance().getThirdPlatformManager()
                .getEnabledThirdPlatformNames();
    }

    @Override
    public boolean isPlatformEnabled(String paramString) {
        return SdkCore.getInstance().getThirdPlatformManager()
                .isThirdPlatformEnabled(paramString);
    }

    public void notifyPlatformDisabled() {
        SdkCore.getInstance().getEventBus()
                .post(new ThiredPlatFormEvent(2, null));
    }

    public void notifyPlatformNotSupport() {
        SdkCore.getInstance().getEventBus()
                .post(new ThiredPlatFormEvent(3, null));
    }

    public void notifyShareFailed() {
        SdkCore.getInstance().getEventBus()
                .post(new ThiredPlatFormEvent(1, null));
    }

    public void notifyShareSuccess(String data) {
        SdkCore.getInstance().getEventBus()
                .post(new ThiredPlatFormEvent(0, data));
    }

    @Override
    public void requestShare(Activity paramActivity, String platformId, ShareRequest shareRequest,
                             ThiredPlatFormHandler handler) {
        if (lastHandler != null) {
            SdkCore.getInstance().getEventBus().unregister(lastHandler);
        }
        if (handler != null) {
            SdkCore.getInstance().getEventBus().register(handler);
            lastHandler = handler;
        }
        SdkCore.getInstance().getLoginManager()
                .setBackgroundActivity(paramActivity);
        // requestShare itself only ever posts status 2; statuses 0, 1 and 3 come only from calls
        // to the public notify methods.
        if (!SdkCore.getInstance().getThirdPlatformManager().isThirdPlatformEnabled(platformId)) {
            notifyPlatformDisabled();
        } else {
            // Set before the platform call so platform code can read the same request from the
            // holder; the named platform must extend BaseThirdPlatform for the cast to succeed.
            ShareRequest.ShareRequestHolder.instance = shareRequest;
            ((BaseThirdPlatform) SdkCore.getInstance().getThirdPlatformManager().getThirdPlatformByName(platformId)).requestShare(shareRequest);
        }
    }

}
