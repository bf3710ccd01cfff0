/*
 * Builds the account login screen and submits its credentials. onCreateView inflates a layout
 * chosen by orientation and shows either a return button or a close button, based on the previous
 * stage given through setStage. It also wires the navigation buttons to the hosting
 * OriginalLoginActivity, wraps the username and password inputs in InputFieldController, and adds
 * one icon per enabled third-party platform. login() validates the two fields and sends a
 * LoginTask. On success it records the session in SdkCore and in the UserDatabase captured
 * during onCreateView, then finishes the stage. setStage and setOrientation must be called before
 * the view is created.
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

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.ui.origin.OriginalLoginActivity;

import java.util.List;

import app.auth.ResourceUtil;
import app.auth.UserDatabase;
import app.core.SdkCore;
import app.login.view.InputFieldController;
import app.net.LoginTask;

/**
 * 登录Fragment
 */
public class LoginFragment extends BaseLoginStage {
	/**
	 * Built in onCreateView; login() reads their text and puts warnings on them, so login() relies
	 * on onCreateView having run first.
	 */
	public InputFieldController usernameField;
	public InputFieldController passwordField;
	/**
	 * Fetched at the end of onCreateView; the background save after a successful login writes to
	 * it.
	 */
	public UserDatabase userDatabase;
	/**
	 * Stage this screen was opened from, set through setStage. Null means there is nothing to go
	 * back to. Both the header buttons and onBackPressed branch on it.
	 */
	public BaseLoginStage stage;
	public ImageView returnButton;
	public ImageView closeButton;
	/**
	 * 屏幕方向
	 */
	public int orientation;

