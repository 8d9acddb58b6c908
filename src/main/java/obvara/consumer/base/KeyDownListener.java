package obvara.consumer.base;

/**
 * KeyListener under the name some screens use.
 */
public interface KeyDownListener extends KeyListener {
}
