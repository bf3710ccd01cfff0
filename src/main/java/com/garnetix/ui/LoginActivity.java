/*
 * Abstract base for activities that must be bound to the SdkCore activity helper while alive and
 * registered with the GarnetixApplication. onCreate binds the activity, initialising the SDK from
 * XML configuration and binding again if the first bind throws. It then caches the fragment
 * manager and the platform, and onDestroy unbinds. Start, stop and activity results are forwarded
 * to the platform only when one existed at creation, and down-touches outside the window are
 * consumed.
 */
package com.garnetix.ui;

import app.core.SdkCore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.garnetix.engine.GarnetixApplication;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.GarnetixRunConfig;

public abstract class LoginActivity extends FragmentActivity
{

	public GarnetixPlatform platform;

	public FragmentManager fragmentManager;

	/**
	 * A touch counts as outside when it lies more than the window touch slop beyond the decor
	 * view's edges; with slop 16 and width 1080, x = -20 or x = 1097 is outside, while x = 1090 is
	 * not.
	 */
	public final boolean isOutsideTouch(Activity context, MotionEvent event)
	{
		int x = (int) event.getX();
		int y = (int) event.getY();
		int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();

		View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (platform != null)
		{
			platform.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			SdkCore.getInstance().getActivityHelper().bind(this);
		}
		catch(Exception e)
		{
			// SDK 未初始化时，从 XML 配置初始化后重试
			SdkCore.init(GarnetixRunConfig.initFromXML(this));
			SdkCore.getInstance().getActivityHelper().bind(this);
		}
		fragmentManager = getSupportFragmentManager();
		// platform stays null when the application holds no platform instance, which is why every
		// platform call in this class is null-checked.
		if(((GarnetixApplication)getApplication()).getGarnetixPlatformInstance() != null)
		{
			platform = GarnetixPlatform.getInstance();
		}
		((GarnetixApplication)getApplication()).getInstance().addActivity(this);
	}

	@Override
	public void onDestroy()
	{
		 SdkCore.getInstance().getActivityHelper().unbind();
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStart()
	{
		if (platform != null)
		{
			platform.onActivityStart();
		}
		super.onStart();
	}

	@Override
	public void onStop()
	{
		if (platform != null)
		{
			platform.onActivityStop();
		}
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		// Returning true for an outside down-event keeps it from reaching the default touch
		// handling.
		boolean handle = action == MotionEvent.ACTION_DOWN && isOutsideTouch(this, event);
		if(handle)
		{
			return true;
		}
		else
		{
			return super.onTouchEvent(event);
		}
	}

}
