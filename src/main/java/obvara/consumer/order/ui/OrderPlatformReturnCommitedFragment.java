/*
 * Screen shown after an after-sales return request on a platform order has been submitted;
 * onCreate only sets its layout, and the view hooks from BaseNotifyFragment do nothing, so it
 * displays the static layout.
 */
package obvara.consumer.order.ui;

import android.os.Bundle;

import com.belvonor.yitian.gogo.R;

import obvara.consumer.base.BaseNotifyFragment;

/**
 * 平台订单->申请售后->售后申请提交成功界面
 */
public class OrderPlatformReturnCommitedFragment extends BaseNotifyFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_platform_order_return_commited);
    }

    @Override
    protected void findViews() {

    }

    private void init() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void registerViews() {

    }
}
