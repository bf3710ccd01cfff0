/*
 * Builds the account registration screen: username, password and email inputs, a link to the user
 * agreement, and an agreement checkbox. The register button validates the three fields in order
 * and sends a RegisterRequest. On success it saves the account through SdkCore and passes the
 * credentials to the activity's loginAfterRegister, so registration leads straight into login. The
 * return button and the back key both go back to the stage passed through setStage.
 */
package app.login.stage;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetix.ui.origin.OriginalLoginActivity;
import com.garnetix.utils.GarnetixString;

import app.auth.ResourceUtil;
import app.core.SdkCore;
import app.login.view.CheckBoxToggle;
import app.login.view.InputFieldController;
import app.net.RegisterRequest;

/**
 * 注册Fragment
 */
public class RegisterFragment extends BaseLoginStage {
	public InputFieldController usernameField;
	public InputFieldController passwordField;
	public InputFieldController emailField;
	public CheckBoxToggle agreementCheckBox;
	public TextView rulesTextView;
	public BaseLoginStage stage;
	/**
	 * Mirrors the agreement checkbox. It seeds the checkbox's initial state and is read on every
	 * register tap.
	 */
	public boolean agreed = false;
	public Boolean initialPasswordVisible = true;
	/**
	 * Read once in onCreateView; while it is true, the password input gets text-password flags.
	 */
	public Boolean passwordHidden = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Context ctx = SdkCore.getInstance().getContext();
		int layoutId = ResourceUtil
				.getLayoutId(ctx, "garnetix_fragment_register");
		int registerBtnId = ResourceUtil.getViewId(ctx, "register_register_btn");
		View view = inflater.inflate(layoutId, null);
		view.findViewById(registerBtnId).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (agreed) {
							String username = usernameField.getText().toString();
							final String password = passwordField.getText()
									.toString();
							final String email = emailField.getText()
									.toString();

							// Checks run in this order: username field, then password field, then
							// email field, each with a base-class check. The first failure marks
							// that field and stops.
							if (!RegisterFragment.this
									.checkUsername(username)) {
								usernameField.showWarning();
								return;
							}
							if (!RegisterFragment.this.checkPassword(password)) {
								passwordField.showWarning();
								return;
							}

							if (!RegisterFragment.this.checkEmail(email)) {
								emailField.showWarning();
								return;
							}

							// connect() sends the registration. email is final so the success
							// callback can put it in the bundle.
							new RegisterRequest(username, password, email) {
								@Override
								public void onRegisterSuccess(
										final String username,
										final String password, String userId,
										final String displayName) {

									// The callback's username and password parameters shadow the
									// local ones. So the saved account and the bundle use the
									// values the request reports back, while email still comes
									// from the field.
									SdkCore.getInstance().showLoading(GarnetixString.network_loading_login);
									// The username is passed as both the first and the third
									// argument.
									SdkCore.getInstance().saveAccount(username, password, username);
									Bundle bundle = new Bundle();
									bundle.putString("username", username);
									bundle.putString("password", password);
									bundle.putString("email", email);
									// Sets the login type before handing over, so the login that
									// follows is recorded as an account login.
									SdkCore.getInstance().setLoginType("GARNETIX_LOGIN");
									((OriginalLoginActivity) RegisterFragment.this.getActivity())
											.loginAfterRegister(bundle);
								}

								@Override
								public void onFailure(int code, String message) {
									// Shows the server's message; the code is ignored.
									RegisterFragment.this.showError(message);
								}

							}.connect();
						} else {
							SdkCore.getInstance().showToast(GarnetixString.please_accept_agreement);
							dismissProgress();
						}
					}

				});

		view.findViewById(
				ResourceUtil.getViewId(ctx, "register_return_btn"))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The return button follows the same path as the back key.
						onBackPressed();
					}
				});

		int usernameEditId = ResourceUtil
				.getViewId(ctx, "register_username_edittext");
		int usernameClearId = ResourceUtil.getViewId(ctx,
				"register_username_clear");
		int usernameAlertId = ResourceUtil.getViewId(ctx, "register_username_alert");
		usernameField = new InputFieldController((EditText) view.findViewById(usernameEditId), (ImageView) view.findViewById(usernameClearId), (ImageView) view.findViewById(usernameAlertId));

		int passwordEditId = ResourceUtil
				.getViewId(ctx, "register_password_edittext");
		int passwordVisibleId = ResourceUtil.getViewId(ctx,
				"login_password_visible");
		int passwordAlertId = ResourceUtil.getViewId(ctx, "register_password_alert");
		passwordField = new InputFieldController((EditText) view.findViewById(passwordEditId), (ImageView) view.findViewById(passwordVisibleId), (ImageView) view.findViewById(passwordAlertId));

		int emailEditId = ResourceUtil.getViewId(ctx,
				"register_email_edittext");
		int emailClearId = ResourceUtil.getViewId(ctx,
				"register_email_clear");
		int emailAlertId = ResourceUtil.getViewId(ctx,
				"register_email_alert");
		emailField = new InputFieldController((EditText) view.findViewById(emailEditId), (ImageView) view.findViewById(emailClearId), (ImageView) view.findViewById(emailAlertId));

		// The flag starts true, so by default the password is masked.
		if (passwordHidden) {
			passwordField.setInputTypeFlags(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		rulesTextView = (TextView) view.findViewById(ResourceUtil
				.getViewId(ctx, "guest_register_rules_tv"));// 用户使用条约
		// Underlines the rules text by setting its paint flags.
		rulesTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		rulesTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((OriginalLoginActivity) getActivity()).showAgreement();
			}
		});
		int rulesLayoutId = ResourceUtil.getViewId(ctx, "guest_register_rules_layout");
		int rulesCheckboxId = ResourceUtil.getViewId(ctx, "guest_register_rules_checkbox");
		// The checkbox starts in the current agreed state, which is false unless it was changed
		// before the view is built.
		agreementCheckBox = new CheckBoxToggle(view.findViewById(rulesLayoutId), (ImageView) view.findViewById(rulesCheckboxId), agreed);
		agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Copies the checkbox state into agreed.
				if (isChecked) {
					agreed = true;
				} else {
					agreed = false;
				}
			}
		});
		return view;
	}

	public void setStage(BaseLoginStage stage) {
		this.stage = stage;
	}

	@Override
	public BaseLoginStage getStage() {
		return stage;
	}

	@Override
	public void onBackPressed() {
		((OriginalLoginActivity) getActivity()).showStage(getStage(), false);
		// showStage runs first. When no stage was set, the stage also finishes with true.
		if (getStage() == null) {
			finishStage(true);
		}
	}
}
