/*
 * Stage that asks the user to confirm a switch to a third-party login. The confirm button reads a
 * platform name from the "tpName" argument and calls requestLogin(null) on that platform. Without
 * a name, it only logs a warning. The return button and back both show the stage that the host
 * activity holds as lastStage, which they get through getStage.
 */
package app.login.stage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnetix.ui.origin.OriginalLoginActivity;

import app.core.SdkCore;
import app.auth.Logger;
import app.auth.ResourceUtil;

public class SwitchRemindingStage extends BaseLoginStage {
    @Override
    public void onBackPressed() {
        ((OriginalLoginActivity) getActivity()).showStage(getStage(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context= SdkCore.getInstance().getContext();
        int layoutId= ResourceUtil.getLayoutId(context,"garnetix_fragment_swicht_reminding");
        int sureBtnId= ResourceUtil.getViewId(context,"swicht_sure_btn");
        int returnBtnId= ResourceUtil.getViewId(context,"swicht_reminding_return");
        View view = inflater.inflate(layoutId, null);

        View sureButton = view.findViewById(sureBtnId);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tpName stays null when there are no arguments or no "tpName" key, and that leads
                // to the warning branch.
                String tpName = null;
                Bundle args = getArguments();
                if (args != null) {
                    tpName = args.getString("tpName");
                }

                if (tpName != null) {
                    // TouristLoginStage's platform icons put the platform name under "tpName"
                    // before opening this stage.
                    SdkCore.getInstance().getThirdPlatformManager().getThirdPlatformByName(tpName)
                            .requestLogin(null);
                } else {
                    Logger.warnMessage("SwichtRemindingStage ======>>>>  tpName = null");
                }
            }
        });
        View returnButton = view.findViewById(returnBtnId);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The return button calls onBackPressed, so both ways out go to the same stage.
                SwitchRemindingStage.this.onBackPressed();
            }
        });
        return view;
    }
}
