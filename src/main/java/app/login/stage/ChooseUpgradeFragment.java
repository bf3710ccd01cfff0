/*
 * Shows the screen that offers a guest ways to upgrade, either by binding a third-party account or
 * by creating a full account. onCreateView collects the tp_name of every platform already bound to
 * the user. setupPlatformButtons then wires each button to a bind request, or to the guest-upgrade
 * form on OriginalLoginActivity. Buttons start with fixed visibility and later checks only hide
 * them: Google Play is hidden when its platform is missing or unsupported, and an already-bound
 * platform hides its button. With no enabled platforms the button row and divider disappear, and
 * when every button ends hidden a text view replaces the upgrade button.
 */
package app.login.stage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetix.engine.thirdplatform.ThirdPlatform;
import com.garnetix.ui.origin.OriginalLoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.SdkCore;
import app.auth.ResourceUtil;

public class ChooseUpgradeFragment extends BaseLoginStage {

	public Context context;

	public ImageView closeButton;
	public ImageView facebookButton; 
	public ImageView twitterButton;
	public ImageView vkButton;
	public ImageView googlePlusButton;
	public ImageView googlePlayButton;
	public ImageView garnetixButton;

	public TextView upgradeTextView;
	public TextView upgradeButton;

	/**
	 * Names of platforms already bound to the user; filled in onCreateView before
	 * setupPlatformButtons reads it.
	 */
	public ArrayList<String> enabledPlatforms;

	@Override
	public void onBackPressed() {
		finishStage(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = SdkCore.getInstance().getContext();
		View view = inflater.inflate(ResourceUtil.getLayoutId(context,
				"garnetix_fragment_choose_upgrade"), null);

		enabledPlatforms = new ArrayList<String>();

		// A null array leaves the list empty, so no button gets hidden for being bound.
		JSONArray tpArray = SdkCore.getInstance().getBoundPlatforms();

		if (tpArray != null) {
			for (int i = 0; i < tpArray.length(); i++) {
				JSONObject jsonTpObj = tpArray.optJSONObject(i);
				// optString returns an empty string when tp_name is absent, and that entry then
				// matches none of the names checked below.
				String name = jsonTpObj.optString("tp_name");
				enabledPlatforms.add(name);
			}
		}

		closeButton = (ImageView) view.findViewById(ResourceUtil.getViewId(
				context, "choose_upgrade_stage_close_btn"));
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});

		// Must run after enabledPlatforms is filled, because the hiding loop reads it.
		setupPlatformButtons(view);