	/**
	 * 初始化相关控件以及检测是在哪里返回的
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Context ctx = SdkCore.getInstance().getContext();
		int landscapeLayoutId = ResourceUtil.getLayoutId(ctx, "garnetix_fragment_login_landscape");
		int layoutId = ResourceUtil.getLayoutId(ctx, "garnetix_fragment_login");
		View view;
		// SCREEN_ORIENTATION_LANDSCAPE selects the landscape layout. Any other value selects
		// garnetix_fragment_login, including the field's default 0 when setOrientation was never
		// called.
		if(orientation==GarnetixRunConfig.SCREEN_ORIENTATION_LANDSCAPE){
			view = inflater.inflate(landscapeLayoutId, null);
		}else {
			view = inflater.inflate(layoutId,null);
		}

		int returnBtnId = ResourceUtil.getViewId(ctx, "login_stage_return_btn");
		int closeBtnId = ResourceUtil.getViewId(ctx, "login_stage_close_btn");
		returnButton = (ImageView)view.findViewById(returnBtnId);
		closeButton = (ImageView)view.findViewById(closeBtnId);

		// With no previous stage only the close button is shown, and it ends the stage with true.
		if (getStage() == null) {
			returnButton.setVisibility(View.GONE);
			closeButton.setVisibility(View.VISIBLE);
			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					LoginFragment.this.finishStage(true);
				}
			});
		} else {
			// The previous stage is recognised by a substring of its toString(), so the branch
			// taken depends on that text. For these six stages the return button goes back through
			// the activity. This list must stay identical to the one in onBackPressed, or the
			// header button and the back key will disagree.
			if (getStage().toString().contains("TouristLoginStage")
					|| getStage().toString().contains("LoginTwoStage")
					|| getStage().toString().contains("RestorePasswordStage")
					|| getStage().toString().contains("BindEmailStage")
					|| getStage().toString().contains("BindTwoEmailStage")
					|| getStage().toString().contains("RegisterStage")) {

				returnButton.setVisibility(View.VISIBLE);
				closeButton.setVisibility(View.GONE);
				returnButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((OriginalLoginActivity) getActivity()).backToPreviousStage();
					}
				});

			} else if (getStage().toString().contains("ChooseLoginFragment")) {
				// Coming from ChooseLoginFragment, the return button reopens the chooser instead of
				// popping back one stage.
				returnButton.setVisibility(View.VISIBLE);
				closeButton.setVisibility(View.GONE);
				returnButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((OriginalLoginActivity) getActivity()).showChooseLoginStage();
					}
				});
			} else {
				// Any other previous stage is treated like having none: close only, ending with
				// true.
				returnButton.setVisibility(View.GONE);
				closeButton.setVisibility(View.VISIBLE);
				closeButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v)
					{
						LoginFragment.this.finishStage(true);
					}
				});
			}
		}

		view.findViewById(ResourceUtil.getViewId(ctx, "login_login_btn")).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LoginFragment.this.login();
			}
		});

		view.findViewById(ResourceUtil.getViewId(ctx, "login_to_register_btn")).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((OriginalLoginActivity) LoginFragment.this.getActivity()).showRegisterStage();
			}
		});

		view.findViewById(ResourceUtil.getViewId(ctx, "login_to_bindemail_btn")).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((OriginalLoginActivity) LoginFragment.this.getActivity()).showBindEmailStage();
			}
		});

		view.findViewById(ResourceUtil.getViewId(ctx, "login_to_restorepassword_btn")).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((OriginalLoginActivity) LoginFragment.this.getActivity()).showRestorePasswordStage();
			}
		});

		// Username input with its clear and warning icons, each looked up by resource name through
		// ResourceUtil.
		int usernameEditId = ResourceUtil.getViewId(ctx, "login_username_edittext");
		int usernameClearId = ResourceUtil.getViewId(ctx, "login_username_clear");
		int usernameAlertId = ResourceUtil.getViewId(ctx, "login_username_alert");
		usernameField = new InputFieldController(
				(EditText) view.findViewById(usernameEditId),
				(ImageView) view.findViewById(usernameClearId),
				(ImageView) view.findViewById(usernameAlertId));

		int passwordEditId = ResourceUtil.getViewId(ctx, "login_password_edittext");
		int passwordVisibleId = ResourceUtil.getViewId(ctx, "login_password_visible");
		int passwordAlertId = ResourceUtil.getViewId(ctx, "login_password_alert");
		passwordField = new InputFieldController(
				(EditText) view.findViewById(passwordEditId),
				(ImageView) view.findViewById(passwordVisibleId),
				(ImageView) view.findViewById(passwordAlertId));
		// Text-password flags make the input mask the typed characters.
		passwordField.setInputTypeFlags(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		addThirdPartyLogins(view);
		// Marks the login stage as current in SdkCore; SimpleLoginFragment reports the same
		// name.
		SdkCore.getInstance().setCurrentStage("LoginStage");
		userDatabase = SdkCore.getInstance().getUserDatabase();

		return view;
	}



	/**
	 * 触发登录
	 */
	public final void login() {
		String username = usernameField.getText().toString();
		String password = passwordField.getText().toString();
		// The username field is checked first, then the password field, each with a check from the
		// base class. The first failure puts a warning on that field and returns before any
		// request is sent.
		if (!checkUsername(username)) {
			usernameField.showWarning();
			return;
		}
		if (!checkPassword(password)) {
			passwordField.showWarning();
			return;
		}
		// connect() sends the request; the overridden callbacks handle its success or failure.
		new LoginTask(username, password) {
			@Override
			public void onLoginSuccess(final String username, final String password, final String userId, final String displayName, final String loginToken, final String userType, final String extraData) {
				// The session fields go to SdkCore first. Then the login type is set to
				// GARNETIX_LOGIN and the guest flag is cleared, so later code sees an account login
				// rather than a guest one.
				SdkCore.getInstance().saveLoginInfo(username, password, userId, displayName, loginToken, userType, extraData);
				SdkCore.getInstance().setLoginType("GARNETIX_LOGIN");
				SdkCore.getInstance().setSessionInfo(userId, loginToken);
				SdkCore.getInstance().setGuestMode(false);

				// Persisting the user is handed to SdkCore.runAsync. The creation time is taken
				// when the task runs, and the last argument here is always 1. The stage finishes
				// right after handing it off, without waiting for the save.
				SdkCore.getInstance().runAsync(new Runnable() {
					public void run() {
						userDatabase.saveUser(username, password, userId, displayName, loginToken, userType, System.currentTimeMillis(), 1);
					}
				});

				// A successful login finishes with false; the close and back paths pass true.
				LoginFragment.this.finishStage(false);
			}

			@Override
			public void onLoginFailed(int code, String message) {
				// Only the message is shown; the failure code is ignored.
				LoginFragment.this.showError(message);
			}

		}.connect();
	}

