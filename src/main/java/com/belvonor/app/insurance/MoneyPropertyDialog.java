/*
 * Shows a non-cancelable, centred dialog listing preset coverage options and reports the chosen
 * option to a listener. The state argument from newInstance picks one of five fixed option arrays.
 * The list adapter shows that array, and tapping a row dismisses the dialog and passes the state
 * and the chosen text to OnMoneySelectedListener. onCreate inflates the layout and builds the
 * options before onCreateDialog places that layout in the window at three quarters of the screen
 * width.
 */
package com.belvonor.app.insurance;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.dialog.BaseDialog;
import com.belvonor.library.ui.widget.FullyLinearLayoutManager;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import obvara.consumer.util.DensityUtils;

public class MoneyPropertyDialog extends BaseDialog {

    /**
     * Integer division runs before the multiplication. On a 1080 px screen that gives 1080/4 =
     * 270, times 3 = 810 px, and a 1081 px screen also gives 810.
     */
    private int dialogWidth = DensityUtils.getScreenWidth() / 4 * 3;
    /**
     * Index into options, so it must be 0 to 4. It stays 0 when the arguments carry no state.
     */
    private int state;

    private RecyclerView listView;
    private TextView titleView;

    private OnMoneySelectedListener listener;
    /**
     * Each entry is one option set. The dialog shows only the set at index state.
     */
    private List<String[]> options;

    public MoneyPropertyDialog() {

    }

    /**
     * Stores state in the arguments rather than a field, so it is read back in initFields and kept
     * if the fragment is recreated.
     */
    public static MoneyPropertyDialog newInstance(int state) {
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        MoneyPropertyDialog dialog = new MoneyPropertyDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(inflater.inflate(R.layout.v304_dialog_moneyproperty, null));
        initFields();
    }

    public void setListener(OnMoneySelectedListener listener) {
        this.listener = listener;
    }

    private void initFields() {
        options = new ArrayList<>();
        options.add(new String[]{"5万", "10万", "15万", "20万", "30万", "50万", "100万", "150万"});
        options.add(new String[]{"1万", "2万", "3万", "4万", "5万", "10万", "20万"});
        options.add(new String[]{"1万", "2万", "3万", "4万", "5万", "10万", "20万"});
        options.add(new String[]{"进口", "国产"});
        options.add(new String[]{"2千", "5千", "1万", "2万"});
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("state")) {
            state = bundle.getInt("state");
        }
        // With cancelling off, the dialog closes only through an item tap, which calls dismiss.
        setCancelable(false);
        initViews();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with a transparent background and no title, so only the inflated layout's
        // own shape is visible.
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The width is fixed to dialogWidth and the height wraps the list, so the dialog grows
        // with the number of options.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(contentView, layoutParams);
        return dialog;
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = (RecyclerView) findView(R.id.listView);
        titleView = (TextView) findView(R.id.titleView);
        initData();
        initListeners();
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText("请选择保额");
        listView.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        // An out-of-range state makes this get call throw.
        listView.setAdapter(new MoneyAdapter(options.get(state)));
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    class MoneyViewHolder extends RecyclerView.ViewHolder {

        TextView contentText;

        public MoneyViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.contentView);
            // Each row is 36dp plus 2 px. At density 3 that is 108 + 2 = 110 px.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    DensityUtils.dpToPx(36f) + 2));
        }
    }

    class MoneyAdapter extends RecyclerView.Adapter<MoneyViewHolder> {

        private String[] items;

        public MoneyAdapter(String[] items) {
            this.items = items;
        }

        @Override
        public MoneyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MoneyViewHolder(inflater.inflate(R.layout.v304_dialog_money_item, null));
        }

        @Override
        public void onBindViewHolder(MoneyViewHolder holder, final int position) {
            holder.contentText.setText(items[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs. setListener must have been
                    // called before any row can be tapped.
                    dismiss();
                    listener.onSelected(state, items[position]);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.length;
        }
    }

    /**
     * type receives the dialog's state, so a caller showing several of these dialogs can tell
     * which option set the text came from.
     */
    public interface OnMoneySelectedListener {
        void onSelected(int type, String name);
    }
}
