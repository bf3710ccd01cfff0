/*
 * Builds a floating toolbar view from the garnetix_toolbar layout, with window layout params for a
 * non-focusable overlay. Touch moves make the view follow the finger, and releasing it animates
 * the view toward the left or right side. The touch handler and the animation both change
 * mParams.x and push it through updateViewLayout. show, hide and release only log an error and
 * neither add nor remove the view.
 */
package com.garnetix.engine.manager.impl;

import app.core.SdkCore;
import app.auth.Logger;
import app.auth.ResourceUtil;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.garnetix.manager.ToolBarManager;

public final class ToolBarManagerImpl implements ToolBarManager
{
    /**
     * Display size read once in the constructor; it turns raw screen coordinates into offsets from
     * the screen centre.
     */
    private int screenWidth;
    private int screenHeight;
    private boolean mShow;
    /**
     * While true, both dragging and the release snap are ignored.
     */
    private boolean listShow;
    private View mToolBar;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    
    public ToolBarManagerImpl(Context context)
    {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        screenHeight = mWindowManager.getDefaultDisplay().getHeight();
        // The layout id is looked up with the SDK context, while the view is inflated with the
        // constructor's context.
        mToolBar = View.inflate(context, ResourceUtil.getLayoutId(SdkCore.getInstance().getContext(), "garnetix_toolbar"), null);
        mParams = new WindowManager.LayoutParams();
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable, so the bar does not take key focus from the game.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        mParams.format = PixelFormat.RGBA_8888;
        
        mToolBar.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
            float startx;
            float starty;
            
            // Raw coordinates are absolute on the screen, not relative to the toolbar view.
            startx = event.getRawX();
            starty = event.getRawY();
            
            switch (event.getAction())
            {
            case MotionEvent.ACTION_DOWN:
                
                break;
                
            case MotionEvent.ACTION_UP:
                if (!listShow)
                {
                    // The sign of x picks the side: on a 1080-wide screen, x = -200 gives a target
                    // of -540 and x = 200 gives 540, which are half a width from the centre.
                    int middleX = (mParams.x < 0 ? -screenWidth
                        : screenWidth) / 2;
                    
                    end(v, middleX);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!listShow)
                {
                    // Finger position becomes an offset from the centre: on a 1080x1920 screen, a
                    // touch at (900, 300) gives x = 360 and y = -660.
                    mParams.x = (int)(startx - screenWidth / 2.0F);
                    mParams.y = (int)(starty - screenHeight / 2.0F);
                    mWindowManager.updateViewLayout(mToolBar, mParams);
                }
                break;
            default:
                break;
            }
            
            // Returning false leaves every event unconsumed, so the view's own touch handling and
            // its click listener still run.
            return false;
            }
        });
        
        mToolBar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
    }
    
    @Override
    public void hide()
    {
        Logger.error("Do Not Support ToolBar.");
    }
    
    @Override
    public void release()
    {
        Logger.error("Do Not Support ToolBar.");
    }
    
    @Override
    public void show()
    {
        Logger.error("Do Not Support ToolBar.");
    }
    
    
    // 松手后工具栏逐步水平移向屏幕左侧或右侧边缘
    private void end(final View view, final int i)
    {
        mToolBar.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Stops once within 5 px of the target; otherwise each step closes a fifth of the
                // remaining gap.
                if (Math.abs(mParams.x - i) <= 5.0F)
                    return;
                
                // From x = 0 toward 540, the first step makes x 108, and the next makes it 194
                // because the compound assignment truncates the float to int.
                mParams.x -= (mParams.x - i) / 5.0F;
                mWindowManager.updateViewLayout(mToolBar, mParams);
                // Reposts this same Runnable, so the view moves one step per message until the 5
                // px check ends the loop.
                view.post(this);
            }
        });
    }
}
