/*
 * Shows a button that opens ApplyMakerFragment under a fixed title, passing on this fragment's own
 * arguments when it has any, and then finishes the host activity.
 */
package com.belvonor.app.maker;

import android.os.Bundle;
import android.view.View;

import com.belvonor.yitian.gogo.R;

import obvara.consumer.base.LoadingFragment;

public class CheckStateFragment extends LoadingFragment implements View.OnClickListener {

    private Bundle arguments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments();
        setContentView(R.layout.fragment_check_state);
        findViews();
    }

    private void initArguments() {
        arguments = this.getArguments();
    }

    @Override
    protected void findViews() {
        super.findViews();
        findViewById(R.id.btn_maker_state).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_maker_state:
                // Arguments are forwarded only when present; finish() then closes the activity, so
                // this screen is not returned to.
                if (arguments != null) {
                    jump(ApplyMakerFragment.class.getName(), "免费申请创客", arguments);
                } else {
                    jump(ApplyMakerFragment.class.getName(), "免费申请创客");
                }
                getActivity().finish();
                break;

            default:
                break;
        }
    }
}
