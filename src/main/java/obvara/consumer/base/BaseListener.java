/*
 * Empty marker type that listener interfaces extend.
 */
package obvara.consumer.base;

public interface BaseListener {

}
