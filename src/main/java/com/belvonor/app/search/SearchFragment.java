/*
 * Shows the local history of service searches and turns a typed, tapped or passed-in keyword into
 * a jump to ServiceFilterFragment. onCreate sets the layout and calls initData, which reads the
 * optional "productName" argument, builds and loads the history, and then calls findViews;
 * findViews runs initViews and registerViews, so every widget is found before it is set up. Each
 * search first records the keyword in the history and then jumps with it under the same
 * "productName" key. The adapter, the row click handler and refreshHistory all read the one
 * history object, which is reloaded on every resume.
 */
package com.belvonor.app.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

import obvara.consumer.base.LoadingFragment;

public class SearchFragment extends LoadingFragment {

    private ImageView backButton;
    private ImageView typeImage;
    private TextView typeText, searchButton;
    private EditText searchEdit;
    private TextView emptyHistoryText;
    private ListView historyList;
    /**
     * The only data source for the list: row count, row text and row clicks all read its
     * getHistory() directly.
     */
    private LocalServiceSearchHistory searchHistory;
    private SearchHistoryAdapter historyAdapter;

    /**
     * Set from the "productName" argument; when non-empty, initViews searches with it at once.
     */
    private String initialKeyword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v303_fragment_search);
        initData();
    }

    private void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("productName")) {
                initialKeyword = arguments.getString("productName");
            }
        }
        searchHistory = new LocalServiceSearchHistory();
        historyAdapter = new SearchHistoryAdapter();
        // Loaded before findViews so the history has data by the time initViews attaches the
        // adapter.
        searchHistory.load();
        // Called here, not left to the base class, and it goes on to initViews and registerViews,
        // so searchHistory and historyAdapter must exist before this call.
        findViews();
    }

    @Override
    protected void findViews() {
        super.findViews();
        getContainerActivity().hideTitleBar();
        backButton = (ImageView) findViewById(R.id.search_back);
        typeText = (TextView) findViewById(R.id.search_type);
        searchButton = (TextView) findViewById(R.id.search_search);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        typeImage = (ImageView) findViewById(R.id.search_type_img);
        emptyHistoryText = (TextView) findViewById(R.id.search_history_empty);
        historyList = (ListView) findViewById(R.id.search_history_list);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        searchEdit.setHint("请输入您要搜索的服务");
        typeImage.setVisibility(View.GONE);
        typeText.setVisibility(View.GONE);
        // The footer follows the last history row, so its list position equals the history size.
        View footerView = layoutInflater.inflate(R.layout.v227_fragment_product_search_history_clear, null);
        ((TextView) footerView.findViewById(R.id.search_history_clear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchHistory.clear();
                refreshHistory();
            }
        });
        historyList.addFooterView(footerView);
        historyList.setAdapter(historyAdapter);
        // A passed-in keyword is searched straight away, which adds it to the history and jumps to
        // the results.
        if (!TextUtils.isEmpty(initialKeyword)) {
            search(initialKeyword);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshHistory();
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchEdit.getText().toString().trim());
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBoard();
                getActivity().finish();
            }
        });
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the history size belong to the clear footer; with 3 entries
                // the footer is position 3 and is ignored here.
                if (position >= searchHistory.getHistory().size()) {
                    return;
                }
                search(searchHistory.getHistory().get(position));
            }
        });
    }

    /**
     * Exactly one of the list and the empty hint is visible at a time, decided by whether any
     * history remains. The list is read again from preferences, where add and clear write.
     */
    private void refreshHistory() {
        searchHistory.load();
        historyAdapter.notifyDataSetChanged();
        if (searchHistory.getHistory().isEmpty()) {
            historyList.setVisibility(View.GONE);
            emptyHistoryText.setVisibility(View.VISIBLE);
        } else {
            historyList.setVisibility(View.VISIBLE);
            emptyHistoryText.setVisibility(View.GONE);
        }
    }

    private void search(String keyword) {
        // Recorded before the jump, so the history shows it once refreshHistory reloads on the
        // next resume.
        searchHistory.add(keyword);
        Bundle bundle = new Bundle();
        bundle.putString("productName", keyword);
        jump(ServiceFilterFragment.class.getName(), "", bundle);
    }

    public class SearchHistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Count and rows come straight from the history list, so notifyDataSetChanged after a
            // reload is enough to redraw.
            return searchHistory.getHistory().size();
        }

        @Override
        public Object getItem(int i) {
            return searchHistory.getHistory().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled row reuses the holder stored in its tag instead of looking up the text
            // view again.
            if (view == null) {
                holder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.fragment_product_searchhistory_item2_2_7, null);
                holder.nameText = (TextView) view.findViewById(R.id.history_googs_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.nameText.setText(searchHistory.getHistory().get(i));
            return view;
        }

        class ViewHolder {
            TextView nameText;
        }

    }

}
