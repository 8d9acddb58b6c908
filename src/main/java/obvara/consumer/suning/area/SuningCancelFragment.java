/*
 * Shows the received product's name and price from its arguments and offers a single action:
 * dialling the service hotline. onCreate reads the arguments before inflating the layout.
 * findViews then fills the views and wires the button, so initViews always sees the parsed values.
 */
package obvara.consumer.suning.area;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.util.PhoneUtils;

/**
 * 申请退货 for a cloud-mall (Suning) order that has been received (also opened under the old name
 * SuningOrderReturnAfterReceivedFragment). The callers pass only productName and productPrice, no
 * order keys, so the return cannot be filed from here: the screen names the product and connects
 * the member with the service hotline, which handles returns after receipt.
 */
public class SuningCancelFragment extends LoadingFragment {

    private static final String SERVICE_PHONE = "4000000000";

    /**
     * Defaults used when the arguments are missing: an empty name and a price of 0.
     */
    private String productName = "";
    private double productPrice = 0;

    private TextView nameText;
    private TextView priceText;
    private TextView callButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            productName = bundle.getString("productName", "");
            productPrice = bundle.getDouble("productPrice", 0);
        }
        setContentView(R.layout.fragment_suning_return_after);
        findViews();
    }

    @Override
    protected void findViews() {
        nameText = (TextView) findViewById(R.id.suning_return_product_name);
        priceText = (TextView) findViewById(R.id.suning_return_product_price);
        callButton = (TextView) findViewById(R.id.suning_return_call);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        nameText.setText(productName);
        // Puts the currency sign before the price as formatted by the inherited decimalFormat. A
        // missing price shows as that format's rendering of 0.
        priceText.setText("¥" + decimalFormat.format(productPrice));
    }

    @Override
    protected void registerViews() {
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the fixed hotline number and the current activity to PhoneUtils.dial. No
                // product or order data goes with the call.
                PhoneUtils.dial(getActivity(), SERVICE_PHONE);
            }
        });
    }
}
