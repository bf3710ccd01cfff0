/*
 * Confirmation screen shown after an email is bound. It displays the address passed in its
 * arguments. When the user confirms, it posts login, pre-login and bind-email events on SdkCore's
 * event bus and then closes through finishStage. The view is built in onCreateView and filled in
 * onStart, so emailText exists by the time the arguments are read.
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

import com.garnetix.event.BindEmailEvent;
import com.garnetix.event.PreLoginEvent;
import com.garnetix.event.UserLoginEvent;

public class BindEmailSuccessFragment extends BaseLoginStage{

	public TextView emailText;
	public String email;
	
	public BindEmailSingleFragment bindEmailFragment;
	
	public String touristStage = "TouristLoginStage";
	public String loginStage = "LoginStage";
	public String loginTwoStage = "LoginTwoStage";
	public  Bundle args_bundle = new Bundle();
	
	
	
	
	public BindEmailSuccessFragment(){
		bindEmailFragment = new BindEmailSingleFragment();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		Context context = SdkCore.getInstance().getContext();

		int layoutId = ResourceUtil.getLayoutId(context, "garnetix_fragment_bind_email_success");
		int submitId = ResourceUtil.getViewId(context, "bindemailsuccess_sure_btn");
		int messageId = ResourceUtil.getViewId(context, "bindemailsuccess_message");
		View v = inflater.inflate(layoutId, null);
			
		//点击确定按钮，发送登录、预登录和绑定邮箱事件后关闭
		v.findViewById(submitId).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// All three events are posted before onBackPressed, so they go out even though the
				// stage closes right after.
				SdkCore.getInstance().getEventBus().post(new UserLoginEvent(1, null));
				
				SdkCore.getInstance().getEventBus().post(new PreLoginEvent(0, null));
				SdkCore.getInstance().getEventBus().post(new BindEmailEvent(0, ""));
				onBackPressed();
				
			}
		});
				
		emailText = (TextView)v.findViewById(messageId);
		
		return v;
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Arguments are optional; without them, the message view keeps its layout text and email
		// stays null.
		Bundle args = getArguments();
		if(args != null){
			
			email = args.getString("email");
			emailText.setText(email);
			
		}
		
	}
	

	@Override
	public void onBackPressed() {
		// The confirm button and the system back both end here, closing the stage with
		// finishStage(true).
		finishStage(true);
		
	}
}
