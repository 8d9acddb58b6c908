/*
 * Plain holder for a countdown split into days, hours, minutes and seconds, plus the total in
 * seconds. Every field starts at 0, and CountdownCalculator fills either days alone or the hour,
 * minute and second fields.
 */
package com.belvonor.app.tool;

public class TimeSpan {

    private int days = 0;
    private int hours = 0;
    private int minutes = 0;
    private int seconds = 0;
    /**
     * Holds the full count even when only days is set, e.g. 90000 seconds gives days 1 and
     * totalSeconds 90000.
     */
    private int totalSeconds = 0;

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getTotalSeconds() {
        return totalSeconds;
    }

    public void setTotalSeconds(int totalSeconds) {
        this.totalSeconds = totalSeconds;
    }

}
