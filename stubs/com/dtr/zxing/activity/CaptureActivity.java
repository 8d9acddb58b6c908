// Stand-in for the dtr zxing demo's scanner screen com.dtr.zxing.activity.CaptureActivity. There is
// no camera here, so the scanned text is taken from the intent extra "scanText" or, failing that,
// the system property "zxing.scan.text"; with neither the scan is cancelled. The text is returned
// as callers read it: with the extra tag "getRecommendCode" as result code 19 and extra
// "recommendCode", otherwise as RESULT_OK and extra "result".
package com.dtr.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class CaptureActivity extends Activity {

    public static final String EXTRA_SCAN_TEXT = "scanText";
    public static final String PROPERTY_SCAN_TEXT = "zxing.scan.text";

    private static final int RESULT_RECOMMEND_CODE = 19;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(EXTRA_SCAN_TEXT);
        if (TextUtils.isEmpty(text)) {
            text = System.getProperty(PROPERTY_SCAN_TEXT);
        }
        if (TextUtils.isEmpty(text)) {
            setResult(RESULT_CANCELED);
        } else if ("getRecommendCode".equals(getIntent().getStringExtra("tag"))) {
            setResult(RESULT_RECOMMEND_CODE, new Intent().putExtra("recommendCode", text));
        } else {
            setResult(RESULT_OK, new Intent().putExtra("result", text));
        }
        finish();
    }
}
