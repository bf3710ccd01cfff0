/*
 * Contract for a button component: create its view, expose it, and set its click listener, text
 * and icon drawable.
 */
package com.garnetix.interfac;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface CreatBtnIn {

	public abstract View getView();

	public abstract void setOnClickListener(View.OnClickListener listener);

	public abstract void setText(CharSequence str);

	public abstract void setImageIcon(Drawable drawable);

	public abstract void creatView();
}
