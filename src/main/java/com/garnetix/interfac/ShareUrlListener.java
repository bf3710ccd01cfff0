/*
 * Single-method callback that receives one result string.
 */
package com.garnetix.interfac;

public interface ShareUrlListener {
	void callBack(String result);
}
