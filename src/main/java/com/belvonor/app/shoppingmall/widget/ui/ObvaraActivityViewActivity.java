/*
 * Shows one carousel theme in a WebView under a title bar with a back icon. onCreate reads a
 * CarouselGalleryAdapterEntity from the "theme" Intent extra before calling initView, which binds
 * the views and then calls initData. The entity and the views must both be set before initData
 * runs. The title shows the theme name, the page loads the theme's terminal URL with JavaScript
 * enabled, and the back icon finishes the activity.
 */
package com.belvonor.app.shoppingmall.widget.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvonor.app.shoppingmall.widget.model.CarouselGalleryAdapterEntity;
import com.belvonor.yitian.gogo.R;

public class ObvaraActivityViewActivity extends Activity implements View.OnClickListener {

    private CarouselGalleryAdapterEntity carouselGalleryAdapterEntity;

    private ImageView container_title_back;
    private TextView container_title_title;
    private WebView activiy_webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_activity_obvara_activity_view);
        Intent intent = getIntent();
        // If the extra is absent, the entity is null and initData throws a NullPointerException.
        carouselGalleryAdapterEntity = (CarouselGalleryAdapterEntity) intent.getSerializableExtra("theme");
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
        // Concatenating with "" makes a null theme name display as the text "null".
        container_title_title.setText("" + carouselGalleryAdapterEntity.getThemeName());
        activiy_webview.getSettings().setJavaScriptEnabled(true);
        activiy_webview.loadUrl(carouselGalleryAdapterEntity.getTerminalUrl());
    }

    @Override
    public void onClick(View view) {
        // The back icon is the only view registered with this listener.
        switch (view.getId()) {
            case R.id.container_title_back:
                finish();
                break;
        }
    }

}
