/*
 * Fills a vertical LinearLayout with login choice buttons in a fixed order: the account button,
 * one button per enabled third platform, then the guest button. init must be called first because
 * it sets the container and context that every add method uses. The account button opens account
 * login on the hosting OriginalLoginActivity, each platform button asks its platform to log in,
 * and the guest button calls the callback given to setLoginCallback.
 */
package app.login.view;

import app.login.stage.ChooseLoginFragment;
import app.auth.ResourceUtil;
import app.ui.widget.ListItemView;
import app.core.SdkCore;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.garnetix.engine.thirdplatform.ThirdPlatform;
import com.garnetix.ui.origin.OriginalLoginActivity;
import com.garnetix.ui.views.ChooseLoginButtonView;

import java.util.List;

public class LoginButtonPanel {

	public LinearLayout buttonContainer;
	public Context context;
	public ChooseLoginFragment.OnBackListener loginCallback;
	
	/**
	 * Each platform's icon and label come from the platform object itself rather than from a
	 * lookup by name.
	 */
	public final void addThirdPartyButtons(){
		List<String> thirdPlatforms = SdkCore.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
		
		if(thirdPlatforms.size() == 0){
			return;
		}
		
		// Platforms are added in the order the manager lists them, each below the account button
		// and above the guest button.
		for(int i=0; i<thirdPlatforms.size(); i++){
			String tpName = thirdPlatforms.get(i);
			ThirdPlatform platform = SdkCore.getInstance().getThirdPlatformManager().getThirdPlatformByName(tpName);
			// Google is not offered as a login button
			if("GoogleGame".equals(platform.getName())){
				continue;
			}
			
			ListItemView button = new ChooseLoginButtonView(context); 		
			button.setImageIcon(context.getResources().getDrawable(platform.getIconResource()));
			button.setText(context.getResources().getText(platform.getResourceLoginText()));
			button.creatView();
			buttonContainer.addView(button.getView());
			
			// The click captures this iteration's platform, so each button logs in to its own
			// platform.
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					platform.requestLogin(null);
				}
			});
		}
	}
	
	public void init(View view, Context context){
		// A container set beforehand is kept; otherwise the passed view must itself be a
		// LinearLayout.
		if(buttonContainer == null){
			buttonContainer = (LinearLayout)view;
		}
		this.context = context;
		
		addAccountButton();
		addThirdPartyButtons();	
		addGuestButton();
	}
	
	public final void addAccountButton(){
		ListItemView button = new ChooseLoginButtonView(context); 		
		int accountImageId = ResourceUtil.getDrawableId(context, "garnetix_icon_red");
		button.setImageIcon(context.getResources().getDrawable(accountImageId));
		int accountTextId = ResourceUtil.getStringId(context, "garnetix_movgalogin_text");
		button.setText(context.getResources().getText(accountTextId));
		button.creatView();
		buttonContainer.addView(button.getView());
		
		// Called after addView, so the view already carries layout params from the LinearLayout
		// container, which the cast inside needs.
		this.enlargeTopMargin(button);
		
		button.setOnClickListener(new View.OnClickListener() {
			// The init context must be the OriginalLoginActivity itself, since it is cast here on
			// click.
			public void onClick(View v) {
				((OriginalLoginActivity)getContext()).showAccountLogin();
			}
		});
	}
	
	private Context getContext(){
		return context;
	}
	
	public final void addGuestButton(){
		ListItemView button = new ChooseLoginButtonView(context); 
		// Unlike the account button, the icon and text are resolved through the SDK's context;
		// only the view is built with the init context.
		Context sdkContext = SdkCore.getInstance().getContext();
		int guestImageId = ResourceUtil.getDrawableId(sdkContext, "guest_icon");
		button.setImageIcon(sdkContext.getResources().getDrawable(guestImageId));
		int guestTextId = ResourceUtil.getStringId(sdkContext, "garnetix_guestlogin_text");

		button.setText(sdkContext.getResources().getText(guestTextId));
		button.creatView();
		buttonContainer.addView(button.getView());
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The callback is read at click time, so setLoginCallback may come after init but
				// must come before a click.
				getLoginCallback().onBack();
			}
		});
		this.enlargeBottomMargin(button);
	}
	
	public final void enlargeTopMargin(ListItemView button){
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getView().getLayoutParams();
		// Doubles whatever top margin the button layout set: 8 px becomes 16 px, and 0 stays 0.
		lp.topMargin = lp.topMargin * 2;
		button.getView().setLayoutParams(lp);
	}
	
	public final void enlargeBottomMargin(ListItemView button){
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getView().getLayoutParams();
		lp.bottomMargin = lp.bottomMargin * 2;
		button.getView().setLayoutParams(lp);
	}
	
	private ChooseLoginFragment.OnBackListener getLoginCallback(){
		return loginCallback;
	}
	
	public void setLoginCallback(ChooseLoginFragment.OnBackListener callback){
		loginCallback = callback;
	}
}
