/*
 * Binds an email to an account identified by username and password. Each of the three input rows
 * is wrapped in an InputFieldController. On submit the fields are checked in the order username,
 * password, email, and the first bad one shows its warning. A valid form sends a BindEmailRequest.
 * Success stores the email in SdkCore and hands all three values to the hosting login activity;
 * failure shows the server's message. parentFragment, set through setParentFragment before the
 * view is built, decides both the back icon and where back navigation goes.
 */
package app.login.stage;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import app.core.SdkCore;
import app.auth.ResourceUtil;
import app.login.view.InputFieldController;
import app.net.BindEmailRequest;

import com.garnetix.ui.origin.OriginalLoginActivity;

public class BindEmailFragment extends BaseLoginStage{


	public InputFieldController usernameInput;
	public InputFieldController passwordInput;
	public InputFieldController emailInput;
	/**
	 * The stage to return to on back; null means this screen was the entry point, so back closes
	 * the activity.
	 */
	public BaseLoginStage parentFragment;	
	public String touristStage = "TouristLoginStage";
	public String loginStage = "LoginStage";
	public String loginTwoStage = "LoginTwoStage";
	public Boolean passwordHidden = true;	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = SdkCore.getInstance().getContext();
		int layoutId = ResourceUtil.getLayoutId(context, "garnetix_fragment_bind_email");
		int submitId = ResourceUtil.getViewId(context, "bindemail_sure_btn");
		int backId = ResourceUtil.getViewId(context, "bindemail_return_btn");
		
		// The layout is inflated with no parent, so layout params from a container are not applied
		// to the root view.
		View v = inflater.inflate(layoutId, null);
		usernameInput = new InputFieldController(
				(EditText)v.findViewById(ResourceUtil.getViewId(context, "bindemail_username_edittext")),
				(ImageView)v.findViewById(ResourceUtil.getViewId(context, "bindemail_username_clear")),
				(ImageView)v.findViewById(ResourceUtil.getViewId(context, "bindemail_username_alert")));
		
		passwordInput = new InputFieldController(
				(EditText)v.findViewById(ResourceUtil.getViewId(context, "bindemail_password_edittext")),
				(ImageView)v.findViewById(ResourceUtil.getViewId(context, "bindemail_password_clear")),
				(ImageView)v.findViewById(ResourceUtil.getViewId(context, "bindemail_password_alert")));

		emailInput = new InputFieldController(
				(EditText)v.findViewById(ResourceUtil.getViewId(context, "bindemail_email_edittext")),
				(ImageView)v.findViewById(ResourceUtil.getViewId(context, "bindemail_email_clear")),
				(ImageView)v.findViewById(ResourceUtil.getViewId(context, "bindemail_email_alert")));
		
		View submit = v.findViewById(submitId);

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String username = usernameInput.getText().toString();
				final String password = passwordInput.getText().toString();
				final String email = emailInput.getText().toString();
				
				// Each check returns early, so at most one field shows a warning per tap and no
				// request is sent until all three pass.
				if(!checkUsername(username)){
					usernameInput.showWarning();
					return;
				}
				if(!checkPassword(password)){
					passwordInput.showWarning();
					return;
				}
				
				if(!checkEmail(email)){
					emailInput.showWarning();
					return;
				}
				// The last three arguments are null because this form identifies the account by
				// username and password instead of bind type, user id and login token.
				BindEmailRequest request = new BindEmailRequest(username, password, email, null, null, null){

					@Override
					public void onBindSuccess(String email) {
						SdkCore.getInstance().updateEmail(email);
						Bundle args = new Bundle();
						args.putString("username", username);
						args.putString("password", password);
						args.putString("email", email);
						// The request answers asynchronously, so the fragment may be detached by
						// then; calling into a null activity would throw.
						if(getActivity() != null){
							((OriginalLoginActivity)getActivity()).showBindEmailSuccess(args);
						}
					}

					@Override
					public void onBindFailed(int error_code, String error_msg) {
						showError(error_msg);
					}
				};
				
				request.connect();
		
				
			}
		});
		
		
		ImageView back = (ImageView)v.findViewById(backId);
		// With no stage to return to, the back arrow is replaced by a close icon, matching
		// onBackPressed, which then finishes the activity.
		if(parentFragment == null){
			back.setImageResource(ResourceUtil.getDrawableId(context, "garnetix_close_btn"));
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		// passwordHidden defaults to true, so the password field is set to masked text unless the
		// flag is cleared before the view is created.
		if(passwordHidden)
		{
			passwordInput.setInputTypeFlags(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		return v;
		
	}

	public void setParentFragment(BaseLoginStage parent){
		this.parentFragment = parent;
		
	}

	@Override
	public void onBackPressed() {
		// With no parent stage, the whole activity closes instead of stepping back.
		if(getStage() == null){
			getActivity().finish();
		}
		else{
			((OriginalLoginActivity)getActivity()).showStage(getStage(), false);
		}
	}

	@Override
	public BaseLoginStage getStage() {
		return parentFragment;
	}
}
