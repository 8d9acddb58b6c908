/*
 * Turns its child views into a tab bar that swaps fragments inside a container. Once inflation
 * finishes, each child gets its index as tag and this view as click listener; selecting one marks
 * it alone as selected and shows its fragment. Fragments are created by reflection from each
 * item's class name, cached by that name, and hidden or shown rather than replaced.
 * setFragmentManager must be called before any selection, and an optional listener can veto a
 * selection.
 */
package obvara.consumer.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;

public class BottomMenuView extends LinearLayout implements View.OnClickListener {

    private FragmentManager fragmentManager;
    @IdRes
    private int fragmentContainerId;
    /**
     * Cache keyed by fragment class name; currentFragmentName names the entry now shown, and is
     * empty when none is.
     */
    private HashMap<String, Fragment> fragments;
    private String currentFragmentName;
    private OnMenuItemSelectListener onMenuItemSelectListener;

    public BottomMenuView(Context context) {
        super(context);
        currentFragmentName = "";
    }

    public BottomMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentFragmentName = "";
    }

    public BottomMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        currentFragmentName = "";
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BottomMenuView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        currentFragmentName = "";
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        registerItemOnClick();
    }

    /**
     * Only children present when inflation finishes are wired; the tag set here is the position
     * selectMenuItem reads back, and every child must be a BottomMenuItemView for the casts
     * elsewhere.
     */
    private void registerItemOnClick() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).setTag(i);
            getChildAt(i).setOnClickListener(this);
        }
    }

    /**
     * Removes every fragment the manager holds, each in its own committed transaction, then clears
     * the cache and reselects item 0, which recreates its fragment.
     */
    public void refreshData() {
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (!(fragmentList == null || fragmentList.isEmpty())) {
            for (Fragment fragment : fragmentList) {
                if (fragment != null) {
                    fragmentManager.beginTransaction().remove(fragment).commit();
                }
            }
        }
        if (fragments != null && fragments.size() > 0) {
            fragments.clear();
        }
        currentFragmentName = "";
        selectMenuItem(0);
    }

    /**
     * Matches items by label text; every item with that label gets the given visibility, such as
     * View.GONE.
     */
    public void toggleVisble(String label, int visible) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            BottomMenuItemView menuItemView = ((BottomMenuItemView) getChildAt(i));
            if (menuItemView.getLabel().equals(label)) {
                menuItemView.setVisibility(visible);
            }
        }
    }

    @Override
    public void onClick(View v) {
        selectMenuItem((BottomMenuItemView) v);
    }

    public void selectMenuItem(int position) {
        selectMenuItem((BottomMenuItemView) getChildAt(position));
    }

    private void selectMenuItem(BottomMenuItemView menuItemView) {
        // Re-clicking the selected item is ignored while any fragment is cached; after refreshData
        // the map is empty, so the same item is processed again.
        if (menuItemView.isSelected() && fragments != null && fragments.size() > 0) {
            return;
        }
        // the listener may consume the selection
        if (onMenuItemSelectListener != null) {
            if (onMenuItemSelectListener.onMenuItemSelected(menuItemView)) {
                return;
            }
        }
        // The tag is the child index, e.g. 2 for the third child; every child is re-marked so only
        // that one stays selected.
        int position = (int) menuItemView.getTag();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (fragments == null) {
            fragments = new HashMap<>();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding the old fragment and showing or adding the new one share one transaction, so they
        // commit together.
        if (!TextUtils.isEmpty(currentFragmentName)) {
            transaction.hide(fragments.get(currentFragmentName));
        }
        String fragmentClass = menuItemView.getFragment();
        if (fragments.containsKey(fragmentClass)) {
            transaction.show(fragments.get(fragmentClass));
        } else {
            Fragment fragment;
            try {
                fragment = (Fragment) Class.forName(fragmentClass).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                fragment = new Fragment();
            }
            fragments.put(fragmentClass, fragment);
            transaction.add(fragmentContainerId, fragment);
        }
        transaction.commit();
        currentFragmentName = menuItemView.getFragment();
    }

    /**
     * Must run before refreshData or any selection, since both use fragmentManager and the
     * container ID.
     */
    public void setFragmentManager(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        fragmentContainerId = containerId;
    }

    public void setOnMenuItemSelectListener(OnMenuItemSelectListener onMenuItemSelectListener) {
        this.onMenuItemSelectListener = onMenuItemSelectListener;
    }

    /**
     * Returning true consumes the selection: no item is re-marked and the shown fragment stays
     * unchanged.
     */
    public interface OnMenuItemSelectListener {
        boolean onMenuItemSelected(BottomMenuItemView item);
    }

}
