/*
 * Base fragment for the stages of the login flow. It gives every stage shared helpers: show an
 * error toast and close the host's progress dialog, finish the host activity, and validate email,
 * password and username input. The helpers cast getActivity() to OriginalLoginActivity, so each
 * stage must be hosted by that activity. Subclasses override onBackPressed, which does nothing
 * here, to choose where back navigation goes.
 */
package app.login.stage;

import androidx.fragment.app.Fragment;

import com.garnetix.event.UserLoginEvent;
import com.garnetix.event.UserUpgradeEvent;
import com.garnetix.ui.origin.OriginalLoginActivity;

import app.core.SdkCore;
import app.auth.Validator;

public abstract class BaseLoginStage extends Fragment {
    public void onBackPressed() {
    }

    public void showError(String errorMessage) {
        SdkCore.getInstance().showToast(errorMessage);
        // Closing the progress dialog here means that every request callback that reports through
        // showError also ends the spinner.
        dismissProgress();
    }

    public BaseLoginStage getStage() {
        // Reads the host activity's lastStage field, so the stage must be attached to an
        // OriginalLoginActivity when this is called.
        return ((OriginalLoginActivity) getActivity()).lastStage;
    }

    public void dismissProgress() {
        if (getActivity() != null) {
            ((OriginalLoginActivity) getActivity()).dismissProgressDialog();
        }
    }

    public void finishStage(boolean isSwitchInner) {
        // When isSwitchInner is true, a login event and an upgrade event, both built with 1 and
        // null, are posted before the loading indicator is closed. When it is false, only the
        // close and the finish happen.
        if (isSwitchInner) {
            SdkCore.getInstance().getEventBus().post(new UserLoginEvent(1, null));
            SdkCore.getInstance().getEventBus().post(new UserUpgradeEvent(1, null));
        }
        SdkCore.getInstance().dismissLoading();

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Any non-null message from the validator is shown and counts as invalid.
     */
    public boolean checkEmail(String value) {
        // The three check methods work the same way: a null result passes and any message fails.
        String errorMessage = Validator.validateEmail(value);
        if (errorMessage != null) {
            showError(errorMessage);
            return false;
        }
        return true;
    }

    public boolean checkPassword(String value) {
        String errorMessage = Validator.validatePassword(value);
        if (errorMessage != null) {
            showError(errorMessage);
            return false;
        }
        return true;
    }

    public boolean checkUsername(String value) {
        String errorMessage = Validator.validateUsername(value);
        if (errorMessage != null) {
            showError(errorMessage);
            return false;
        }
        return true;
    }
}
