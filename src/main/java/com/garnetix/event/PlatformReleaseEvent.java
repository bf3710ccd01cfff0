package com.garnetix.event;

/**
 * 平台退出调用。
 *
 */

public final class PlatformReleaseEvent implements Event {

}
