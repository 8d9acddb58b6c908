/*
 * Contract between the presenter and the order list screen; onConfirm, onCancel and onDone, which
 * the presenter also calls, come from FullListener.
 */
package com.belvonor.app.order.service2;

import com.belvonor.app.order.model2.OrderListItem;

import obvara.consumer.base.FullListener;

public interface ServiceOrderView extends FullListener {

    public void onItemClick(int position, OrderListItem orderListItem);

    public void showAdapter(ServiceOrderAdapter adapter);

    public void showEmpty();

    public void showList();

}
