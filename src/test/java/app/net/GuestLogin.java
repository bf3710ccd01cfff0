package app.net;

import static org.junit.Assert.assertTrue;

import app.core.SdkCore;

import com.garnetix.entity.User;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test helper: a new guest logged in through the SDK's own GuestLoginRequest and login record. */
public final class GuestLogin {

    public static User login() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        new GuestLoginRequest() {
            @Override
            public void onGuestLoginSuccess(String userName, String password, String userId, String displayName,
                    String loginToken, String userType, String extraData) {
                SdkCore.getInstance().saveLoginInfo(userName, password, userId, displayName, loginToken, userType,
                        extraData);
                done.countDown();
            }

            @Override
            public void onGuestLoginFailed(int resultCode, String errorMsg) {
            }
        }.connect();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return SdkCore.getInstance().getUserStore().getCurrentUser();
    }
}
