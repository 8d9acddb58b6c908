/*
 * Shows one brand in a WebView, reusing the same layout as the theme screen. onCreate reads a
 * HorizontalAdapterEntity from the "brand" Intent extra before calling initView, which binds the
 * title, back icon and WebView and then calls initData. The title shows the brand name, and the
 * WebView loads the value returned by getBrandLogo with JavaScript enabled. Tapping the back icon
 * finishes the activity.
 */
package com.belvonor.app.shoppingmall.widget.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvonor.app.shoppingmall.widget.model.HorizontalAdapterEntity;
import com.belvonor.yitian.gogo.R;

public class ObvaraBrandViewActivity extends Activity implements View.OnClickListener {

    private HorizontalAdapterEntity horizontalAdapterEntity;

    private ImageView container_title_back;
    private TextView container_title_title;
    private WebView activiy_webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_activity_obvara_activity_view);
        Intent intent = getIntent();
        // If the extra is absent, the entity is null and initData throws a NullPointerException.
        horizontalAdapterEntity = (HorizontalAdapterEntity) intent.getSerializableExtra("brand");
        initView();
    }

    private void initView() {
        container_title_back = (ImageView) findViewById(R.id.container_title_back);
        container_title_back.setOnClickListener(this);
        container_title_title = (TextView) findViewById(R.id.container_title_title);
        activiy_webview = (WebView) findViewById(R.id.activiy_webview);
        initData();
    }

    private void initData() {
        // A null brand name is shown as the text "null" because it is concatenated with "".
        container_title_title.setText("" + horizontalAdapterEntity.getBrandName());
        activiy_webview.getSettings().setJavaScriptEnabled(true);
        activiy_webview.loadUrl(horizontalAdapterEntity.getBrandLogo());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.container_title_back:
                finish();
                break;
        }
    }

}
