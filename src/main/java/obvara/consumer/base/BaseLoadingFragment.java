package obvara.consumer.base;

/**
 * LoadingFragment under the name some screens extend.
 */
public class BaseLoadingFragment extends LoadingFragment {
}
