// Stand-in for Tencent Bugly com.tencent.bugly.beta.Beta (upgrade check). There is no upgrade
// server, so every check finds no new version: the call is recorded, and a manual, non-silent check
// tells the user the app is up to date, as Bugly does.
package com.tencent.bugly.beta;

import android.widget.Toast;

import com.tencent.bugly.Bugly;

import java.util.ArrayList;
import java.util.List;

public class Beta {

    public static String strToastYourAreTheLatestVersion = "你已经是最新版了";

    private static final List<boolean[]> checks = new ArrayList<>();

    public static synchronized void checkUpgrade(boolean isManual, boolean isSilence) {
        checks.add(new boolean[]{isManual, isSilence});
        if (isManual && !isSilence && Bugly.applicationContext != null) {
            Toast.makeText(Bugly.applicationContext, strToastYourAreTheLatestVersion, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The checks asked for so far, oldest first, each as {isManual, isSilence}.
     */
    public static synchronized List<boolean[]> getChecks() {
        return new ArrayList<>(checks);
    }
}
