/*
 * Base fragment that opens other screens by starting a container activity, passing the target
 * fragment's class name, title and arguments as intent extras. It also forwards title-bar button
 * setup to the host ContainerActivity. It holds shared helpers for login gating, product and
 * payment screens, image URLs, input checks, network state and rounded bitmaps. onCreate sets up
 * the shared inflater and the two-decimal formatter, so subclasses can use them only after that
 * callback.
 */
package obvara.consumer.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.belvonor.app.pay.MoneyPayFragment;
import com.belvonor.app.pay.model.ModelPayData;
import com.belvonor.app.product.ProductDetailFragment;
import com.belvonor.app.product.ProductListFragment;
import com.belvonor.yitian.gogo.R;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.user.login.LoginFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.util.KeyboardUtils;
import obvara.consumer.util.PasswordEncoder;
import obvara.consumer.view.Notify;

public class BaseFragment extends Fragment {

    /**
     * Paging defaults for subclasses to use, with page 0 first and 20 items per page; nothing in
     * this class reads them.
     */
    public int pagenum = 0;
    public int pagesize = 20;

    public LayoutInflater layoutInflater;
    /**
     * Formats amounts with exactly two decimals, for example 3.5 becomes "3.50" and 2 becomes
     * "2.00".
     */
    public DecimalFormat decimalFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Runs from onCreate, when the fragment is already attached, so getActivity() is non-null
     * here.
     */
    private void init() {
        layoutInflater = LayoutInflater.from(getActivity());
        decimalFormat = new DecimalFormat("0.00");
    }

    protected void jump(String className, String title) {
        jump(className, title, null);
    }

    /**
     * ContainerActivity reads the extras "className", "title" and the optional "arguments" bundle;
     * "arguments" is added only when a bundle is given.
     */
    protected void jump(String className, String title, Bundle bundle) {
        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        intent.putExtra("className", className);
        intent.putExtra("title", title);
        if (bundle != null) {
            intent.putExtra("arguments", bundle);
        }
        startActivity(intent);
    }

    /**
     * Uses a different extra layout from jump: the keys are "fragmentName", "fragmentTitle" and
     * "parameters", wrapped in a single Bundle. "parameters" is stored even when it is null.
     */
    protected void jumpFull(String className, String title, Bundle bundle) {
        Intent intent = new Intent(getActivity(), ContainerFullActivity.class);
        Bundle b = new Bundle();
        b.putString("fragmentName", className);
        b.putString("fragmentTitle", title);
        b.putBundle("parameters", bundle);
        intent.putExtras(b);
        startActivity(intent);
    }

    protected void jumpForResult(String className, String title, int requestCode) {
        jumpForResult(className, title, null, requestCode);
    }

    /**
     * Same extras as jump, but the result comes back to this fragment's onActivityResult with the
     * given requestCode.
     */
    protected void jumpForResult(String className, String title, Bundle bundle, int requestCode) {
        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        intent.putExtra("className", className);
        intent.putExtra("title", title);
        if (bundle != null) {
            intent.putExtra("arguments", bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Returns the bundle to the caller of jumpForResult as RESULT_OK and closes the host activity,
     * so nothing should run on this screen afterwards.
     */
    protected void setResult(Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        getActivity().setResult(getActivity().RESULT_OK, intent);
        getActivity().finish();
    }

    protected void jumpLogin() {
        jump(LoginFragment.class.getName(), "会员登录");
    }

    protected void jumpAfterLogin(String className, String title) {
        jumpAfterLogin(className, title, null);
    }

    /**
     * When the user is not logged in, the intended destination is packed into the login screen's
     * arguments with the "jumpAfterLogin" flag. This lets the login screen know where the user was
     * heading.
     */
    protected void jumpAfterLogin(String className, String title, Bundle bundle) {
        if (User.getUser().isLogin()) {
            jump(className, title, bundle);
        } else {
            Notify.show("请先登录");
            Bundle b = new Bundle();
            b.putBoolean("jumpAfterLogin", true);
            b.putString("className", className);
            b.putString("title", title);
            if (bundle != null) {
                b.putBundle("arguments", bundle);
            }
            jump(LoginFragment.class.getName(), "会员登录", b);
        }
    }

    /**
     * The three filter values are passed unchanged as arguments to the product list screen.
     */
    protected void jumpProductList(String title, String filter_classid, int filter_type, int filter_mall) {
        Bundle bundle = new Bundle();
        bundle.putString("filter_classid", filter_classid);
        bundle.putInt("filter_type", filter_type);
        bundle.putInt("filter_mall", filter_mall);
        jump(ProductListFragment.class.getName(), title, bundle);
    }

    protected void showProductDetail(String spuId) {
        Bundle bundle = new Bundle();
        bundle.putString("spuId", spuId);
        jump(ProductDetailFragment.class.getName(), "商品详情", bundle);
    }

    /**
     * Same as the single-argument form, with an added "useFqf" flag in the arguments.
     */
    protected void showProductDetail(String spuId, boolean useFqf) {
        Bundle bundle = new Bundle();
        bundle.putString("spuId", spuId);
        bundle.putBoolean("useFqf", useFqf);
        jump(ProductDetailFragment.class.getName(), "商品详情", bundle);
    }

    /**
     * Every title-bar helper below goes through getContainerActivity, so each one needs the host
     * activity to be a ContainerActivity.
     */
    protected void clearTitleButton() {
        getContainerActivity().clearNavigationBarActions();
    }

    protected void addImageButton(int resid, String text, View.OnClickListener onClickListener) {
        getContainerActivity().addNavigationBarIcon(resid, text, onClickListener);
    }

    protected void addImageButton(int resid, String text, View.OnClickListener onClickListener, int type) {
        getContainerActivity().addNavigationBarIconWithPadding(resid, text, onClickListener, type);
    }

    protected void addCancelButton(View.OnClickListener onClickListener) {
        getContainerActivity().setNavigationBarCancel(onClickListener);
    }

    protected void addTextButton(String text, View.OnClickListener onClickListener) {
        // Uses black_90 as the default text colour for a title-bar text button.
        addTextButton(text, getResources().getColor(R.color.black_90), onClickListener);
    }

    protected void addTextButton(String text, int color, View.OnClickListener onClickListener) {
        getContainerActivity().addNavigationBarTextWithColor(text, color, onClickListener);
    }

    protected void onBackButtonClick(View.OnClickListener onClickListener) {
        getContainerActivity().setNavigationBarBackListener(onClickListener);
    }

    protected void hideBackButton() {
        getContainerActivity().updateDisconnectView();
    }

    protected void setOnKeyDownListener(KeyListener keyListener) {
        getContainerActivity().setKeyDownListener(keyListener);
    }

    /**
     * The cast throws ClassCastException when the fragment is hosted by any other activity type.
     */
    protected ContainerActivity getContainerActivity() {
        return (ContainerActivity) getActivity();
    }

    /**
     * Paints an opaque rounded rectangle the size of the source, then draws the source with
     * SRC_IN. Pixels survive only inside the rectangle, so the corners stay transparent; only the
     * paint's alpha matters, not its grey colour.
     */
    protected Bitmap getRoundCornerBitmap(Bitmap bitmap, int roundPixels) {
        Bitmap roundCornerBitmap = Bitmap.createBitmap(
                bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundCornerBitmap);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        float roundPx = roundPixels;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return roundCornerBitmap;
    }

    /**
     * Appends the "@!350" suffix only once: "a.jpg" becomes "a.jpg@!350", and "a.jpg@!350" is
     * returned unchanged. A null URL throws NullPointerException.
     */
    protected String getSmallImageUrl(String sourceUrl) {
        if (!sourceUrl.endsWith("@!350")) {
            return sourceUrl + "@!350";
        }
        return sourceUrl;
    }

    protected String getBigImageUrl(String sourceUrl) {
        if (!sourceUrl.endsWith("@!600")) {
            return sourceUrl + "@!600";
        }
        return sourceUrl;
    }

    /**
     * Checks only that the string is non-empty and exactly 11 characters long; the characters
     * themselves are not checked.
     */
    protected boolean isPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
            return false;
        }
        return true;
    }

    /**
     * Accepts lengths 6 through 20 inclusive.
     */
    protected boolean isPassWord(String passWord) {
        return passWord.length() > 5 & passWord.length() < 21;
    }

    /**
     * Returns false when there is no active network; otherwise returns whether that network is
     * available.
     */
    protected boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo() != null ? manager
                .getActiveNetworkInfo().isAvailable() : false;
    }

