package com.belvonor.yitian.gogo.about;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belvonor.app.stack.ServerSetting;
import com.belvonor.yitian.gogo.R;
import com.belvonor.yitian.gogo.base.ParentActivity;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offers the newer version that EntranceActivity found. It reads the same version file, an array
 * whose first entry holds verCode, verName and apkname (the package, next to the version file, or a
 * full address), shows the version and opens the download address. Either button closes this
 * screen, and EntranceActivity carries on when it comes back.
 */
public class UpdateActivity extends ParentActivity {

    static final String VERSION_URL = "http://update.shop.example/android/version_consumer.js";

    TextView versionText, messageText;
    Button laterButton, downloadButton;

    /**
     * Empty until onPostExecute finds an apkname. download() can only run after that, because the
     * button is enabled only then.
     */
    String downloadUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gogo_update);
        versionText = (TextView) findViewById(R.id.update_version);
        messageText = (TextView) findViewById(R.id.update_message);
        laterButton = (Button) findViewById(R.id.update_later);
        downloadButton = (Button) findViewById(R.id.update_download);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        // netUtil comes from ParentActivity.onCreate, which super.onCreate has already run.
        new GetVersion().execute();
    }

    private void download() {
        try {
            // ServerSetting.rewrite is applied at click time, not when the address is built.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ServerSetting.rewrite(downloadUrl))));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "没有可以打开下载地址的应用", Toast.LENGTH_SHORT).show();
        }
        // finish runs whether or not an app opened the address, so a failure also closes the
        // screen after the toast.
        finish();
    }

    class GetVersion extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            messageText.setText("正在获取新版本信息...");
            // Disabled before the request, so a click cannot reach download() with an empty
            // address.
            downloadButton.setEnabled(false);
        }

        @Override
        protected String doInBackground(Void... params) {
            // The blocking post runs off the main thread, with an empty form.
            return netUtil.post(VERSION_URL, new ArrayList<NameValuePair>());
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // An empty array or text that is not a JSON array throws JSONException and takes
                // the failure message below.
                JSONObject version = new JSONArray(result).getJSONObject(0);
                String verName = version.optString("verName", "");
                // A missing or empty verName shows the heading without a version.
                versionText.setText(verName.length() == 0 ? "发现新版本" : "发现新版本 " + verName);
                String apkName = version.optString("apkname", "");
                if (apkName.length() == 0) {
                    messageText.setText("暂时无法获取下载地址，请稍后再试");
                } else {
                    // A relative name keeps everything up to and including the last '/'. For a
                    // version file at …/android/version_consumer.js, apkname "app.apk" becomes
                    // …/android/app.apk.
                    downloadUrl = apkName.startsWith("http://") || apkName.startsWith("https://") ? apkName
                            : VERSION_URL.substring(0, VERSION_URL.lastIndexOf('/') + 1) + apkName;
                    messageText.setText("新版本已发布，是否立即下载更新？");
                    downloadButton.setEnabled(true);
                }
            } catch (JSONException e) {
                messageText.setText("获取新版本信息失败，请稍后再试");
            }
        }
    }
}
