/*
 * Callback pair receiving a tab position, one call for selection and one for reselection.
 */
package obvara.consumer.view.tablayout.listener;

public interface OnTabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);

}
