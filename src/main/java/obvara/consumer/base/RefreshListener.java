/*
 * Callback that asks the listener to reload its data.
 */
package obvara.consumer.base;

public interface RefreshListener {
    public void onRefresh();
}
