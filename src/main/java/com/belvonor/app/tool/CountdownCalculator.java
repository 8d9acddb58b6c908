/*
 * Turns a future timestamp in milliseconds into a TimeSpan counted down from TimeSync's server
 * time instead of the device clock.
 */
package com.belvonor.app.tool;

import com.belvonor.app.service.TimeSync;

public class CountdownCalculator {

    /**
     * 计算两个时间之间的差值（以秒为单位）
     *
     * @param timeStamp
     * @return
     */
    public static TimeSpan toCountdown(long timeStamp) {

        TimeSpan timeSpan = new TimeSpan();
        // Both times are cut to whole seconds before subtracting; a timestamp that is now or past
        // leaves every field at 0.
        int totalSeconds = (int) (timeStamp / 1000 - TimeSync.getInstance().getServerTime() / 1000);
        if (totalSeconds > 0) {
            timeSpan.setTotalSeconds(totalSeconds);
            // Above one day only days is set; e.g. 3725 seconds gives 1 h 2 min 5 s, and exactly
            // 86400 seconds gives 24 h.
            if (totalSeconds > 24 * 3600) {
                //一天以上
                timeSpan.setDays(totalSeconds / (24 * 3600));
            } else {
                //一天以内
                timeSpan.setHours(totalSeconds / 3600);
                timeSpan.setMinutes((totalSeconds - timeSpan.getHours() * 3600) / 60);
                timeSpan.setSeconds(totalSeconds - timeSpan.getHours() * 3600 - timeSpan.getMinutes() * 60);
            }
        }
        return timeSpan;
    }

}
