package com.garnetix.event;

import com.garnetix.utils.NotProguard;

/**
 * 事件
 *
 */

public interface Event extends NotProguard {
}
