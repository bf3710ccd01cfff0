/* Stand-in for the Facebook SDK's CallbackManager: the stand-in login and dialogs start no
   activity and answer their callbacks directly on the main thread, so no activity result belongs
   to this manager and onActivityResult handles none (stubs/, not the real library). */
package com.facebook;

import android.content.Intent;

public final class CallbackManager {

    private CallbackManager() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