    /**
     * Wraps an HTML fragment in a page with a device-width viewport and CSS that limits images to
     * the view width. The input is inserted as-is, without escaping.
     */
    protected String getHtmlFormated(String string) {
        return "<html><head><meta name=\"viewport\" "
                + "content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> "
                + "<style>img{max-width: 100%; width:auto; height:auto;}</style>"
                + "</head><body>" + string + "</body></html>";
    }

    /**
     * Appends a fixed suffix to the password before encoding it.
     */
    protected String getEncodedPassWord(String passWord) {
        return PasswordEncoder.encode(passWord + "{PASSWORD_SALT}");
    }

    /**
     * Masks all but the last four characters: "6222020012345678" becomes "**** **** **** 5678".
     * Input of four characters or fewer is appended whole after the mask.
     */
    protected String getSecretCardNuber(String cardNumber) {
        if (cardNumber.length() > 4) {
            return "**** **** **** "
                    + cardNumber.substring(cardNumber.length() - 4,
                    cardNumber.length());
        } else {
            return "**** **** **** " + cardNumber;
        }
    }

    protected void payMoney(int type, String title, String orderNumber, double money) {
        payMoney(type, title, orderNumber, money, 0, 0);
    }

    /**
     * Builds the pay data with a one-entry JSON map of type to order number; for example type 2
     * with order "A1" gives {"2":"A1"}. integral goes to setNumber and coupon to setPayment. If
     * the JSON build fails, the error is only printed and the payment screen is not opened.
     */
    protected void payMoney(int type, String title, String orderNumber, double money, int integral, int coupon) {
        try {
            ModelPayData infoEntity = new ModelPayData();
            infoEntity.setNumber(integral);
            infoEntity.setPayment(coupon);
            infoEntity.setPayDetail(title);
            infoEntity.setTotalMoney(money);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(String.valueOf(type), orderNumber);
            infoEntity.setOrderNumberAndTypes(jsonObject.toString());
            payMoney(infoEntity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void payMoney(ModelPayData infoEntity) {
        payMoney(infoEntity, false);
    }

    protected void payMoney(ModelPayData infoEntity, boolean showSuccess) {
        payMoney(infoEntity, showSuccess, false);
    }

    /**
     * Opens the payment screen for a result with request code 18, so subclasses should check for
     * 18 in onActivityResult. The pay data travels as a JSON string under "data".
     */
    protected void payMoney(ModelPayData infoEntity, boolean showSuccess, boolean fromFqzq) {
        Bundle bundle = new Bundle();
        bundle.putString("data", infoEntity.toJsonObject().toString());
        bundle.putBoolean("showSuccess", showSuccess);
        bundle.putBoolean("fromFqzq", fromFqzq);
        jumpForResult(MoneyPayFragment.class.getName(), "示例收银台", bundle,
                18);
    }

    public void hideSoftKeyBoard() {
        KeyboardUtils.hideKeyboardIfActive(getActivity());
    }
}
