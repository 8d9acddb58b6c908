/*
 * Callback interface for reporting a click on an item identified by three index positions.
 */
package com.belvonor.app.product;

public interface OnAttrSFCListener {
	public void onItemsItemClick(int groupPosition, int childPosition, int itemPosition);
}
