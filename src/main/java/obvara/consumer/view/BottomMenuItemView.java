/*
 * Builds a bottom-menu item in code as a vertical, centred column with an icon above a small
 * label, configured from XML attributes or from fixed defaults when created without them.
 * Selection swaps between two icons and two text colours, and the item also carries a fragment
 * class name that BottomMenuView instantiates when the item is chosen. Icon size depends on a
 * stored "update" preference read once at construction.
 */
package obvara.consumer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.PreferenceUtils;

public class BottomMenuItemView extends LinearLayout {

    /**
     * fragment holds a fully qualified class name, which BottomMenuView loads by reflection and
     * uses as its cache key.
     */
    private String label, fragment;
    private int image, imageSelected, textColor, textSelectColor;

    private ImageView imageView;
    private TextView textView;

    public BottomMenuItemView(Context context) {
        super(context);
        init(null);
    }

    public BottomMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        if (attrs != null) {
            // Attributes are read by index, so 0 to 5 must line up with each attribute's position
            // in R.styleable.BottomMenuItemView; an absent resource yields 0 and an absent string
            // yields null.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BottomMenuItemView);
            image = a.getResourceId(0, 0);
            imageSelected = a.getResourceId(1, 0);
            label = a.getString(2);
            textColor = a.getColor(4, ContextCompat.getColor(getContext(), R.color.common_main));
            textSelectColor = a.getColor(5, ContextCompat.getColor(getContext(), R.color.ui_text_second));
            fragment = a.getString(3);
            a.recycle();
        } else {
            // Without attributes the item falls back to the home icons, an empty label and the
            // base Fragment class, so selecting it shows an empty Fragment.
            image = R.mipmap.v300_icon_main_home;
            imageSelected = R.mipmap.v300_icon_main_home_true;
            textColor = ContextCompat.getColor(getContext(), R.color.common_main);
            textSelectColor = ContextCompat.getColor(getContext(), R.color.ui_text_second);
            label = "";
            fragment = Fragment.class.getName();
        }
        // The stored "update" flag picks a 44×35 dp icon box instead of 24×24 dp; otherwise both
        // branches build the same ImageView.
        boolean update = PreferenceUtils.getBoolean("update", false);
        if (update) {
            imageView = new ImageView(getContext());
            LayoutParams layoutParams = new LayoutParams(DensityUtils.dpToPx(44), DensityUtils.dpToPx(35));
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(image);
            addView(imageView);
        } else {
            imageView = new ImageView(getContext());
            LayoutParams layoutParams = new LayoutParams(DensityUtils.dpToPx(24), DensityUtils.dpToPx(24));
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(image);
            addView(imageView);
        }

        textView = new TextView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setText(label);
        // Starts in a fixed grey; the configured colours only apply once setSelected or
        // setTextResource runs.
        textView.setTextColor(Color.parseColor("#999999"));
        addView(textView);
    }

    /**
     * Selected shows imageSelected with textColor, unselected shows image with textSelectColor;
     * BottomMenuView calls this on every item at each selection.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        imageView.setImageResource(selected ? imageSelected : image);
        textView.setTextColor(selected ? textColor : textSelectColor);
    }

    /**
     * Stores both icons and redraws whichever matches the current selected state, so it is safe to
     * call before or after selection.
     */
    public void setImageResource(int resource, int selectedResource) {
        image = resource;
        imageSelected = selectedResource;
        imageView.setImageResource(isSelected() ? imageSelected : image);
    }

    /**
     * color is used while selected and selectColor while not, matching setSelected.
     */
    public void setTextResource(int color, int selectColor) {
        textColor = color;
        textSelectColor = selectColor;
        textView.setTextColor(isSelected() ? textColor : textSelectColor);
    }

    public String getLabel() {
        return label;
    }

    public String getFragment() {
        return fragment;
    }

}
