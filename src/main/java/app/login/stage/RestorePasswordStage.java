/*
 * Stage for requesting a password reset. The user enters an account name, which must pass the
 * email check, and a reset request is sent for that name. On success the host activity switches to
 * the reset-success stage and passes the address under the "email" key. On failure the server's
 * message is shown. The return button and back navigation both show previousStage, which the
 * caller supplies through setPreviousStage.
 */
package app.login.stage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.garnetix.ui.origin.OriginalLoginActivity;

import app.core.SdkCore;
import app.login.view.InputFieldController;
import app.auth.ResourceUtil;
import app.net.PasswordResetRequest;

public class RestorePasswordStage extends BaseLoginStage {
    public InputFieldController usernameInput;
    public BaseLoginStage previousStage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context= SdkCore.getInstance().getContext();
        int layoutId= ResourceUtil.getLayoutId(context,"garnetix_fragment_restore_password");
        View view = inflater.inflate(layoutId, null);
        int sureButtonId= ResourceUtil.getViewId(context,"restorepassword_sure_btn");
        int returnButtonId= ResourceUtil.getViewId(context,"restorepassword_return_btn");
        final View sureButton = view.findViewById(sureButtonId);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // usernameInput is created at the end of onCreateView, before any click can
                // arrive.
                final String username = usernameInput.getText().toString();
                // The account name is checked as an email address. On failure, an error is
                // shown, the field warns, and no request is sent.
                if (!checkEmail(username)) {
                    usernameInput.showWarning();
                    return;
                }

                new PasswordResetRequest(username) {
                    @Override
                    public void onSuccess() {
                        // The "email" key matches the key that RestorePasswordSuccessStage reads
                        // in onStart.
                        final Bundle data = new Bundle();
                        data.putString("email", username);
                        ((OriginalLoginActivity)getActivity()).showRestorePasswordSuccess(data);
                    }

                    @Override
                    public void onFailure(int errorCode,String errorMessage){
                        RestorePasswordStage.this.showError(errorMessage);
                    }

                }.connect();
            }
        });
        View backButton=view.findViewById(returnButtonId);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((OriginalLoginActivity)getActivity()).showStage(previousStage,false);
            }
        });
        int inputId= ResourceUtil.getViewId(context,"restorepassword_username_edittext");
        int deleteId= ResourceUtil.getViewId(context,"restorepassword_username_clear");
        int alertId= ResourceUtil.getViewId(context,"restorepassword_username_alert");
        // The controller wraps the edit text together with its clear and alert icons. The click
        // handler calls showWarning on it when the check fails.
        usernameInput = new InputFieldController((EditText)view.findViewById(inputId),
                (ImageView)view.findViewById(deleteId), (ImageView)view.findViewById(alertId));
        return view;
    }

    public void setPreviousStage(BaseLoginStage previousStage) {
        this.previousStage = previousStage;
    }

    @Override
    public void onBackPressed() {
        ((OriginalLoginActivity)getActivity()).showStage(previousStage,false);
    }

}
