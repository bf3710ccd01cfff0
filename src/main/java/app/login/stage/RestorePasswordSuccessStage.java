/*
 * Confirmation stage after a password reset request. It shows the address from its "email"
 * argument and closes the login activity when the confirm button or back is pressed.
 */
package app.login.stage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.SdkCore;
import app.auth.ResourceUtil;

public class RestorePasswordSuccessStage extends BaseLoginStage {

    public TextView messageView;
    public String email;

    @Override
    public void onBackPressed() {
        // Passing false means the activity just finishes, with no login or upgrade events posted.
        finishStage(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context= SdkCore.getInstance().getContext();
        int layoutId=ResourceUtil.getLayoutId(context,"garnetix_fragment_restore_password_success");
        int sureId=ResourceUtil.getViewId(context,"restorepasswordsuccess_sure_btn");
        int textviewID=ResourceUtil.getViewId(context,"restorepasswordsuccess_message");
        View view = inflater.inflate(layoutId, null);
        View sureButton = view.findViewById(sureId);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button goes through onBackPressed, so both exits close the stage the same
                // way.
                onBackPressed();
            }
        });
        messageView = (TextView) view.findViewById(textviewID);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        final Bundle data = getArguments();
        if (data != null) {
            email = data.getString("email");
            // This runs in onStart, after onCreateView has assigned messageView. Without
            // arguments, the text from the layout stays unchanged.
            messageView.setText(email);
        }
    }
}