		return view;
	}

	public final void setupPlatformButtons(View view) {
		
		// Null when the manager has no platform by that name, which hides the Google Play button
		// further down.
		ThirdPlatform googlePlayTp = SdkCore.getInstance().getThirdPlatformManager()
				.getThirdPlatformByName("GoogleGame");
		
		// Platforms enabled in the SDK, as opposed to enabledPlatforms, which holds those the user
		// has already bound.
		List<String> supportedPlatforms = SdkCore.getInstance().getThirdPlatformManager()
				.getEnabledThirdPlatformNames();
		
		LinearLayout buttonLayout = (LinearLayout) view
				.findViewById(ResourceUtil.getViewId(context,
						"login_tplogin_layout"));

		facebookButton = (ImageView) view
				.findViewById(ResourceUtil.getViewId(context,
						"garnetix_bind_facebook"));
		twitterButton = (ImageView) view
				.findViewById(ResourceUtil.getViewId(context,
						"garnetix_bind_twitter"));

		googlePlayButton = (ImageView) view.findViewById(ResourceUtil
				.getViewId(context, "garnetix_bind_googlegame"));

		googlePlusButton = (ImageView) view.findViewById(ResourceUtil
				.getViewId(context, "garnetix_bind_googleplus"));
		
		garnetixButton = (ImageView) view.findViewById(ResourceUtil
				.getViewId(context, "garnetix_bind_garnetix"));

		vkButton = (ImageView) view.findViewById(ResourceUtil.getViewId(
				context, "garnetix_bind_vk"));
		
		// Google Play, Facebook and the account button start visible, while Twitter, Google+ and
		// VK start hidden; every later step only hides more.
		googlePlayButton.setVisibility(View.VISIBLE);

		upgradeTextView = (TextView) view.findViewById(ResourceUtil.getViewId(
				context, "garnetix_choose_upgrade_text"));
		upgradeTextView.setVisibility(View.GONE);

		upgradeButton = (TextView) view.findViewById(ResourceUtil.getViewId(
				context, "garnetix_choose_upgrade"));
		upgradeButton.setVisibility(View.VISIBLE);

		// Each bind button passes its platform name under tpName to the hosting activity, which
		// must be an OriginalLoginActivity for the cast to hold.
		googlePlayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("tpName", "GoogleGame");
			((OriginalLoginActivity) getActivity()).bindThirdPlatform(bundle);
			}

		});

		facebookButton.setVisibility(View.VISIBLE);
		facebookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("tpName", "Facebook");
			((OriginalLoginActivity) getActivity()).bindThirdPlatform(bundle);

			}
		});

		// Hidden from the start but still wired, so showing it needs only a visibility change.
		twitterButton.setVisibility(View.GONE);
		
		twitterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				
				bundle.putString("tpName", "Twitter");
				
			((OriginalLoginActivity) getActivity()).bindThirdPlatform(bundle);

			}
		});

		googlePlusButton.setVisibility(View.GONE);

		vkButton.setVisibility(View.GONE);
		vkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("tpName", "VK");
				
			((OriginalLoginActivity) getActivity()).bindThirdPlatform(bundle);

			}
		});
		
		// Opens the guest-upgrade form instead of binding a platform.
		garnetixButton.setVisibility(View.VISIBLE);
		
		garnetixButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((OriginalLoginActivity)getActivity()).showGuestUpgrade();
			}
		});

		if ((googlePlayTp == null) || !googlePlayTp.isSupportGoogle()) {
			googlePlayButton.setVisibility(View.GONE);
		}

		// With no enabled platforms, the row and divider are hidden and the bound-platform checks
		// are skipped entirely.
		if (supportedPlatforms.size() == 0) {

			buttonLayout.setVisibility(View.GONE);

			view.findViewById(
					ResourceUtil.getViewId(context, "login_tplogin_divider"))
					.setVisibility(View.GONE);
		} else if (enabledPlatforms.size() > 0) {

			// Facebook and Twitter share one rule: binding either hides both buttons. Example: a
			// user bound to Facebook and VK sees only Google Play (if supported) and the account
			// button.
			for (String p : enabledPlatforms) {

				if (p.equalsIgnoreCase("VK")) {
					vkButton.setVisibility(View.GONE);
				} else if (p.equalsIgnoreCase("Facebook")
						|| p.equalsIgnoreCase("Twitter")) {
					facebookButton.setVisibility(View.GONE);
					twitterButton.setVisibility(View.GONE);
					
				} else if (p.equalsIgnoreCase("GoogleGame")) {
					googlePlayButton.setVisibility(View.GONE);
					
				} else if(p.equalsIgnoreCase("Garnetix")){
					garnetixButton.setVisibility(View.GONE);
				}

			}
			// Google+ is never made visible here, so in practice this tests the other five. The
			// check runs only when at least one platform is bound.
			if (vkButton.getVisibility() == View.GONE
					&& facebookButton.getVisibility() == View.GONE
					&& twitterButton.getVisibility() == View.GONE
					&& googlePlayButton.getVisibility() == View.GONE
					&& garnetixButton.getVisibility() == View.GONE
					&& googlePlusButton.getVisibility() == View.GONE) {

				upgradeTextView.setVisibility(View.VISIBLE);
				upgradeButton.setVisibility(View.GONE);
			}
		}

	}

}
