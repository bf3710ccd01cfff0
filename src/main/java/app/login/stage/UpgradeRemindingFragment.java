/*
 * A stage screen shown on top of a parent stage, with a confirm button that starts a bind request
 * on a third platform named in the fragment arguments. The return button and the back key take the
 * same path, redisplaying the parent stage. setParentStage must be called before either one, or
 * the activity is asked to show a null stage.
 */
package app.login.stage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnetix.engine.thirdplatform.ThirdPlatform;
import com.garnetix.ui.origin.OriginalLoginActivity;

import app.core.SdkCore;
import app.auth.Logger;
import app.auth.ResourceUtil;

public class UpgradeRemindingFragment extends BaseLoginStage{
	public BaseLoginStage parentStage;
	
	public void setParentStage(BaseLoginStage parentStage){
		this.parentStage = parentStage;
	}
	
	/**
	 * Relies on the hosting activity being an OriginalLoginActivity; the false flag is passed
	 * through to showStage unchanged.
	 */
	@Override
	public void onBackPressed(){
		((OriginalLoginActivity)this.getActivity()).showStage(this.getStage(), false);
	}
	
	@Override
	public BaseLoginStage getStage(){
		return parentStage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Context context = SdkCore.getInstance().getContext();
    	int fragmentResource = ResourceUtil.getLayoutId(context, "garnetix_fragment_upgrade_reminding");
    	int sureBtnResource = ResourceUtil.getViewId(context, "upgrade_sure_btn");
		
    	View view =inflater.inflate(fragmentResource, null);
    	
    	view.findViewById(sureBtnResource).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The platform name comes only from the "tpName" argument; with no arguments or no
				// such key, nothing is requested and only a log line is written.
				Bundle args = getArguments();
				String tpName = null;
				if(args != null){
					tpName = args.getString("tpName");
				}
				if(tpName != null){
					ThirdPlatform tp = SdkCore.getInstance().getThirdPlatformManager().getThirdPlatformByName(tpName);
					tp.requestBind();
				}else{
					Logger.info("UpgradeRemindingStage ======>>>>  tpName = null");
				}
			}
		});
    	// Routed through onBackPressed so the return button and the back key stay identical.
    	view.findViewById(ResourceUtil.getViewId(context, "upgrade_reminding_return")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
    	return view;
	}
}
