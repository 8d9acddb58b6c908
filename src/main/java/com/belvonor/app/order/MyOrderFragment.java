/*
 * Shows a menu of three order categories and sends each tap to jumpAfterLogin with the class name
 * of the matching list fragment and a screen title. The view is inflated in onCreateView, the
 * three entries get this fragment as their click listener, and onClick picks the target by view
 * id.
 */
package com.belvonor.app.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvonor.app.order.detail.OrderMainFragment;
import com.belvonor.app.order.install.InstallOrderListFragment;
import com.belvonor.app.order.service2.ServiceOrderListFragment;
import com.belvonor.yitian.gogo.R;

import obvara.consumer.base.BaseFragment;

public class MyOrderFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout attributes from the XML are not
        // applied to it.
        View view = layoutInflater.inflate(R.layout.fragment_my_order, null);
        bindClickListeners(view);
        return view;
    }

    private void bindClickListeners(View view) {
        view.findViewById(R.id.my_order_product).setOnClickListener(this);
        view.findViewById(R.id.my_order_install).setOnClickListener(this);
        view.findViewById(R.id.my_order_service).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The titles are product orders, installation orders and service orders in that order; an
        // id outside these three does nothing.
        switch (v.getId()) {
            case R.id.my_order_product:
                jumpAfterLogin(OrderMainFragment.class.getName(), "商品订单");
                break;
            case R.id.my_order_install:
                jumpAfterLogin(InstallOrderListFragment.class.getName(), "安装订单");
                break;
            case R.id.my_order_service:
                jumpAfterLogin(ServiceOrderListFragment.class.getName(), "服务订单");
                break;
        }
    }
}
