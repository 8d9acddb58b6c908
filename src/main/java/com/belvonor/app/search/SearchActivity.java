/*
 * Runs the search screen: a keyword box, a type selector popup, and a content area that swaps
 * between the history fragment and result fragments, with a loading overlay and an empty view that
 * hosted fragments toggle through the public methods at the end. onCreate reads the intent, builds
 * the five search types and the two history stores, then initViews finds the views, loadData
 * selects the type and shows history, and bindListeners wires the buttons and, when a search_name
 * extra arrived, runs that search at once. search records the keyword in one history store and
 * replaces the content with a result fragment chosen by the current type.
 */
package com.belvonor.app.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvonor.app.tool.AppUtils;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import obvara.consumer.base.BaseActivity;
import obvara.consumer.store.model.Store;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.view.Notify;

public class SearchActivity extends BaseActivity {

    private ImageView backButton, loadingAnimView;
    private PopupWindow typePopup;
    private TextView searchButton, typeView, emptyFinishButton, loadingText;
    private EditText searchEdit;
    private AnimationDrawable loadingDrawable;
    private LinearLayout emptyView, loadingView;
    /**
     * Set only by selectSearchType; search reads its id to pick the result fragment.
     */
    private SearchType currentType;
    private SearchHistory searchHistory;
    private LocalServiceSearchHistory localServiceHistory;
    private List<SearchType> searchTypes;
    /**
     * Index into searchTypes from the search_type extra, 0 when absent; it selects the initial
     * type.
     */
    private int searchType;
    private String searchName;
    private SearchTypeAdapter typeAdapter;
    private ListView popupList;
    private View popupView;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.remove("Android:support:fragments");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_activity_product_search);

        // Must precede initViews, whose loadData and bindListeners read searchTypes, searchType
        // and searchName.
        initIntent();
        initViews();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("search_type")) {
                searchType = intent.getIntExtra("search_type", 0);
            }
            if (intent.hasExtra("search_name")) {
                searchName = intent.getStringExtra("search_name");
            }
        }
        searchTypes = new ArrayList<>();
        // Each type's id equals its index in this list, so selectSearchType and the popup can use
        // a position as an index.
        searchTypes.add(new SearchType(0, "全部", R.drawable.nav_search_all));
        searchTypes.add(new SearchType(1, "易商城", R.drawable.nav_search_yunsc3x));
        searchTypes.add(new SearchType(2, "同城购", R.drawable.nav_search_bdsp3x));
        searchTypes.add(new SearchType(3, "农特馆", R.drawable.nav_search_bdncp));
        searchTypes.add(new SearchType(4, "云商城", R.drawable.nav_search_ysc3x));
        typeAdapter = new SearchTypeAdapter();
        searchHistory = new SearchHistory();
        localServiceHistory = new LocalServiceSearchHistory();

    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.search_back);
        typeView = (TextView) findViewById(R.id.search_type);
        searchButton = (TextView) findViewById(R.id.search_search);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        emptyView = (LinearLayout) findViewById(R.id.include_empty);
        emptyFinishButton = (TextView) findViewById(R.id.include_empty_finish);
        loadingView = (LinearLayout) findViewById(R.id.include_loading);
        loadingAnimView = (ImageView) findViewById(R.id.include_loading_anim);
        // Assumes the loading image's drawable is an AnimationDrawable; the overlay methods below
        // start and stop it.
        loadingDrawable = (AnimationDrawable) loadingAnimView.getDrawable();
        loadingText = (TextView) findViewById(R.id.include_loading_text);

        loadData();
        bindListeners();

        // When filterSource is filter_mall, only the label is changed to the name of type 2;
        // currentType keeps the type chosen in loadData. Resetting filterSource makes this apply
        // once.
        if (AppUtils.filterSource.equals("filter_mall")) {
            typeView.setText("同城购");
            AppUtils.filterSource = "";
        }
    }

    @Override
    protected void loadData() {
        selectSearchType(searchType);
        // Starts with the history fragment and no arguments; search replaces it with a result
        // fragment.
        switchFragment(new SearchHistoryFragment(), null);
    }

    @Override
    protected void bindListeners() {
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                search(searchEdit.getText().toString());
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showNetworkTip();
                finish();
            }
        });
        typeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTypePopup();
            }
        });
        emptyFinishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // Runs after the listeners are set, so a search_name extra opens straight into results.
        if (!TextUtils.isEmpty(searchName)) {
            search(searchName);
        }
    }

    private void selectSearchType(int position) {
        // A position at or past the list size leaves currentType and the label unchanged.
        if (searchTypes.size() > position) {
            currentType = searchTypes.get(position);
            typeView.setText(currentType.getName());
        }
    }

    public void search(String keyword) {
        // Searches are ignored while the loading overlay is shown, that is between a fragment's
        // showActivityLoading and hideActivityLoading.
        if (loadingView.getVisibility() != View.VISIBLE) {
            if (!TextUtils.isEmpty(keyword)) {
                emptyView.setVisibility(View.GONE);
                // Picks which history store records the keyword; each store is loaded first so
                // that its add keeps the earlier entries.
                if (Store.getStore().equals("")) {
                    localServiceHistory.load();
                    localServiceHistory.add(keyword);
                } else {
                    searchHistory.load();
                    searchHistory.add(keyword);
                }
                hideKeyboard();
                // Puts the keyword in the box, which matters for history taps and intent searches,
                // and moves the cursor to its end.
                searchEdit.setText(keyword);
                searchEdit.setSelection(searchEdit.length());
                Bundle bundle = new Bundle();
                bundle.putString("productName", keyword);
                // Ids 0 to 3 open ProductSearchFragment with that id as search_type; id 4 opens
                // SearchResultFragment with only productName; any other id opens
                // ProductSearchFragment without search_type.
                switch (currentType.getId()) {
                    case 0:
                        bundle.putInt("search_type", 0);
                        switchFragment(new ProductSearchFragment(), bundle);
                        break;
                    case 1:
                        bundle.putInt("search_type", 1);
                        switchFragment(new ProductSearchFragment(), bundle);
                        break;
                    case 2:
                        bundle.putInt("search_type", 2);
                        switchFragment(new ProductSearchFragment(), bundle);
                        break;
                    case 3:
                        bundle.putInt("search_type", 3);
                        switchFragment(new ProductSearchFragment(), bundle);
                        break;
                    case 4:
                        switchFragment(new SearchResultFragment(), bundle);
                        break;
                    default:
                        switchFragment(new ProductSearchFragment(), bundle);
                        break;
                }
            } else {
                Notify.show("输入您要搜索的商品名称");
            }
        }
    }

    private void hideKeyboard() {
        // The keyboard is hidden 100 ms later through a Handler on the current thread's looper,
        // not immediately.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }
        }, 100);
    }

    private void showTypePopup() {
        // A new popup and view are built on every tap, 225 dp high and sized to content in width.
        popupView = LayoutInflater.from(this).inflate(R.layout.v227_popup_search_type, null);
        typePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(225), false);
        typePopup.setFocusable(true);
        // The background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it.
        typePopup.setBackgroundDrawable(new BitmapDrawable());
        typePopup.setOutsideTouchable(true);
        typePopup.showAsDropDown(backButton);
        popupList = (ListView) popupView.findViewById(R.id.dialog_list);
        popupList.setAdapter(typeAdapter);
        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                // The list position equals the type index, so this selects the tapped type.
                selectSearchType(position);
                typePopup.dismiss();
            }
        });
    }

    /**
     * Replaces whatever occupies search_content; with a null bundle the fragment gets no
     * arguments.
     */
    private void switchFragment(Fragment fragment, Bundle bundle) {
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.search_content, fragment).commit();
    }

    class SearchType {
        int id = 0;
        String name = "";
        int iconRes;

        public SearchType(int id, String name, int iconRes) {
            this.name = name;
            this.id = id;
            this.iconRes = iconRes;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getIconRes() {
            return iconRes;
        }
    }

    /**
     * Renders searchTypes in the popup, reusing row views through a holder stored in each view's
     * tag.
     */
    class SearchTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return searchTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return searchTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TypeViewHolder typeViewHolder;
            if (convertView == null) {
                typeViewHolder = new TypeViewHolder();
                convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.v227_item_search_type, null);
                typeViewHolder.nameView = (TextView) convertView.findViewById(R.id.search_type_name);
                typeViewHolder.iconView = (ImageView) convertView.findViewById(R.id.search_type_img);
                convertView.setTag(typeViewHolder);
            } else {
                typeViewHolder = (TypeViewHolder) convertView.getTag();
            }
            typeViewHolder.nameView.setText(searchTypes.get(position).getName());
            typeViewHolder.iconView.setImageResource(searchTypes.get(position).getIconRes());
            return convertView;
        }

        class TypeViewHolder {
            TextView nameView;
            ImageView iconView;
        }

    }

    /**
     * Backs showActivityLoading: hides the empty view, shows the loading overlay with its text and
     * starts the animation.
     */
    public void initDisconnectView() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText("请稍候");
        loadingDrawable.start();
    }


    /**
     * Backs hideActivityLoading: hides the overlay and stops the animation, which also lets search
     * run again.
     */
    public void registerNetworkReceiver() {
        loadingView.setVisibility(View.GONE);
        loadingDrawable.stop();
    }

    /**
     * Backs showActivityEmpty; the view is hidden again by the next search or by
     * initDisconnectView.
     */
    public void updateDisconnectView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Called through the fragment helpers; it disables only the button, not an intent-driven or
     * history-tap search.
     */
    public void disableSearch() {
        searchButton.setEnabled(false);
    }

    public void enableSearch() {
        searchButton.setEnabled(true);
    }

}
