/*
 * Feeds a list view with one row per award win, each row showing the win time as HH:mm followed by
 * a text naming the award. Rows reuse recycled views through a holder that caches the single
 * label. The award name depends on the award's type: a cash amount, the award's own name, or its
 * coupon's name. The adapter reads the list it was given directly, so later changes to that list
 * appear only after the owner notifies the adapter.
 */
package obvara.consumer.activity.shake.award;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvonor.app.tool.AppUtils;
import com.belvonor.yitian.gogo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import obvara.consumer.activity.shake.model.ModelAwardHistory;

public class AwardHistoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<ModelAwardHistory> histories;

    /**
     * Must match the winDate strings exactly; the parsed date is used only for its hour and
     * minute.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public AwardHistoryAdapter(Context context, List<ModelAwardHistory> histories) {
        inflater = LayoutInflater.from(context);
        this.histories = histories;
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public Object getItem(int i) {
        return histories.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow list order rather than the item.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means no recycled row is available; otherwise the holder stored in the tag
        // saves another findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.result_item, null);
            holder = new ViewHolder();
            holder.label = (TextView) view.findViewById(R.id.item_result_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ModelAwardHistory history = histories.get(i);
        try {
            // Stays empty for any type other than 1, 2 or 3, so the row then shows empty
            // parentheses.
            String awardName = "";
            // 1: cash, 2: item, 3: coupon
            switch (history.getAward().getType()) {
                case 1:
                    awardName = "现金" + AppUtils.formatMoney(history.getAward().getTypeValue()) + "元";
                    break;
                case 2:
                    awardName = history.getAward().getName();
                    break;
                case 3:
                    awardName = history.getAward().getCoupon().getCouponName();
                    break;
            }
            Date date = dateFormat.parse(histories.get(i).getWinDate());
            holder.label.setText(twoDigits(date.getHours())+":"+twoDigits(date.getMinutes())+"\t\t恭喜你砸中优惠券(" + awardName + ")");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    private String twoDigits(int n) {
        // Pads to two digits, so hour 9 and minute 5 become "09:05".
        return String.format("%02d",n);
    }

    class ViewHolder {
        TextView label;
    }

}
