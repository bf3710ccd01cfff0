/* Stand-in for cocos2d-x's Cocos2dxGLSurfaceView: a plain View whose queueEvent runs events, in
   order, on one shared "GLThread" (a single-thread executor standing in for the GL thread);
   getInstance() is the view made last, and a size change calls the activity's onSizeChanged_R
   hook (stubs/, not the real library). */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxGLSurfaceView extends View {

    private static final ExecutorService glThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "GLThread");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static volatile Cocos2dxGLSurfaceView instance;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        instance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return instance;
    }

    public void queueEvent(Runnable event) {
        glThread.execute(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (getContext() instanceof Cocos2dxActivity) {
            ((Cocos2dxActivity) getContext()).onSizeChanged_R();
        }
    }
}
