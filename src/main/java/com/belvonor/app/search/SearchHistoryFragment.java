/*
 * Lists the keywords kept by SearchHistory, reloading them on every resume, and reruns a tapped
 * keyword through SearchActivity.search. onCreate builds the store and adapter before onCreateView
 * inflates the layout, and bindViews wires the list, a clear footer and the item listener. Only
 * the searchHistory store is shown here, not the local-service one.
 */
package com.belvonor.app.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

public class SearchHistoryFragment extends BaseSearchFragment {

    private ListView historyList;
    private SearchHistoryAdapter adapter;
    private SearchHistory history;
    private TextView emptyView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the adapter exists when initViews attaches it.
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.v227_fragment_product_search_history, null);
        bindViews(contentView);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from preferences each time the fragment resumes.
        refreshHistory();
    }

    private void initData() {
        history = new SearchHistory();

        adapter = new SearchHistoryAdapter();
    }

    @Override
    protected void bindViews(View v) {
        emptyView = (TextView) v.findViewById(R.id.search_history_empty);
        historyList = (ListView) v.findViewById(R.id.search_history_list);

        // The views must be found before these run, since both use historyList.
        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        // The clear row is a footer, so it counts as a list position after the last keyword.
        View clearView = layoutInflater.inflate(R.layout.v227_fragment_product_search_history_clear, null);
        TextView clearHistory = (TextView) clearView.findViewById(R.id.search_history_clear);
        clearHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // clear only writes an empty array, so refreshHistory reloads to empty the list
                // and switch to the empty view.
                history.clear();
                refreshHistory();
            }
        });
        // Added before setAdapter, the order older ListView versions require for footers.
        historyList.addFooterView(clearView);
        historyList.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the keyword count are the footer; tapping it outside the
                // clear text does nothing here.
                if (position >= history.getHistory().size()) {
                    return;
                }
                getSearchActivity().search(history.getHistory().get(position));
            }
        });
    }

    private void refreshHistory() {
        history.load();
        adapter.notifyDataSetChanged();
        // When empty, the whole list, footer included, is hidden and the empty text shown.
        if (history.getHistory().isEmpty()) {
            historyList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            historyList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    public class SearchHistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the store's list directly, so counts follow whatever the last load produced.
            return history.getHistory().size();
        }

        @Override
        public Object getItem(int position) {
            return history.getHistory().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HistoryViewHolder holder;
            if (convertView == null) {
                holder = new HistoryViewHolder();
                convertView = layoutInflater.inflate(R.layout.fragment_product_searchhistory_item2_2_7, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.history_googs_name);
                convertView.setTag(holder);
            } else {
                holder = (HistoryViewHolder) convertView.getTag();
            }
            holder.nameView.setText(history.getHistory().get(position));
            return convertView;
        }

        class HistoryViewHolder {
            TextView nameView;
        }

    }

}
