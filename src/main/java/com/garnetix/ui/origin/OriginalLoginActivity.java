package com.garnetix.ui.origin;

import app.core.SdkCore;
import app.login.stage.BaseLoginStage;
import app.login.stage.BindEmailFragment;
import app.login.stage.BindEmailSingleFragment;
import app.login.stage.BindEmailSuccessFragment;
import app.login.stage.ChooseLoginFragment;
import app.login.stage.ChooseUpgradeFragment;
import app.login.stage.GuestUpgradeFragment;
import app.login.stage.LoginFragment;
import app.login.stage.PrivacyPolicyFragment;
import app.login.stage.RegisterFragment;
import app.login.stage.RegisterSuccessStage;
import app.login.stage.RestorePasswordStage;
import app.login.stage.RestorePasswordSuccessStage;
import app.login.stage.SimpleLoginFragment;
import app.login.stage.SwitchRemindingStage;
import app.login.stage.TouristLoginStage;
import app.login.stage.UpgradeRemindingFragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.ui.LoginActivity;

/**
 * Hosts the login stages. lastStage is the stage the screen belongs to; an overlay (agreement,
 * reminding screens) is shown over it without replacing it, so the overlay's getStage() leads back.
 */
public class OriginalLoginActivity extends LoginActivity
{

	public BaseLoginStage lastStage;

	// The stage on screen, overlay or not; it gets the back key.
	private BaseLoginStage shownStage;

	private int containerId;

	private int orientation;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Stages keep their wiring in fields, so saved fragments are not restored.
		super.onCreate(null);
		orientation = getIntent().getIntExtra("screen_orientation", GarnetixRunConfig.SCREEN_ORIENTATION_AUTO);
		if (orientation == GarnetixRunConfig.SCREEN_ORIENTATION_LANDSCAPE)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else if (orientation == GarnetixRunConfig.SCREEN_ORIENTATION_PORTRAIT)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		FrameLayout container = new FrameLayout(this);
		containerId = View.generateViewId();
		container.setId(containerId);
		setContentView(container);

		String requestStage = getIntent().getStringExtra("IK_REQUEST_STAGE");
		if ("CHOOSW_LOGIN_STATE".equals(requestStage))
		{
			showChooseLoginStage();
		}
		else if ("BINDEMAIL_SINGLE_ACTIVITY".equals(requestStage))
		{
			showStage(new BindEmailSingleFragment(), false);
		}
		else if ("LOGIN_SWITCH_ACTIVITY".equals(requestStage))
		{
			// Its header reads the previous stage's name, so it needs one: the chooser.
			SimpleLoginFragment stage = new SimpleLoginFragment();
			stage.setStage(new ChooseLoginFragment());
			showStage(stage, false);
		}
		else if ("GARNETIX_REGISTER_STAGE".equals(requestStage))
		{
			showRegisterStage();
		}
		else if ("GUEST_UPGRADE_STAGE".equals(requestStage))
		{
			showStage(new ChooseUpgradeFragment(), false);
		}
		else if ("SWITCH_ACTIVITY".equals(requestStage))
		{
			showStage(new TouristLoginStage(), false);
		}
		else if ("GUEST_2GARNETIX_STAGE".equals(requestStage))
		{
			// Opened alone: close instead of return.
			GuestUpgradeFragment stage = new GuestUpgradeFragment();
			stage.setCloseMode(true);
			showStage(stage, false);
		}
		else
		{
			showAccountLogin();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		SdkCore.getInstance().getLoginManager().setForegroundActivity(this);
	}

	@Override
	public void onDestroy()
	{
		SdkCore.getInstance().getLoginManager().clearForegroundActivity();
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		if (shownStage != null)
		{
			shownStage.onBackPressed();
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * Shows stage in the container. overlay true shows it over lastStage and keeps lastStage.
	 * A null stage shows nothing. Requests call this from their own thread.
	 */
	public void showStage(final BaseLoginStage stage, final boolean overlay)
	{
		if (stage == null)
		{
			return;
		}
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (!overlay)
				{
					lastStage = stage;
				}
				shownStage = stage;
				// The support manager stand-in offers no transactions; it wraps this one.
				getFragmentManager().beginTransaction().replace(containerId, stage).commit();
			}
		});
	}

	/**
	 * The account login page; it returns to the stage it was opened from.
	 */
	public void showAccountLogin()
	{
		LoginFragment stage = new LoginFragment();
		stage.setStage(lastStage);
		stage.setOrientation(orientation);
		showStage(stage, false);
	}

	public void showChooseLoginStage()
	{
		showStage(new ChooseLoginFragment(), false);
	}

	public void showRegisterStage()
	{
		RegisterFragment stage = new RegisterFragment();
		stage.setStage(lastStage);
		showStage(stage, false);
	}

	public void showBindEmailStage()
	{
		BindEmailFragment stage = new BindEmailFragment();
		stage.setParentFragment(lastStage);
		showStage(stage, false);
	}

	public void showRestorePasswordStage()
	{
		RestorePasswordStage stage = new RestorePasswordStage();
		stage.setPreviousStage(lastStage);
		showStage(stage, false);
	}

	/**
	 * Back to the stage lastStage was opened from.
	 */
	public void backToPreviousStage()
	{
		showStage(lastStage.getStage(), false);
	}

	public void showAgreement()
	{
		showStage(new PrivacyPolicyFragment(), true);
	}

	/**
	 * Asks before logging in with the platform named by "tpName".
	 */
	public void showSwitchReminding(Bundle data)
	{
		SwitchRemindingStage stage = new SwitchRemindingStage();
		stage.setArguments(data);
		showStage(stage, true);
	}

	public void loginWithThirdPlatform(Bundle data)
	{
		String tpName = data.getString("tpName");
		SdkCore.getInstance().getThirdPlatformManager().getThirdPlatformByName(tpName).requestLogin(null);
	}

	/**
	 * Asks before binding the platform named by "tpName"; UpgradeRemindingFragment does the bind.
	 */
	public void bindThirdPlatform(Bundle data)
	{
		UpgradeRemindingFragment stage = new UpgradeRemindingFragment();
		stage.setArguments(data);
		stage.setParentStage(lastStage);
		showStage(stage, true);
	}

	public void showGuestUpgrade()
	{
		GuestUpgradeFragment stage = new GuestUpgradeFragment();
		stage.setParentFragment(lastStage);
		stage.setCloseMode(false);
		showStage(stage, false);
	}

	public void returnFromGuestUpgrade()
	{
		showStage(((GuestUpgradeFragment) lastStage).parentFragment, false);
	}

	/**
	 * The new account's credentials: "username", "password", "email".
	 */
	public void loginAfterRegister(Bundle data)
	{
		RegisterSuccessStage stage = new RegisterSuccessStage();
		stage.setArguments(data);
		showStage(stage, false);
	}

	public void showBindEmailSuccess(Bundle data)
	{
		BindEmailSuccessFragment stage = new BindEmailSuccessFragment();
		stage.setArguments(data);
		showStage(stage, false);
	}

	public void showRestorePasswordSuccess(Bundle data)
	{
		RestorePasswordSuccessStage stage = new RestorePasswordSuccessStage();
		stage.setArguments(data);
		showStage(stage, false);
	}

	public void dismissProgressDialog()
	{
		SdkCore.getInstance().dismissLoading();
	}

}
