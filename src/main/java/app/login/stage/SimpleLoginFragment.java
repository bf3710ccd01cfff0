/*
 * Builds a simpler variant of the account login screen. It uses one layout regardless of
 * orientation, a header that only singles out ChooseLoginFragment, and a back key that always closes.
 * The same credential validation and LoginTask flow as the full login screen stores the session in
 * SdkCore and in the UserDatabase captured in onCreateView, then finishes the stage.
 * Third-party icons come from the enabled platforms, and one Google support flag taken from the
 * GoogleGame platform decides whether Google entries appear. Tapping an icon hands the platform
 * name to the activity.
 */
package app.login.stage;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.garnetix.ui.origin.OriginalLoginActivity;

import java.util.List;

import app.auth.ResourceUtil;
import app.auth.UserDatabase;
import app.core.SdkCore;
import app.login.view.InputFieldController;
import app.net.LoginTask;

public class SimpleLoginFragment extends BaseLoginStage {
    /**
     * Created in onCreateView; login() reads their text and flags them on invalid input.
     */
    public InputFieldController usernameField;
    public InputFieldController passwordField;
    /**
     * Captured at the end of onCreateView and used by the background save after a successful
     * login.
     */
    public UserDatabase userDatabase;
    /**
     * Previous stage from setStage. onCreateView calls toString() on it without a null check, so
     * it must be set before the view is created.
     */
    public BaseLoginStage stage;
    public ImageView returnButton;
    public ImageView closeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Context ctx = SdkCore.getInstance().getContext();
        // Always the garnetix_fragment_login layout; orientation plays no part here.
        View view = inflater.inflate(ResourceUtil.getLayoutId(ctx, "garnetix_fragment_login"), null);
        int returnBtnId = ResourceUtil.getViewId(ctx, "login_stage_return_btn");
        int closeBtnId = ResourceUtil.getViewId(ctx, "login_stage_close_btn");
        returnButton = (ImageView)view.findViewById(returnBtnId);
        closeButton = (ImageView)view.findViewById(closeBtnId);

