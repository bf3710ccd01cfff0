/*
 * Shows a maintenance notice whose layout and views are looked up by resource name through
 * ResourceUtil, with the starting text and screen orientation taken from intent extras. Tapping
 * the action button runs a pingback request on a background thread. The response either updates
 * the notice text, when maintenance is still on, or finishes the activity. Pressing back instead
 * turns the screen into an exit prompt whose button exits the application. Text changes from
 * worker threads reach the view through updateContentText, which posts to the main looper.
 */
package com.garnetix.ui;

import app.auth.ResourceUtil;
import app.net.PingbackRequest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetix.engine.GarnetixApplication;
import com.garnetix.network.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMaintenanceActivity extends Activity
{
   /**
    * Intent extra key under which callers pass the initial notice text that applyIntentContent
    * shows.
    */
   public static String maintainContentKey = "System_Maintain_Content_Key";
   
   /**
    * Lets a tap return early while a pingback thread is running; the UI thread sets it and the
    * worker thread clears it.
    */
   public boolean loading = false;
   public TextView contentText;
   public Button actionButton;
   public ImageView settingImage;
   public TextView titleText;
   public Context context;
   
   
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      context = this;
      ((GarnetixApplication)getApplication()).getInstance().addActivity(this);
      applyOrientation();
      // The layout must be set before bindViews and applyIntentContent look up views in it.
      setContentView(ResourceUtil.getLayoutId(this,"garnetix_system_maintenance"));
      bindViews();
      applyIntentContent();
   }
   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      // Back is not passed to super; it switches the screen to the exit prompt, and false is
      // returned for it.
      boolean handle = false;
      if(keyCode == KeyEvent.KEYCODE_BACK)
      {
         setupExitView();
      }
      else
      {
         handle = super.onKeyDown(keyCode, event);
      }
      return handle;
   }
   public final void bindViews()
   {
      int contentTextViewId = ResourceUtil.getViewId(this, "mainenance_textview");
      int submitButtonId = ResourceUtil.getViewId(this, "mainenance_btn");
      int imageViewId = ResourceUtil.getViewId(this, "mainenance_setting_image");
      int titleTextId = ResourceUtil.getViewId(this,"mainenance_tittle");

      contentText = (TextView)findViewById(contentTextViewId);
      actionButton = (Button)findViewById(submitButtonId);
      settingImage= (ImageView)findViewById(imageViewId);
      titleText = (TextView) findViewById(titleTextId);

      // Each accepted tap sets loading, then a new thread shows the loading string, registers the
      // response callback and sends the pingback; loading is cleared once sendPingback returns on
      // that thread.
      actionButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            if(loading)
            {
               return;
            }
            
            loading = true;
            new Thread()
            {
               @Override
               public void run()
               {
                  // This runs off the main thread, so the text goes through updateContentText
                  // rather than a direct setText.
                  updateContentText(getResources().getString(ResourceUtil.getStringId(getContext(SystemMaintenanceActivity.this),"garnetix_network_loading_loading")));
                  PingbackRequest pingbackRequest = new PingbackRequest(SystemMaintenanceActivity.this,null,1);
                  pingbackRequest.request.setResponse(new Response()
                  {
                     @Override
                     public void onResponse(Response.Result result)
                     {
                        JSONObject jsonObject = result.getData();
                        // A response without data closes the notice, as does a malformed
                        // maintenance object in handleMaintenanceResponse.
                        if(jsonObject != null)
                        {
                           handleMaintenanceResponse(jsonObject);
                        }
                        else
                        {
                           SystemMaintenanceActivity.this.finish();
                        }
                     }
                  });
                  pingbackRequest.sendPingback();
                  loading = false;
              
               }
            }.start();
         }
      });
      
   }
   
   /**
    * Static accessors that let code in the anonymous inner classes reach this activity's fields
    * and methods through an explicit instance.
    */
   public static Context getContext(SystemMaintenanceActivity maintenanceActivity) {
	return maintenanceActivity.context;
}

public static TextView getContentText(SystemMaintenanceActivity maintenanceActivity) {
	return maintenanceActivity.contentText;
}

public final void applyIntentContent()
   {
      Intent activityIntent = getIntent();
      String content = activityIntent.getStringExtra(maintainContentKey);
      contentText.setText(content);
   }
   
   /**
    * Reuses the same views for the exit prompt: hides the settings image, loads the title and body
    * from string resources and replaces the action button's listener, so after this the button
    * exits the application instead of sending a pingback.
    */
   public final void setupExitView()
   {
      settingImage.setVisibility(View.GONE);
      int titleId = ResourceUtil.getStringId(context,"garnetix_exit_game");
      int contentId = ResourceUtil.getStringId(context, "garnetix_exit_game_content");
      titleText.setText(titleId);
      contentText.setText(contentId);
      actionButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            GarnetixApplication garnetixApplication = (GarnetixApplication)SystemMaintenanceActivity.this.getApplication();
            garnetixApplication.getInstance().exit();
         }
      });
      
   }
   
   /**
    * Expects {"maintain": {"vacation": int, "text": string}}. vacation 1 shows the text and keeps
    * the notice open, and any other value finishes the activity. For example,
    * {"maintain":{"vacation":1,"text":"Back soon"}} keeps the screen showing "Back soon". A
    * missing key or a wrong type makes getJSONObject, getInt or getString throw JSONException,
    * which also finishes the activity.
    */
   public final void handleMaintenanceResponse(JSONObject response)
   {
      try
      {
         JSONObject maintence = response.getJSONObject("maintain");
         if(maintence != null)
         {
            int vacation = maintence.getInt("vacation");
            String text = maintence.getString("text");
            if(vacation == 1)
            {
               updateContentText(text);
            }
            else
            {
               finish();
            }
         }
      }
      catch (JSONException ex)
      {
         finish();
      }
   }
   
   
   public static void updateContentText(SystemMaintenanceActivity maintenanceActivity, String text) {
	maintenanceActivity.updateContentText(text);
}

public static void handleMaintenanceResponse(SystemMaintenanceActivity maintenanceActivity, JSONObject response) {
      maintenanceActivity.handleMaintenanceResponse(response);
   }
   
   /**
    * Can be called from any thread: a Handler on the main looper posts the setText, so the view
    * changes on the UI thread after the work already queued there.
    */
   public final void updateContentText(final String text)
   {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
         @Override
         public void run() {
            getContentText(SystemMaintenanceActivity.this).setText(text);
         }
      });
   }
   
   /**
    * Maps the "screen_orientation" extra, compared against Configuration orientation constants, to
    * a requested ActivityInfo orientation. A missing extra defaults to undefined, and that or any
    * other value leaves the requested orientation as it is. The request is set only when it
    * differs from the current one.
    */
   public final void applyOrientation()
   {
      int orientation = getIntent().getIntExtra("screen_orientation",Configuration.ORIENTATION_UNDEFINED);
      
      if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
         if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
         }
      }
      else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
         
         if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
         }
      }
   }
}
