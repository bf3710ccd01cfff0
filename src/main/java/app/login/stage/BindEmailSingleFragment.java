/*
 * Binds an email to the account that is already signed in, so only an email field is shown. The
 * submit button goes through the static submitFrom to submitEmail. submitEmail validates the
 * address, reads the user id and login token from SdkCore's user store, and sends a
 * BindEmailRequest with bindType. Success stores the bound email and passes it to the hosting
 * login activity; failure shows the server's message. Back always finishes the activity.
 */
package app.login.stage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.core.SdkCore;
import app.auth.ResourceUtil;
import app.login.view.InputFieldController;
import app.net.BindEmailRequest;

import com.garnetix.entity.User;
import com.garnetix.ui.origin.OriginalLoginActivity;

public class BindEmailSingleFragment extends BaseLoginStage{


	public InputFieldController emailInput;
	/**
	 * This value is sent as the request's bind type alongside the signed-in user's id and token,
	 * while username and password are sent as null.
	 */
	public String bindType = "1";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Context context = SdkCore.getInstance().getContext();
		int layoutId = ResourceUtil.getLayoutId(context, "garnetix_fragment_bind_email_single");
		int submitId = ResourceUtil.getViewId(context, "bindemail_sure_btn");
		int backId = ResourceUtil.getViewId(context, "bindemail_return_btn");
		int emailClearId = ResourceUtil.getViewId(context, "bindemail_email_clear");
		int emailAlertId = ResourceUtil.getViewId(context, "bindemail_email_alert");
		int emailEditId = ResourceUtil.getViewId(context, "bindemail_edittext");
		View v = inflater.inflate(layoutId, null);
		emailInput = new InputFieldController(
			   (EditText)v.findViewById(emailEditId),
				(ImageView)v.findViewById(emailClearId),
				(ImageView)v.findViewById(emailAlertId)
		);
		
		Button submit = (Button)v.findViewById(submitId);
		

		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitFrom(BindEmailSingleFragment.this);
			}
		});
		
		
		View back = v.findViewById(backId);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		return v;
		
	}

	@Override
	public void onBackPressed() {
		getActivity().finish();
	}

	public final void submitEmail(){
		String email = emailInput.getText().toString();
		
		// An invalid address only flags the field; no request is sent.
		if(!checkEmail(email)){
			emailInput.showWarning();
			return;
		}
		
		// Both values may be null when nobody is signed in; they are passed to the request as they
		// are.
		String user_id = currentUserId();
		String login_token = currentLoginToken();
		
		
		BindEmailRequest request = new BindEmailRequest(null, null, email, bindType, user_id, login_token){

			@Override
			public void onBindSuccess(String email) {
				SdkCore.getInstance().updateEmail(email);
				Bundle args = new Bundle();
				args.putString("email", email);
				// The callback can arrive after the fragment is detached, so it navigates only
				// while an activity is attached.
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
	
	
	/**
	 * Returns null when the user store has no current user, rather than dereferencing it.
	 */
	public final String currentUserId(){
		User user = SdkCore.getInstance().getUserStore().getCurrentUser();
		if(user != null){
			return user.getUserId();
			
		}
		
		return null;
	}
	
	public final String currentLoginToken(){
		return SdkCore.getInstance().getUserStore().getLoginToken();
	}

	public static void submitFrom(BindEmailSingleFragment fragment){
		fragment.submitEmail();
	}
	
}
