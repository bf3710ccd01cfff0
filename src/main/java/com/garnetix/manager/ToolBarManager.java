/*
 * Contract to show, hide and release a toolbar.
 */
package com.garnetix.manager;

import com.garnetix.utils.NotProguard;

public interface ToolBarManager extends NotProguard {
	void show();
	
	void hide();
	void release();
}
