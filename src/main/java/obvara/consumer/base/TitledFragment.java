/*
 * Loading fragment whose subclasses must each supply their own title text.
 */
package obvara.consumer.base;

public abstract class TitledFragment extends LoadingFragment {

    public abstract String getTitle();
}
