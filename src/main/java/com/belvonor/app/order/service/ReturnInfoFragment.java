/*
 * Static screen that only inflates a fixed layout for the order return information page.
 */
package com.belvonor.app.order.service;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvonor.yitian.gogo.R;

import obvara.consumer.base.BaseFragment;

public class ReturnInfoFragment extends BaseFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the inherited layoutInflater with a null parent, so the layout root's layout_*
        // attributes are not applied.
        return layoutInflater.inflate(R.layout.fragment_local_service_order_return_info, null);
    }
}
