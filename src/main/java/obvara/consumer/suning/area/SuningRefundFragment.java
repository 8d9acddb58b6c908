/*
 * Overrides the one hook through which the refund form adds order identification to its request.
 * Every value comes from the fragment arguments.
 */
package obvara.consumer.suning.area;

import android.os.Bundle;

import com.belvonor.app.stack.RequestParams;

import obvara.consumer.order.refund.RefundApplyFragment;

/**
 * 申请退货 for a cloud-mall (Suning) order that has not been received yet (also opened under the
 * old name SuningOrderReturnBeforeReceivedFragment). Arguments: productName, productPrice, buyCount,
 * tradeNo (the order number), produNo (the Suning product number) and type (4 = cloud mall). The
 * form and the submission are those of RefundApplyFragment; only the order keys differ.
 */
public class SuningRefundFragment extends RefundApplyFragment {

    @Override
    protected void addOrderParams(RequestParams params) {
        // Missing arguments become an empty Bundle. The keys are then sent as empty strings and
        // type falls back to 4.
        Bundle bundle = getArguments() == null ? new Bundle() : getArguments();
        // The same tradeNo value is sent twice, under orderNumber and under tradeNo.
        params.addParam("orderNumber", bundle.getString("tradeNo", ""));
        params.addParam("tradeNo", bundle.getString("tradeNo", ""));
        params.addParam("produNo", bundle.getString("produNo", ""));
        params.addParam("type", String.valueOf(bundle.getInt("type", 4)));
    }
}
