/*
 * Lets a guest turn the account into a full one by entering a username, password and email and
 * agreeing to the rules. The upgrade button checks the agreement, validates each field in turn,
 * and sends a GuestUpgradeRequest with the session's token and user id. On success it sets the
 * login type, then on the UI thread handles the response's email_binding flag, saves the account,
 * clears guest mode, replaces guest rows in the UserDatabase with the new user, saves the login
 * info, posts a UserUpgradeEvent and finishes the stage. closeMode swaps the return icon and email
 * hint and makes back finish the stage instead of returning to the previous screen.
 */
package app.login.stage;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetix.event.BindEmailEvent;
import com.garnetix.event.UserUpgradeEvent;
import com.garnetix.ui.origin.OriginalLoginActivity;
import com.garnetix.utils.GarnetixString;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.SdkCore;
import app.login.api.LoginSession;
import app.auth.ResourceUtil;
import app.auth.UserDatabase;
import app.login.view.CheckBoxToggle;
import app.login.view.InputFieldController;
import app.net.GuestUpgradeRequest;

public class GuestUpgradeFragment extends BaseLoginStage {

	public InputFieldController usernameField;
	public InputFieldController passwordField;
	public InputFieldController emailField;

	public CheckBoxToggle rulesToggle;
	/**
	 * Mirrors the rules checkbox; starts false, so the box is drawn unchecked unless set before
	 * onCreateView.
	 */
	public boolean agreedToRules;

	public CheckBoxToggle showPasswordToggle;
	/**
	 * True means the password field masks its text; flipped by the show-password toggle.
	 */
	public boolean passwordHidden = true;

	public TextView rulesTextView;

	public BaseLoginStage parentFragment;

	public UserDatabase userDatabase;

	/**
	 * The icon and email hint are chosen only while the view is built, so setCloseMode must be
	 * called before onCreateView; the click and back handlers read the value at click time.
	 */
	public Boolean closeMode = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Context context = SdkCore.getInstance().getContext();

		View view = inflater.inflate(ResourceUtil.getLayoutId(context,
				"garnetix_fragment_guest_upgrade"), null);

		// Fetched on each view creation and used later by the success callback.
		userDatabase = SdkCore.getInstance().getUserDatabase();

