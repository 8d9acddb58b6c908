/*
 * Shows a static success screen whose finish button closes the whole hosting activity, not just
 * this fragment.
 */
package com.belvonor.app.money;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

import obvara.consumer.base.LoadingFragment;

public class TakeOutSuccessFragment extends LoadingFragment {

    private TextView finishButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v228_fragment_money_take_out_success);
        findViews();
    }

    @Override
    protected void findViews() {
        // The button is looked up in contentView, so setContentView must run before findViews, as
        // onCreate does.
        finishButton = (TextView) contentView.findViewById(R.id.take_out_success_finish);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void registerViews() {
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

}