	public void setStage(BaseLoginStage stage) {
		this.stage = stage;
	}

	@Override
	public void onBackPressed() {
		// Mirrors the header-button logic in onCreateView. No stage, or an unmatched one, finishes
		// with true. The six listed stages go back. ChooseLoginFragment reopens the chooser.
		if (getStage() == null) {
			finishStage(true);
		} else {
			if (getStage().toString().contains("TouristLoginStage")
					|| getStage().toString().contains("LoginTwoStage")
					|| getStage().toString().contains("RestorePasswordStage")
					|| getStage().toString().contains("BindEmailStage")
					|| getStage().toString().contains("BindTwoEmailStage")
					|| getStage().toString().contains("RegisterStage")) {
				((OriginalLoginActivity) getActivity()).backToPreviousStage();
			} else if (getStage().toString().contains("ChooseLoginFragment")) {
				((OriginalLoginActivity) getActivity()).showChooseLoginStage();
			} else {
				finishStage(true);
			}
		}
	}

	@Override
	public BaseLoginStage getStage() {
		return stage;
	}


	/**
	 * Adds one square icon per enabled third-party platform to login_tplogin_layout. With no
	 * platforms enabled, both the row and its divider are hidden.
	 */
	public final void addThirdPartyLogins(View loginView) {
		SdkCore.getInstance().getThirdPlatformManager().getThirdPlatformByName("GoogleGame");
		List<String> platformNames = SdkCore.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
		Context context = SdkCore.getInstance().getContext();
		LinearLayout layout = (LinearLayout)loginView.findViewById(ResourceUtil.getViewId(context, "login_tplogin_layout"));
		if(platformNames.size() == 0)
		{
			layout.setVisibility(View.GONE);
			loginView.findViewById(ResourceUtil.getViewId(context, "login_tplogin_divider")).setVisibility(View.GONE);
		}
		else
		{
			// Example: for enabled names [Facebook, Twitter], both icons get the
			// garnetix_layout_value_40 size. Only the second gets the garnetix_layout_value_12 left
			// margin, since the margin is applied only when i > 0.
			for(int i=0;i<platformNames.size();i++)
			{
				final String platformName = platformNames.get(i);
				com.garnetix.engine.thirdplatform.ThirdPlatform platform = SdkCore.getInstance().getThirdPlatformManager().getThirdPlatformByName(platformName);
				ImageView imageView = new ImageView(loginView.getContext());
				imageView.setImageResource(platform.getIconResource());
				int sizeId = ResourceUtil.getDimenId(context, "garnetix_layout_value_40");
				int width = (int) loginView.getContext().getResources().getDimension(sizeId);
				LayoutParams param = new LayoutParams(width, width);
				if(i > 0){
					int marginId = ResourceUtil.getDimenId(context, "garnetix_layout_value_12");
					param.leftMargin = (int) loginView.getContext().getResources().getDimension(marginId);
				}

				imageView.setLayoutParams(param);
				imageView.setOnClickListener(new OnClickListener(){
					public void onClick(View view)
					{
						Bundle bundle = new Bundle();
						bundle.putString("tpName", platformName);
						// Tapping an icon asks that platform to start its own login with a null
						// argument, without going through the activity.
						SdkCore.getInstance().getThirdPlatformManager().getThirdPlatformByName(platformName).requestLogin(null);
					}
				});
				// Each platform's own isSupportGoogle decides. When it is false, entries named
				// GoogleGame or GooglePlus (in any letter case) are left out. All other platforms
				// are always added.
				if(platform.isSupportGoogle()){
					layout.addView(imageView);
				}else {
					if(!platformName.equalsIgnoreCase("GoogleGame") && !platformName.equalsIgnoreCase("GooglePlus")){
						layout.addView(imageView);
					}
				}
			}
		}
	}

	/**
	 * Must be called before onCreateView for the layout choice to take effect.
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
}
