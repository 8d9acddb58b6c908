/*
 * Callback through which the detail presenter hands a loaded order to a screen.
 */
package com.belvonor.app.order.detail2;

import com.belvonor.app.order.model2.OrderDetail;

import obvara.consumer.base.ActionListener;

public interface DetailView extends ActionListener {

    void showOrder(OrderDetail order);

}
