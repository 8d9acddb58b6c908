/*
 * Callbacks the order-commit presenter uses to redraw the quantity and to report a created order.
 */
package com.belvonor.app.order.commit;

import com.belvonor.app.order.model2.OrderPayInfo;

import obvara.consumer.base.ActionListener;

public interface CommitView extends ActionListener {

    void setCount(int count);

    void onCommitSuccess(OrderPayInfo payInfo);

}
