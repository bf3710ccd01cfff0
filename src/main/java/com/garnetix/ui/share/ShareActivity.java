/*
 * Shows a share preview for a ShareManager.ShareRequest passed through the static
 * ShareRequestHolder.instance, then hands the edited message to a third-party platform. onCreate
 * takes the request and clears the holder. It fills the message box, app name, description,
 * caption and optional picture, and matches the requested orientation to the SDK's setting. The
 * share button writes the edited text back into the request and calls requestShare on the platform
 * named by the platform_name extra; back posts a USER_CANCEL ThiredPlatFormEvent instead. The
 * request survives configuration changes through onRetainNonConfigurationInstance.
 */
package com.garnetix.ui.share;

import app.core.SdkCore;
import app.auth.ResourceUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.thirdplatform.BaseThirdPlatform;
import com.garnetix.event.ThiredPlatFormEvent;
import com.garnetix.manager.ShareManager;

public class ShareActivity extends Activity {
    /**
     * Kept so onRetainNonConfigurationInstance can return the request after the static holder has
     * been cleared.
     */
    private ShareManager.ShareRequest request;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // recreated on a configuration change, the screen takes its request back from the one before
        // it; restored with none (its process was ended) it closes
        if (getLastNonConfigurationInstance() != null) {
            // Putting the retained request back into the holder lets the code below read it from
            // the same place as on a first launch.
            ShareManager.ShareRequest.ShareRequestHolder.instance = (ShareManager.ShareRequest) getLastNonConfigurationInstance();
        } else if (ShareManager.ShareRequest.ShareRequestHolder.instance == null) {
            finish();
            return;
        }
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The requested orientation follows SdkCore's setting and is only changed when it differs;
        // any other setting leaves it alone.
        if (SdkCore.getInstance().getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            int orientation = this.getRequestedOrientation();

            if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (SdkCore.getInstance().getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            int orientation = this.getRequestedOrientation();

            if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        Context context = SdkCore.getInstance().getContext();
        int layoutId = ResourceUtil.getLayoutId(context, "garnetix_origin_share_view");
        setContentView(layoutId);

        Intent intent = getIntent();
        final ShareManager.ShareRequest shareRequest = request = ShareManager.ShareRequest.ShareRequestHolder.instance;

        // Clearing the holder consumes the request, so a later launch without a new request closes
        // at once instead of reusing this one.
        ShareManager.ShareRequest.ShareRequestHolder.instance = null;

        // Read now but used only when the share button is pressed, to look the platform up by
        // name.
        final String platformName = intent.getStringExtra("platform_name");
        int id;
        id = ResourceUtil.getViewId(context, "garnetix_share_edittext");
        final EditText editText = (EditText) findViewById(id);
        editText.setText(shareRequest.getMessage());

        {
            id = ResourceUtil.getViewId(context, "garnetix_share_appname");

            TextView appname = (TextView) findViewById(id);

            id = ResourceUtil.getViewId(context, "garnetix_share_description");
            TextView desc = (TextView) findViewById(id);

            id = ResourceUtil.getViewId(context, "garnetix_share_caption");
            TextView caption = (TextView) findViewById(id);

            appname.setText(shareRequest.getAppName());
            desc.setText(shareRequest.getDescription());
            caption.setText(shareRequest.getCaption());
        }
        final View okButton;
        {
            id = ResourceUtil.getViewId(context, "garnetix_share_sharebtn");
            okButton = findViewById(id);
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The edited text is stored in the shared request before requestShare receives
                    // it.
                    shareRequest.setMessage(editText.getText().toString());
                    BaseThirdPlatform platform = (BaseThirdPlatform) SdkCore.getInstance()
                            .getThirdPlatformManager().getThirdPlatformByName(platformName);
                    platform.requestShare(shareRequest);

                    // Finishing after a share posts no event from this screen.
                    finish();
                }
            });

            id = ResourceUtil.getViewId(context, "garnetix_share_image");

            // With no bitmap the image view is set to GONE, so it takes no space.
            if (shareRequest.getPictureSource() != null) {
                ImageView imageView = (ImageView) findViewById(id);

                imageView.setImageBitmap(shareRequest.getPictureSource());
            } else {
                findViewById(id).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return request;
    }

    @Override
    public void onBackPressed() {
        // Back counts as a user cancel; only the share button reaches the platform.
        SdkCore.getInstance().getEventBus().post(new ThiredPlatFormEvent(ThiredPlatFormEvent.USER_CANCEL, null));
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to GarnetixPlatform before the default handling.
        GarnetixPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        // Start and stop are reported to GarnetixPlatform ahead of the framework calls.
        GarnetixPlatform.getInstance().onActivityStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        GarnetixPlatform.getInstance().onActivityStop();
        super.onStop();
    }
}
