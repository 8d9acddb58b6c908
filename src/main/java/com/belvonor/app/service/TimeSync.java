/*
 * Estimates the server's current time from one saved sync point. saveSyncTime stores, as JSON in a
 * preference, the local and server clocks taken at the same moment. getServerTime adds the local
 * time elapsed since then to the saved server time. Countdown splits a millisecond span into
 * zero-padded parts, and countdownTo builds one against that estimated server time.
 */
package com.belvonor.app.service;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.util.PreferenceUtils;

public class TimeSync {

    private static TimeSync instance;

    public static TimeSync getInstance() {
        if (null == instance) {
            instance = new TimeSync();
        }
        return instance;
    }

    public void saveSyncTime(long localTimeMillis, long serverTimeMillis) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("localTime", String.valueOf(localTimeMillis));
            jsonObject.put("serverTime", String.valueOf(serverTimeMillis));
            PreferenceUtils.putString("time_sync", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: a saved localTime of 1000 and serverTime of 5000, with the clock now at 3000, gives
     * 5000 + 2000 = 7000. With nothing saved, "{}" makes both fields 0, so the result is just the
     * local clock.
     */
    public long getServerTime() {
        long serverTime = 0;
        try {
            String jsonString = PreferenceUtils.getString("time_sync", "{}");
            JSONObject jsonObject = new JSONObject(jsonString);
            long localTime = jsonObject.optLong("localTime");
            long syncTime = jsonObject.optLong("serverTime");
            long deltaTime = System.currentTimeMillis() - localTime;
            serverTime = syncTime + deltaTime;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return serverTime;
    }

    public static class Countdown {

        private long millis;

        /**
         * Days are not capped, so spans of 100 days or more give three digits or more. Hours,
         * minutes and seconds take only the remainder below the next unit: for example, 90061000
         * ms gives "01", "01", "01", "01".
         */
        public String getDays() {
            long days = millis / (1000 * 60 * 60 * 24);
            return days < 10 ? "0" + days : "" + days;
        }

        public String getHours() {
            long hours = millis % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
            return hours < 10 ? "0" + hours : "" + hours;
        }

        public String getMinutes() {
            long minutes = millis % (1000 * 60 * 60) / (1000 * 60);
            return minutes < 10 ? "0" + minutes : "" + minutes;
        }

        public String getSeconds() {
            long seconds = millis % (1000 * 60) / 1000;
            return seconds < 10 ? "0" + seconds : "" + seconds;
        }

        public long getMillis() {
            return millis;
        }

        public void setMillis(long millis) {
            this.millis = millis;
        }
    }

    public static Countdown countdownTo(long targetTime) {
        Countdown countdown = new Countdown();
        long currentTime = getInstance().getServerTime();
        // Targets already reached or past give a zero countdown, so every part reads "00".
        if (targetTime > currentTime) {
            countdown.setMillis(targetTime - currentTime);
        } else {
            countdown.setMillis(0);
        }
        return countdown;
    }
}
