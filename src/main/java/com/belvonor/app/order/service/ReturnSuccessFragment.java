/*
 * Static confirmation screen after a return, with one close button that opens the service order
 * list and finishes the current activity.
 */
package com.belvonor.app.order.service;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvonor.app.order.service2.ServiceOrderListFragment;
import com.belvonor.app.tool.ActivityLauncher;
import com.belvonor.yitian.gogo.R;

import obvara.consumer.base.BaseFragment;

public class ReturnSuccessFragment extends BaseFragment implements View.OnClickListener{

    private TextView closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_local_service_order_return_success, null);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        closeButton = (TextView) view.findViewById(R.id.return_success_close);
        // The fragment itself handles the click, and onClick picks the action by view id.
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.return_success_close:
                // Opens the service order list as a new container page before the current activity
                // finishes.
                ActivityLauncher.startContainer(getActivity(), ServiceOrderListFragment.class.getName(), "服务订单");
                // Finishing the host activity removes the success page from the back stack, so
                // Back from the order list does not return here.
                getActivity().finish();
                break;
        }
    }
}