        // Only ChooseLoginFragment, matched by a substring of toString(), gets a return button, and
        // that button reopens the chooser. Every other previous stage shows the close button,
        // which ends the stage with true.
        if (this.getStage().toString().contains("ChooseLoginFragment")) {
            returnButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            returnButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OriginalLoginActivity) getActivity()).showChooseLoginStage();
                }
            });
        } else {
            returnButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    SimpleLoginFragment.this.finishStage(true);
                }
            });
        }


        view.findViewById(ResourceUtil.getViewId(ctx, "login_login_btn")).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                SimpleLoginFragment.this.login();
            }
        });

        view.findViewById(ResourceUtil.getViewId(ctx, "login_to_register_btn")).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((OriginalLoginActivity) SimpleLoginFragment.this.getActivity()).showRegisterStage();
            }
        });

        view.findViewById(ResourceUtil.getViewId(ctx, "login_to_bindemail_btn")).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((OriginalLoginActivity) SimpleLoginFragment.this.getActivity()).showBindEmailStage();
            }
        });

        view.findViewById(ResourceUtil.getViewId(ctx, "login_to_restorepassword_btn")).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((OriginalLoginActivity) SimpleLoginFragment.this.getActivity()).showRestorePasswordStage();
            }
        });

        // Username input with its clear and warning icons, looked up by resource name.
        int usernameEditId = ResourceUtil.getViewId(ctx, "login_username_edittext");
        int usernameClearId = ResourceUtil.getViewId(ctx, "login_username_clear");
        int usernameAlertId = ResourceUtil.getViewId(ctx, "login_username_alert");
        usernameField = new InputFieldController(
                (EditText)view.findViewById(usernameEditId),
                (ImageView)view.findViewById(usernameClearId),
                (ImageView)view.findViewById(usernameAlertId));

        int passwordEditId = ResourceUtil.getViewId(ctx, "login_password_edittext");
        int passwordVisibleId = ResourceUtil.getViewId(ctx, "login_password_visible");
        int passwordAlertId = ResourceUtil.getViewId(ctx, "login_password_alert");
        passwordField = new InputFieldController(
                (EditText)view.findViewById(passwordEditId), (ImageView)view.findViewById(passwordVisibleId), (ImageView)view.findViewById(passwordAlertId));
        // Text-password flags mask the typed password.
        passwordField.setInputTypeFlags(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        addThirdPartyLogins(view);
        // Reports the same current-stage name as LoginFragment.
        SdkCore.getInstance().setCurrentStage("LoginStage");
        userDatabase = SdkCore.getInstance().getUserDatabase();

        return view;
    }

    public final void login() {
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        // The username field is validated first, then the password field, using the base-class
        // checks. The first failure warns on that field and returns without contacting the server.
        if (!checkUsername(username)) {
            usernameField.showWarning();
            return;
        }
        if (!checkPassword(password)) {
            passwordField.showWarning();
            return;
        }
        new LoginTask(username, password) {
            @Override
            public void onLoginSuccess(final String username, final String password, final String userId, final String displayName, final String loginToken, final String userType, final String extraData) {
                // Stores the session in SdkCore, sets the login type to GARNETIX_LOGIN and clears
                // the guest flag before anything else runs.
                SdkCore.getInstance().saveLoginInfo(username, password, userId, displayName, loginToken, userType, extraData);
                SdkCore.getInstance().setLoginType("GARNETIX_LOGIN");
                SdkCore.getInstance().setSessionInfo(userId, loginToken);
                SdkCore.getInstance().setGuestMode(false);

                // The user record is saved through runAsync, with the time taken when the task
                // runs and a fixed last argument of 1. The stage does not wait for it.
                SdkCore.getInstance().runAsync(new Runnable() {
                    public void run() {
                        userDatabase.saveUser(username, password, userId, displayName, loginToken, userType, System.currentTimeMillis(), 1);
                    }
                });

                // Success finishes with false, while close and back pass true.
                SimpleLoginFragment.this.finishStage(false);
            }

            @Override
            public void onLoginFailed(int code, String message) {
                // Shows the server's message; the failure code is not used.
                SimpleLoginFragment.this.showError(message);
            }
        }.connect();
    }

    public void setStage(BaseLoginStage stage) {
        this.stage = stage;
    }

    @Override
    public void onBackPressed() {
        // The back key always finishes with true, even when the header shows a return button to
        // ChooseLoginFragment.
        finishStage(true);
    }

    @Override
    public BaseLoginStage getStage() {
        return stage;
    }

    public final void addThirdPartyLogins(View loginView) {
        // Google support is read once from the GoogleGame platform. If that platform is absent,
        // the flag stays false and Google entries are hidden.
        boolean isSupportGoogle = false;
        com.garnetix.engine.thirdplatform.ThirdPlatform googlePlatform = SdkCore.getInstance().getThirdPlatformManager().getThirdPlatformByName("GoogleGame");
        if(googlePlatform != null){
            isSupportGoogle = googlePlatform.isSupportGoogle();
        }

        List<String> platformNames = SdkCore.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
        Context context = SdkCore.getInstance().getContext();
        LinearLayout layout = (LinearLayout)loginView.findViewById(ResourceUtil.getViewId(context, "login_tplogin_layout"));
        // With no enabled platforms, both the icon row and its divider are hidden.
        if(platformNames.size() == 0)
        {
            layout.setVisibility(View.GONE);
            loginView.findViewById(ResourceUtil.getViewId(context, "login_tplogin_divider")).setVisibility(View.GONE);
        }
        else
        {
            for(int i=0;i<platformNames.size();i++)
            {
                final String platformName = platformNames.get(i);
                com.garnetix.engine.thirdplatform.ThirdPlatform platform = SdkCore.getInstance().getThirdPlatformManager().getThirdPlatformByName(platformName);
                ImageView imageView = new ImageView(loginView.getContext());
                imageView.setImageResource(platform.getIconResource());
                int sizeId = ResourceUtil.getDimenId(context, "garnetix_layout_value_40");
                int width = (int) loginView.getContext().getResources().getDimension(sizeId);
                LayoutParams param = new LayoutParams(width, width);
                // Icons after the first in the list get a left margin from garnetix_layout_value_12;
                // all icons use the garnetix_layout_value_40 size for width and height.
                if(i > 0){
                    int marginId = ResourceUtil.getDimenId(context, "garnetix_layout_value_12");
                    param.leftMargin = (int) loginView.getContext().getResources().getDimension(marginId);
                }

                imageView.setLayoutParams(param);
                imageView.setOnClickListener(new OnClickListener(){
                    public void onClick(View view)
                    {
                        // The tapped platform's name goes into a Bundle under the key tpName,
                        // which is passed to the activity's loginWithThirdPlatform.
                        Bundle bundle = new Bundle();
                        bundle.putString("tpName", platformName);
                        ((OriginalLoginActivity) SimpleLoginFragment.this.getActivity()).loginWithThirdPlatform(bundle);
                    }
                });
                // Example: if GoogleGame reports no Google support and the names are [GooglePlus,
                // Facebook], only the Facebook icon is added. With support, both are added.
                if(isSupportGoogle){
                    layout.addView(imageView);
                }else {
                    if(!platformName.equalsIgnoreCase("GoogleGame") && !platformName.equalsIgnoreCase("GooglePlus")){
                        layout.addView(imageView);
                    }
                }
            }
        }
    }
}
