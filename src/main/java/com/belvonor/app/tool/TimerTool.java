/*
 * Turns an end timestamp into a countdown split into days, or into hours, minutes and seconds.
 */
package com.belvonor.app.tool;

import com.belvonor.app.service.TimeTool;

/**
 * 秒杀计时
 */
public class TimerTool {

    public static ModelTime calculate(long terminalTime) {
        ModelTime time = new ModelTime();
        // Both times are cut to whole seconds before they are subtracted, so sub-second parts are
        // dropped.
        int remainTime = (int) (terminalTime / 1000 - TimeTool.getInstance().getCurrentTime() / 1000);
        // A past or current end time leaves the fresh ModelTime untouched.
        if (remainTime > 0) {
            time.setRemainTime(remainTime);
            // Above one day only the day count is set. For example, 90061 gives 1 day, while 3725
            // gives hour 1, minute 2, second 5. Exactly 86400 falls to the else branch and gives
            // hour 24.
            if (remainTime > 60 * 60 * 24) {
                time.setDay(remainTime / (60 * 60 * 24));
            } else {
                time.setHour(remainTime / (60 * 60));
                time.setMinute((remainTime - time.getHour() * 60 * 60) / 60);
                time.setSecond(remainTime - time.getHour() * 60 * 60 - time.getMinute() * 60);
            }
        }
        return time;
    }
}
