/*
 * Hosts a single fragment full screen under a simple title row with a back button. onCreate sets
 * the fullscreen window flag and the layout. parseIntent reads fragmentName, fragmentTitle,
 * parameters and an optional hideTitle flag from the extras and builds the fragment by reflection,
 * and initViews then runs loadData and bindListeners. Fragments can add icons or text to the title
 * row and swap the back action.
 */
package obvara.consumer.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

import obvara.consumer.util.DensityUtils;

public class ContainerFullActivity extends BaseActivity {

    private LinearLayout backButton;
    private TextView titleText;
    private LinearLayout titleLayout;

    private String fragmentName = "";
    private String fragmentTitle = "";
    private Bundle parameters;
    /**
     * parseIntent expects the launching intent to carry extras, as startFullContainer always
     * supplies them.
     */
    private Bundle extras;

    private Fragment fragment;

    /**
     * Set only when the extras carry hideTitle; when true the whole title row is hidden.
     */
    private boolean hideTitle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the window hides the status bar while this screen shows.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_container_full);
        parseIntent();
        initViews();
    }

    private void parseIntent() {
        extras = getIntent().getExtras();
        if (extras.containsKey("fragmentName")) {
            fragmentName = extras.getString("fragmentName");
        }
        if (extras.containsKey("fragmentTitle")) {
            fragmentTitle = extras.getString("fragmentTitle");
        }
        if (extras.containsKey("parameters")) {
            parameters = extras.getBundle("parameters");
        }
        if (extras.containsKey("hideTitle")) {
            hideTitle = extras.getBoolean("hideTitle");
        }
        // Same reflection path as ContainerActivity: the class needs a public no-argument
        // constructor, and a caught failure leaves fragment null.
        if (fragmentName.length() > 0) {
            try {
                fragment = (Fragment) Class.forName(fragmentName).newInstance();
                if (parameters != null) {
                    fragment.setArguments(parameters);
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initViews() {
        titleLayout = (LinearLayout) findViewById(R.id.container_title_layout);
        backButton = (LinearLayout) findViewById(R.id.container_back);
        titleText = (TextView) findViewById(R.id.container_title);
        loadData();
        bindListeners();
    }

    @Override
    protected void loadData() {
        if (hideTitle) {
            titleLayout.setVisibility(View.GONE);
        }
        titleText.setText(fragmentTitle);
        // There is no check for a restored fragment here: each creation commits the fragment built
        // from the intent into container_fragment, replacing whatever was there.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, fragment).commit();
        }
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void addActionIcon(int imageRes, String tag, View.OnClickListener listener) {
        // Appended to the title row after its existing children, 48 dp wide with no padding;
        // CENTER_INSIDE shrinks a large image but never enlarges a small one.
        ImageView icon = new ImageView(this);
        icon.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(48), LinearLayout.LayoutParams.MATCH_PARENT));
        icon.setTag(tag);
        icon.setBackgroundResource(R.drawable.selector_trans_divider);
        icon.setImageResource(imageRes);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setOnClickListener(listener);
        titleLayout.addView(icon);
    }

    public void addActionText(String label, View.OnClickListener listener) {
        // Padding is 8 dp on each side, the width is at least 48 dp, and the text uses the
        // textColorSecond color.
        TextView text = new TextView(this);
        text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        text.setPadding(DensityUtils.dpToPx(8), 0, DensityUtils.dpToPx(8), 0);
        text.setText(label);
        text.setMinWidth(DensityUtils.dpToPx(48));
        text.setBackgroundResource(R.drawable.selector_trans_divider);
        text.setTextColor(getResources().getColor(R.color.textColorSecond));
        text.setGravity(Gravity.CENTER);
        text.setOnClickListener(listener);
        titleLayout.addView(text);
    }

    public void setBackListener(View.OnClickListener listener) {
        // Replaces the finish listener set in bindListeners.
        backButton.setOnClickListener(listener);
    }

}