		view.findViewById(
				ResourceUtil.getViewId(context, "guest_upgrade_upgrade_btn"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Without agreement, only a toast appears and no field is validated.
						if (isAgreed()) {

							LoginSession userSession = SdkCore.getInstance().getLoginSession();

							String token = userSession.getLoginToken();
							String userId = userSession.getUserId();
							String username = usernameField.getText()
									.toString();
							String password = passwordField.getText()
									.toString();
							String email = emailField.getText().toString();

							// Fields are checked in order and only the first failing one shows a
							// warning; for example, a bad username and a bad email flag only the
							// username.
							if (!checkUsername(username)) {
								usernameField.showWarning();
							} else if (!checkPassword(password)) {
								passwordField.showWarning();
							} else if (!checkEmail(email)) {
								emailField.showWarning();
							} else {

								new GuestUpgradeRequest(username, password, email, token, userId) {

									@Override
									public void onUpgradeSuccess(String username,
											String password, String userId,
											String displayName,
											String loginToken,
											String userType, String extraData) {

										// Set on the callback thread before the rest of the work
										// is posted to the UI thread.
										SdkCore.getInstance().setLoginType("GARNETIX_LOGIN");

										SdkCore.getInstance().runOnUiThread(new Runnable() {
											@Override
											public void run() {

												// Runs before the account is saved, so the
												// email-binding event or success toast comes first.
												processUpgradeResponse(extraData);

												SdkCore.getInstance().saveAccount(
														username,
														password);

												SdkCore.getInstance().setGuestMode(
														false);

												long now = System
														.currentTimeMillis();

												// Rows of the guest user type are deleted before the
												// upgraded user is saved, so the new row takes the
												// guest's place.
												getUserDatabase()
														.deleteByUserType(
																"garnetix_guest");

												getUserDatabase()
														.saveUser(username,
																password,
																userId,
																displayName,
																loginToken,
																userType,
																now,
																1);

												SdkCore
														.getInstance()
														.saveLoginInfo(username,
																password,
																userId,
																displayName,
																loginToken,
																userType,
																extraData);

												// The current user is read after saveLoginInfo has
												// run; the event also carries 0.
												SdkCore.getInstance()
														.getEventBus()
														.post(new UserUpgradeEvent(
																0, SdkCore.getInstance()
																		.getUserStore()
																		.getCurrentUser()));

												// Passes false, unlike the true passed by the close
												// button and back in close mode.
												finishStage(false);
											}

										});
									}

									@Override
									public void onUpgradeFailed(int resultCode,
											String reason) {
										// Shows the server's reason; the fields keep their
										// contents for another try.
										showError(reason);

									}
								}.connect();
							}

						} else {
							SdkCore.getInstance().showToast(
									GarnetixString.please_accept_agreement);
							// Clears any progress indicator even though no request was sent.
							dismissProgress();
						}
					}
				});

		int rulesLayoutId = ResourceUtil.getViewId(context,
				"guest_upgrade_rules_layout");
		int rulesCheckBoxId = ResourceUtil.getViewId(context,
				"guest_upgrade_rules_checkbox");

		this.rulesToggle = new CheckBoxToggle(view.findViewById(rulesLayoutId),
				(ImageView) view.findViewById(rulesCheckBoxId), agreedToRules);

		rulesToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// The agreement flag simply follows the checkbox state.
				if (isChecked) {
					setAgreed(true);

				} else {
					setAgreed(false);
				}

			}
		});

		ImageView returnBtn = (ImageView) view.findViewById(ResourceUtil
				.getViewId(context, "guest_upgrade_return_btn"));
		
		// In close mode the return button shows a close icon instead of the default image.
		if (closeMode) {
			returnBtn.setImageResource(ResourceUtil.getDrawableId(context, "garnetix_close_btn"));
		}
		
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In close mode the stage is finished directly, without going through
				// onBackPressed.
				if (closeMode) {
					// finish this stage
					finishStage(true);
				} else {
					onBackPressed();
				}
			}
		});

		rulesTextView = (TextView) view.findViewById(ResourceUtil.getViewId(
				context, "guest_upgrade_rules_tv"));

		// setFlags replaces all of the paint's flags with the underline flag alone.
		rulesTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		rulesTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((OriginalLoginActivity) getActivity()).showAgreement();

			}
		});

		{
			int editId = ResourceUtil.getViewId(context,
					"guest_upgrade_username_edittext");
			int clearId = ResourceUtil.getViewId(context,
					"guest_upgrade_username_clear");
			int alertId = ResourceUtil.getViewId(context,
					"guest_upgrade_username_alert");

			usernameField = new InputFieldController(
					(EditText) view.findViewById(editId),
					(ImageView) view.findViewById(clearId),
					(ImageView) view.findViewById(alertId));

		}

		{
			int editId = ResourceUtil.getViewId(context,
					"guest_upgrade_password_edittext");
			int clearId = ResourceUtil.getViewId(context,
					"guest_upgrade_password_clear");
			int alertId = ResourceUtil.getViewId(context,
					"guest_upgrade_password_alert");

			passwordField = new InputFieldController(
					(EditText) view.findViewById(editId),
					(ImageView) view.findViewById(clearId),
					(ImageView) view.findViewById(alertId));

		}

		{
			int editId = ResourceUtil.getViewId(context,
					"guest_upgrade_email_edittext");
			int clearId = ResourceUtil.getViewId(context,
					"guest_upgrade_email_clear");
			int alertId = ResourceUtil.getViewId(context,
					"guest_upgrade_email_alert");
			
			EditText emailEdt = (EditText) view.findViewById(editId);
			
			emailField = new InputFieldController(emailEdt,
					(ImageView) view.findViewById(clearId),
					(ImageView) view.findViewById(alertId));
			
			
			if (closeMode) {
				
				emailEdt.setHint(ResourceUtil.getStringId(context, "garnetix_email_hint"));
				
			}

		}

		// Applied once at build time so the field starts masked; the toggle below changes it
		// afterwards.
		if (passwordHidden) {
			passwordField.setInputTypeFlags(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		int showPasswordLayoutId = ResourceUtil.getViewId(context,
				"guest_upgrade_show_password_layout");
		int showPasswordCheckBoxId = ResourceUtil.getViewId(context,
				"guest_upgrade_show_password_checkbox");

		// The toggle shows checked when the password is visible, the inverse of passwordHidden.
		this.showPasswordToggle = new CheckBoxToggle(
				view.findViewById(showPasswordLayoutId), (ImageView) view
						.findViewById(showPasswordCheckBoxId), !passwordHidden);

		showPasswordToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The flag is flipped rather than taken from isChecked, so it stays
						// correct only while the toggle and flag start in step; the input type
						// then follows the new value.
						setPasswordHidden(!passwordHidden);

						if (isPasswordHidden()) {
							passwordField.setInputTypeFlags(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						} else {
							passwordField.setInputTypeFlags(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						}
					}
				});

		return view;
	}

	@Override
	public void onBackPressed() {
		// Outside close mode, the hosting OriginalLoginActivity handles the return to the previous
		// screen.
		super.onBackPressed();

		if (closeMode) {
			finishStage(true);
		} else {
			((OriginalLoginActivity) getActivity()).returnFromGuestUpgrade();
		}
	}

	/**
	 * Null or blank responses do nothing, not even the toast. A response that fails to parse or
	 * lacks email_binding logs the exception and falls back to the success toast; email_binding
	 * true posts a BindEmailEvent instead.
	 */
	public final void processUpgradeResponse(String res) {

		if (res != null && !res.trim().equals("")) {

			boolean needBindEmail = false;
			try {

				JSONObject obj = new JSONObject(res);
				needBindEmail = obj.getBoolean("email_binding");

			} catch (JSONException e) {
				Log.e("", e.getMessage());
			}

			if (needBindEmail) {

				SdkCore.getInstance().getEventBus().post(new BindEmailEvent(0, ""));

			} else {
				SdkCore.getInstance()
						.showToast(GarnetixString.upgrade_success);
			}
		}
	}

	private boolean isAgreed() {
		return agreedToRules;
	}

	private void setAgreed(boolean agreed) {
		this.agreedToRules = agreed;
	}

	private UserDatabase getUserDatabase() {
		return userDatabase;
	}

	private boolean isPasswordHidden() {
		return passwordHidden;
	}

	private void setPasswordHidden(boolean passwordHidden) {
		this.passwordHidden = passwordHidden;
	}

	public void setParentFragment(BaseLoginStage parent) {
		this.parentFragment = parent;
	}

	public void setCloseMode(Boolean closeMode) {
		this.closeMode = closeMode;
	}

}
