/*
 * Creates logged-in users for tests straight through the SDK's network requests, without opening
 * any login screen. Each method starts a request and blocks on a latch until the success callback
 * has saved the login with SdkCore.saveLoginInfo, then returns the core's current user. The
 * failure callbacks are empty, so a refused request shows only as the 10-second await returning
 * false and failing the assertion.
 */
package app.net;

import static org.junit.Assert.assertTrue;

import app.core.SdkCore;

import com.garnetix.entity.User;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test helper: users logged in through the SDK's own requests and login record, as the login screens do. */
public final class Logins {

    /** A new guest, through GuestLoginRequest. */
    public static User guest() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        new GuestLoginRequest() {
            @Override
            public void onGuestLoginSuccess(String userName, String password, String userId, String displayName,
                    String loginToken, String userType, String extraData) {
                // The returned user is read from the core's user store after this save, so this
                // call is what ties the request's result to the return value.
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

    /** A new account (password "secret1", email may be null), through RegisterRequest then LoginTask. */
    public static User account(String username, String email) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        new RegisterRequest(username, "secret1", email) {
            @Override
            public void onRegisterSuccess(String name, String password, String uid, String displayName) {
                // The login is chained inside the register success callback, so it starts only
                // once the account exists, with the name and password the server confirmed.
                new LoginTask(name, password) {
                    @Override
                    public void onLoginSuccess(String userName, String password, String userId, String displayName,
                            String loginToken, String userType, String extraData) {
                        SdkCore.getInstance().saveLoginInfo(userName, password, userId, displayName, loginToken,
                                userType, extraData);
                        done.countDown();
                    }

                    @Override
                    public void onLoginFailed(int resultCode, String errorMsg) {
                    }
                }.connect();
            }

            @Override
            public void onFailure(int failureCode, String failureMessage) {
            }
        }.connect();
        // One latch covers both requests: it is released only when the login after the
        // registration succeeds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return SdkCore.getInstance().getUserStore().getCurrentUser();
    }
}
