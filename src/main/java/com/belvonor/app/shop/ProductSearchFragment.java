/*
 * Runs a product search inside one shop. It reads the shop id, a starting name, a search type and
 * a label id from its arguments, then shows a search box. The results live in a list fragment
 * placed in the search_content container. onCreate sets the layout, reads the arguments and finds
 * the views, and finding them also initialises and registers them. Initialising runs the first
 * search with the starting name. Every search, whether initial or from the search button, packs
 * the query and the shop id into a new Bundle and replaces whatever search_content holds with a
 * fresh ProductSearchListFragment.
 */
package com.belvonor.app.shop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.view.Notify;

public class ProductSearchFragment extends LoadingFragment {

    /**
     * Sets how the list fragment queries: 0 searches by name, 4 by labelId, and any other value is
     * sent as a type. It stays 0 when the argument is absent, so a bare launch searches by name.
     */
    private int type;
    private int labelId;
    private String shopId;
    private String classifyName;

    private ImageView backButton;
    private TextView searchButton;
    private EditText searchInput;
    private TextView typeView;
    private ImageView typeIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_activity_product_search);
        // Arguments must be read before findViews, because findViews runs initViews, which starts
        // the first search with classifyName and type.
        loadArguments();
        findViews();
    }

    private void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("spId")) {
                shopId = arguments.getString("spId");
            }
            if (arguments.containsKey("classifyName")) {
                classifyName = arguments.getString("classifyName");
            }
            if (arguments.containsKey("type")) {
                type = arguments.getInt("type");
            }
            if (arguments.containsKey("labelId")) {
                labelId = arguments.getInt("labelId");
            }
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        backButton = (ImageView) contentView.findViewById(R.id.search_back);
        typeView = (TextView) contentView.findViewById(R.id.search_type);
        searchButton = (TextView) contentView.findViewById(R.id.search_search);
        searchInput = (EditText) contentView.findViewById(R.id.search_edit);
        typeIcon = (ImageView) contentView.findViewById(R.id.search_type_img);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        getContainerActivity().hideTitleBar();
        getContainerActivity().hideBottomBar();
        typeView.setVisibility(View.GONE);
        typeIcon.setVisibility(View.GONE);
        searchInput.setHint("搜索店铺内商品");
        // With no classifyName, TextUtils.isEmpty is true, so the prompt is shown at once instead
        // of a list.
        searchProduct(classifyName);
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        searchButton.setOnClickListener(onClickListener);
        backButton.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_back:
                    hideSoftKeyBoard();
                    getActivity().finish();
                    break;
                case R.id.search_search:
                    // Typed searches are always by name, so type goes back to 0 even if the
                    // fragment opened with a type or label filter.
                    type = 0;
                    searchProduct(searchInput.getText().toString());
                    break;
            }
        }
    };

    public void searchProduct(String name) {
        if (!TextUtils.isEmpty(name)) {
            // Only name searches copy the query into the box and drop the keyboard. For example,
            // opening with type 4 leaves the box showing just its hint.
            if (type == 0) {
                hideSoftKeyBoard();
                searchInput.setText(name);
                searchInput.setSelection(searchInput.length());
            }
            Bundle bundle = new Bundle();
            bundle.putString("productName", name);
            bundle.putInt("type", type);
            bundle.putInt("labelId", labelId);
            bundle.putString("shop_sort_tag", "2");
            bundle.putString("shop_type_tag", "0");
            bundle.putString("shop_name_tag", "搜索");
            bundle.putString("shop_store_tag", shopId);
            // Each search builds a new list fragment, so its paging and sort tab start over.
            replaceFragment(new ProductSearchListFragment(), bundle);
        } else {
            Notify.show("输入您要搜索的商品名称");
        }
    }

    private void replaceFragment(Fragment fragment, Bundle bundle) {
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        // Uses the activity's fragment manager, so a new result replaces the earlier one in
        // search_content.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.search_content, fragment).commit();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
