/*
 * Game activity that loads the native library when the class is loaded, then at creation sets up
 * the game API with a service and a print-only listener, pauses one second and initializes custom
 * functions.
 */
package com.cyverex.android.tank;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.cyverex.adapter.cocos2dx.RCocos2dxActivity;
import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.util.ActionListener;

import org.json.JSONObject;

public class Tank extends RCocos2dxActivity 
{
	static {
        System.loadLibrary("cocos2dlua");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
	   
	    try {
		    GameAPI.setup(this, new AndroidmovgaService(), new ActionListener() {
		    	public void callback(int actionId, JSONObject data) {
		    		System.out.println("listener data : "+data);
		    	}
		    });
		    SystemClock.sleep(1000);
		    GameAPI.initCustomFunctions(savedInstanceState, this);
    	}catch (Error e) {
    		if (null != e.getMessage()) {
    			Log.d("111", e.getMessage());
    		}
	    }
	 }
}
