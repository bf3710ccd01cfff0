/*
 * Cocos2d-x activity that passes each Android lifecycle callback, activity result, saved state and
 * back-key release on to the static GameAPI, after the superclass has run its own handling.
 * Activity results and saved state go first to the optional rActivityDelegate and then to GameAPI.
 * Resume also schedules one delayed response with code 9003, and a size change sends code 9996.
 */
package com.cyverex.adapter.cocos2dx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.util.RActivityDelegate;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class RCocos2dxActivity extends Cocos2dxActivity {

    public RActivityDelegate rActivityDelegate;
    public Handler handler;
    /**
     * True while a delayed 9003 response is pending, so repeated resumes queue no more than one.
     */
    private boolean resumeResponsePending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameAPI.onGamePause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GameAPI.onGameRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
        GameAPI.onGameStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        GameAPI.onGameStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GameAPI.onGameNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameAPI.onGameResume();
        // The Handler is bound to the calling thread, which is the main thread for lifecycle
        // callbacks, so the Runnable reads and writes resumeResponsePending on that same thread.
        final Handler handler=new Handler();
        // Example: resumes at 0 s and 1 s post only once. The response fires at 3 s and clears the
        // flag, so a resume after that posts again.
        if(!resumeResponsePending)
        {
            resumeResponsePending=true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GameAPI.outputResponse(9003, null, null);
                    resumeResponsePending=false;
                }
            },3000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The delegate is optional. When it is set, it sees the result before GameAPI does.
        if (rActivityDelegate != null){
            rActivityDelegate.onActivityResult(requestCode, resultCode, data);
        }
        GameAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (rActivityDelegate != null){
            rActivityDelegate.onSaveInstanceState(outState);
        }
        GameAPI.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode){
            // Returning true consumes the back key, so super.onKeyUp and its default back handling
            // are skipped and the game gets call 14 instead.
            case KeyEvent.KEYCODE_BACK:
                GameAPI.apiCall(14, "", null);
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }

    }

    @Override
    protected void onSizeChanged_R() {
        super.onSizeChanged_R();
        GameAPI.outputResponse(9996, null, null);
    }

    /**
     * These market hooks take a JSON message and do nothing in this class. Because they are public
     * and non-final, a subclass can override them.
     */
    public void onMarketForRegist(JSONObject message){

    }

    public void onMarketForLaunch(JSONObject message){

    }

    public void onMarketForCreateRole(JSONObject message){

    }

    public void onMarketForLogin(JSONObject message){

    }

    public void onMarketForPayment(JSONObject message){

    }

    public void onMarketForPaymentSuccess(JSONObject message){

    }

    public void onMarketSDKInit(JSONObject message){

    }

    public void onMarketSetAccount(JSONObject message){

    }

    public void onMarketForBind(JSONObject message){

    }
}
