/*
 * A login stage screen that inflates its layout and wires its confirm button and the back key to
 * finish the stage. The two paths differ only in the flag they pass: the button passes false and
 * back passes true.
 */
package app.login.stage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.SdkCore;
import app.auth.ResourceUtil;

public class TouristLoginSuccessFragment extends BaseLoginStage {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
    	// Resource ids are looked up by name against the SDK's context, not the inflater's, so the
    	// layout and button names must exist in that context's package.
    	Context context = SdkCore.getInstance().getContext();
    	int fragmentResource = ResourceUtil.getLayoutId(context, "garnetix_fragment_tourist_login_success");
    	int sureBtnResource = ResourceUtil.getViewId(context, "tourist_sure_btn");
		
    	View view =inflater.inflate(fragmentResource, null);

        View button = view.findViewById(sureBtnResource);
        button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishStage(false);
			}
		});

        return view;
    
	}
	
	@Override
	public void onBackPressed(){
		finishStage(true);
	}
}
