/*
 * Shows the vouchers of one local-service order. The arguments give the order id and whether the
 * screen follows a payment. The order is reloaded through DetailPresenter every time the screen
 * resumes, and the presenter hands the result back through the DetailView callbacks. showOrder
 * rebuilds one row per ticket and turns the first ticket still waiting to be used into a QR code;
 * when no ticket is usable, the QR image is hidden.
 */
package com.belvonor.app.order.service.ticket;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.order.detail2.DetailPresenter;
import com.belvonor.app.order.detail2.DetailView;
import com.belvonor.app.order.helper.OrderNavigator;
import com.belvonor.app.order.model2.OrderDetail;
import com.belvonor.yitian.gogo.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.util.DensityUtils;

/**
 * 惠享券: the voucher codes of a local-service order ("id"), each with its state, and the first
 * code still to be used as a QR code for the shop to scan. After a payment ("fromPay") the screen
 * says that the order is paid. The order is loaded like the service-order detail
 * (DetailPresenter, findOrderInfo).
 */
public class OrderDetailFragment extends LoadingFragment implements DetailView {

    /**
     * Stays "" when the arguments carry no "id"; the load is still made with that empty id.
     */
    private String orderId = "";
    private boolean fromPay = false;
    /**
     * Created in readArguments so that it already exists when the first onResume loads the order.
     */
    private DetailPresenter presenter;

    private TextView paySuccessText;
    private TextView serviceNameText;
    private TextView supplierText;
    private TextView validityText;
    private ImageView qrImage;
    private LinearLayout codeLayout;
    private TextView orderNumberText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before findViews, since initViews reads fromPay.
        readArguments();
        setContentView(R.layout.fragment_service_ticket_detail);
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading again on every resume keeps the ticket states current when the member comes back
        // to this screen.
        presenter.loadOrder(getActivity(), orderId);
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("id")) {
                orderId = bundle.getString("id");
            }
            // Defaults to false, so the paid notice stays hidden unless the caller asks for it.
            fromPay = bundle.getBoolean("fromPay", false);
        }
        presenter = new DetailPresenter(this);
    }

    @Override
    protected void findViews() {
        paySuccessText = (TextView) findViewById(R.id.service_ticket_pay_success);
        serviceNameText = (TextView) findViewById(R.id.service_ticket_service_name);
        supplierText = (TextView) findViewById(R.id.service_ticket_supplier);
        validityText = (TextView) findViewById(R.id.service_ticket_validity);
        qrImage = (ImageView) findViewById(R.id.service_ticket_qr);
        codeLayout = (LinearLayout) findViewById(R.id.service_ticket_codes);
        orderNumberText = (TextView) findViewById(R.id.service_ticket_order_number);
        initViews();
    }

    @Override
    protected void initViews() {
        // The notice depends only on the arguments and is set once; later reloads leave it as it
        // is.
        paySuccessText.setVisibility(fromPay ? View.VISIBLE : View.GONE);
    }

    /**
     * DetailView callback that shows the loading indicator; onCancel hides it again.
     */
    @Override
    public void onConfirm() {
        showLoading();
    }

    @Override
    public void onCancel() {
        hideLoading();
    }

    @Override
    public void showOrder(OrderDetail order) {
        // A null order leaves whatever the screen already shows.
        if (order == null) {
            return;
        }
        serviceNameText.setText(order.getServiceName());
        supplierText.setText(order.getSupplierName());
        validityText.setText(OrderNavigator.validityText(order.getBeginTime(), order.getEndTime()));
        orderNumberText.setText("订单号：" + order.getOrderNumber());
        // Clears the old rows first. Every resume calls showOrder again, so without this the rows
        // would pile up.
        codeLayout.removeAllViews();
        // Holds the first ticket in list order whose state is 2. For example, states 3, 2, 2 give
        // the second ticket's code, and states 3, 4 leave it empty so the QR image is hidden.
        String usableCode = "";
        for (int i = 0; i < order.getServices().size(); i++) {
            OrderDetail.ServiceTicket ticket = order.getServices().get(i);
            // Inflated against codeLayout without attaching, so the row gets that parent's layout
            // params; addView then attaches it. Labels count from 1.
            View row = layoutInflater.inflate(R.layout.item_service_ticket_code, codeLayout, false);
            ((TextView) row.findViewById(R.id.service_ticket_code_index)).setText("券码" + (i + 1) + "：");
            ((TextView) row.findViewById(R.id.service_ticket_code_number)).setText(formatCode(ticket.getVerificationCode()));
            ((TextView) row.findViewById(R.id.service_ticket_code_state)).setText(stateText(ticket.getOrderItemState()));
            codeLayout.addView(row);
            if (TextUtils.isEmpty(usableCode) && ticket.getOrderItemState() == 2) {
                usableCode = ticket.getVerificationCode();
            }
        }
        showQrCode(usableCode);
    }

    /**
     * Ticket states: 2 not used yet, 3 used, 4 refunded.
     */
    private String stateText(int orderItemState) {
        // Any state other than 2, 3 or 4, for example 1, gives an empty label.
        switch (orderItemState) {
            case 2:
                return "待使用";
            case 3:
                return "已使用";
            case 4:
                return "已退款";
            default:
                return "";
        }
    }

    /**
     * Groups the code in fours for reading aloud, e.g. "123456789012" gives "1234 5678 9012".
     */
    private String formatCode(String code) {
        // A null code gives an empty string rather than an exception.
        if (code == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            // A space goes in only before positions 4, 8, 12 and so on, so there is never a
            // trailing space: "1234" stays "1234" and "12345" becomes "1234 5".
            if (i > 0 && i % 4 == 0) {
                builder.append(' ');
            }
            builder.append(code.charAt(i));
        }
        return builder.toString();
    }

    private void showQrCode(String code) {
        // Without a usable code the image is hidden instead of showing an old or empty QR code.
        if (TextUtils.isEmpty(code)) {
            qrImage.setVisibility(View.GONE);
            return;
        }
        // Asks for a 200 dp square in device pixels. The bitmap is then sized from the returned
        // matrix, not from this request.
        int size = DensityUtils.dpToPx(200);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size, size);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The pixel array is filled row by row, so with a width of 400 the module at x
                    // 3, y 2 goes to index 2 × 400 + 3 = 803; set modules become black and all
                    // others white.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals the width, matching how the array was filled above.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            qrImage.setImageBitmap(bitmap);
            qrImage.setVisibility(View.VISIBLE);
        } catch (WriterException e) {
            e.printStackTrace();
            qrImage.setVisibility(View.GONE);
        }
    }
}
