/* Stand-in for cocos2d-x's Cocos2dxActivity: a platform Activity that shows a stand-in
   Cocos2dxGLSurfaceView as its content and has the onSizeChanged_R hook, called when that view
   changes size; the other lifecycle methods are the platform Activity's (stubs/, not the real
   library). */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new Cocos2dxGLSurfaceView(this));
    }

    protected void onSizeChanged_R() {
    }
}
