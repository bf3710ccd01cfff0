/*
 * Gives the current time as a short text stamp for log lines.
 */
package app.util;

import java.text.SimpleDateFormat;

/**
 * @desc 格式化时间，主要用于log输出
 */
public class TimeFormat {
	public static String currentTime(){
        long currentTime = System.currentTimeMillis();
        // A new formatter per call means no instance is shared between threads; the output has
        // month, day and 24-hour time but no year.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
        return formatter.format(currentTime);
	}

}
