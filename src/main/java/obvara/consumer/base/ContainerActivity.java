/*
 * Hosts a single fragment named by the launching intent under a navigation bar with a back arrow,
 * a title and a row of action views. onCreate sets the layout, and parseIntent reads className,
 * title and arguments and builds the fragment by reflection. initViews then finds the bar views
 * and runs loadData and bindListeners. The hosted fragment customises the bar through the public
 * setters, many of which are aliases forwarding to one underlying setter. A key listener set by
 * the fragment sees key presses before the default handling does.
 */
package obvara.consumer.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

import obvara.consumer.util.DensityUtils;

public class ContainerActivity extends BaseActivity {

    /**
     * Looked up in initViews; every bar setter uses them, so the setters may only be called after
     * onCreate has run.
     */
    private FrameLayout navigationBar, navigationBarBackground, navigationBarTitleLayout;
    private TextView navigationBarTitleText;
    private ImageView navigationBarBack;
    private LinearLayout navigationBarActions;
    private TextView navigationBarCancel;
    /**
     * Built in parseIntent, or replaced by the restored instance in loadData; stays null if the
     * class name is empty or can't be instantiated.
     */
    private Fragment fragment;
    private Bundle arguments;

    /**
     * Single slot shared by setKeyDownListener and its aliases; the last listener set wins.
     */
    private KeyListener keyDownListener;

    /**
     * Empty defaults so the title text and the class-name check have a value when the intent lacks
     * these extras.
     */
    private String className = "";
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before parseIntent and initViews, since initViews looks the bar
        // views up in it.
        setContentView(R.layout.v228_activity_container);
        parseIntent();
        initViews();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("className")) {
            className = intent.getStringExtra("className");
        }
        if (intent.hasExtra("title")) {
            title = intent.getStringExtra("title");
        }
        if (intent.hasExtra("arguments")) {
            arguments = intent.getBundleExtra("arguments");
        }
        if (!TextUtils.isEmpty(className)) {
            try {
                // The class needs a public no-argument constructor; any of the three caught
                // failures leaves fragment null, so loadData adds nothing and only the bar shows.
                fragment = (Fragment) Class.forName(className).newInstance();
                if (arguments != null) {
                    fragment.setArguments(arguments);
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
        navigationBar = (FrameLayout) findViewById(R.id.container_navigation_bar);
        navigationBarBackground = (FrameLayout) findViewById(R.id.container_navigation_bar_background);
        navigationBarTitleLayout = (FrameLayout) findViewById(R.id.container_navigation_bar_title);
        navigationBarTitleText = (TextView) findViewById(R.id.container_navigation_bar_title_text);
        navigationBarBack = (ImageView) findViewById(R.id.container_navigation_bar_back);
        navigationBarActions = (LinearLayout) findViewById(R.id.container_navigation_bar_action);
        navigationBarCancel = (TextView) findViewById(R.id.container_navigation_bar_cancel);
        loadData();
        bindListeners();
    }

    @Override
    protected void loadData() {
        // The title from the intent, or empty when it had none.
        navigationBarTitleText.setText(title);
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.container_fragment);
        if (restored != null) {
            // After a restore, the fragment the manager brought back is kept with its state.
            fragment = restored;
        } else if (fragment != null) {
            // On a first creation, the fragment built from the intent is added with replace and commit.
            getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, fragment).commit();
        }
    }

    @Override
    protected void bindListeners() {
        // The default back action closes the container; setNavigationBarBackListener and its alias
        // replace it.
        navigationBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setNavigationBarBackgroundColor(int color) {
        // The background layout's children are removed first so only the plain color shows.
        navigationBarBackground.removeAllViews();
        navigationBarBackground.setBackgroundColor(color);
    }

    public void setNavigationBarTitleText(String title) {
        // Stored as well, so the title field holds the latest text rather than the intent's.
        this.title = title;
        navigationBarTitleText.setText(title);
    }

    public void setNavigationBarTitleColor(int color) {
        navigationBarTitleText.setTextColor(color);
    }

    public void setNavigationBarTitle(View v) {
        // Any earlier custom title view is removed first, so repeated calls don't stack views.
        navigationBarTitleLayout.removeAllViews();
        navigationBarTitleLayout.addView(v);
    }

    public void setNavigationBarBackIcon(int iconId) {
        navigationBarBack.setImageResource(iconId);
    }

    public void hideNavigationBar() {
        navigationBar.setVisibility(View.GONE);
    }

    /**
     * Each call appends another view to the action row and stores the tag on it;
     * clearNavigationBarActions removes them all. The icon is 48 dp wide and full bar height, with
     * 12 dp padding on every side, so the image fits a 24 dp square.
     */
    public void addNavigationBarIcon(int imageRes, String tag, View.OnClickListener listener) {
        ImageView icon = new ImageView(this);
        icon.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(48), LinearLayout.LayoutParams.MATCH_PARENT));
        icon.setTag(tag);
        icon.setPadding(DensityUtils.dpToPx(12), DensityUtils.dpToPx(12), DensityUtils.dpToPx(12), DensityUtils.dpToPx(12));
        icon.setBackgroundResource(R.drawable.selector_trans_divider);
        icon.setImageResource(imageRes);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setOnClickListener(listener);
        navigationBarActions.addView(icon);
    }

    /**
     * Same as addNavigationBarIcon except the padding is given in dp: padding 8 leaves a 32 dp
     * image area in the 48 dp box, and padding 12 matches the other method.
     */
    public void addNavigationBarIconWithPadding(int imageRes, String tag, View.OnClickListener listener, int padding) {
        ImageView icon = new ImageView(this);
        icon.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(48), LinearLayout.LayoutParams.MATCH_PARENT));
        icon.setTag(tag);
        icon.setPadding(DensityUtils.dpToPx(padding), DensityUtils.dpToPx(padding), DensityUtils.dpToPx(padding), DensityUtils.dpToPx(padding));
        icon.setBackgroundResource(R.drawable.selector_trans_divider);
        icon.setImageResource(imageRes);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setOnClickListener(listener);
        navigationBarActions.addView(icon);
    }

    public void setNavigationBarCancel(View.OnClickListener listener) {
        // The back arrow is hidden so the cancel text takes its place, and the given listener is
        // the text's only action.
        hideNavigationBarBack();
        navigationBarCancel.setVisibility(View.VISIBLE);
        navigationBarCancel.setBackgroundResource(R.drawable.selector_trans_divider);
        navigationBarCancel.setOnClickListener(listener);
    }

    public void addNavigationBarText(String label, View.OnClickListener listener) {
        // Uses the common_title_sub color resource.
        addNavigationBarTextWithColor(label, getResources().getColor(R.color.common_title_sub), listener);
    }

    public void addNavigationBarTextWithColor(String label, int color, View.OnClickListener listener) {
        TextView text = new TextView(this);
        // The width wraps the label but is never less than 64 dp, with 16 dp padding left and
        // right and a 14 dp text size.
        text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        text.setPadding(DensityUtils.dpToPx(16), 0, DensityUtils.dpToPx(16), 0);
        text.setMinWidth(DensityUtils.dpToPx(64));
        text.setGravity(Gravity.CENTER);
        text.setBackgroundResource(R.drawable.selector_trans_divider);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        text.setText(label);
        text.setTextColor(color);
        text.setOnClickListener(listener);
        navigationBarActions.addView(text);
    }

    public void addActionView(View v) {
        // The caller sizes the view; clearNavigationBarActions removes it along with the rest.
        navigationBarActions.addView(v);
    }

    public void clearNavigationBarActions() {
        navigationBarActions.removeAllViews();
    }

    public void setKeyDownListener(KeyListener listener) {
        keyDownListener = listener;
    }

    public void setNavigationBarBackListener(View.OnClickListener listener) {
        navigationBarBack.setOnClickListener(listener);
    }

    public void hideNavigationBarBack() {
        navigationBarBack.setVisibility(View.GONE);
    }

    // The names below are the ones screens call for the members above. Full-page screens with a
    // header of their own (web pages, shop home, product detail, search) hide the container's bar
    // through hideTitleBar, initDisconnectView or onFragmentViewCreated.

    public void hideTitleBar() {
        hideNavigationBar();
    }

    public void initDisconnectView() {
        hideNavigationBar();
    }

    public void onFragmentViewCreated() {
        hideNavigationBar();
    }

    /**
     * The container has no bottom bar, so there is nothing to hide.
     */
    public void hideBottomBar() {
    }

    /**
     * All three key setters write the same keyDownListener slot.
     */
    public void setOnKeyDownListener(KeyListener listener) {
        setKeyDownListener(listener);
    }

    public void setKeyListener(KeyListener listener) {
        setKeyDownListener(listener);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        setNavigationBarBackListener(listener);
    }

    public void setTitleBarColor(int color) {
        setNavigationBarBackgroundColor(color);
    }

    public void setTitleTextColor(int color) {
        setNavigationBarTitleColor(color);
    }

    public void setBackIcon(int iconId) {
        setNavigationBarBackIcon(iconId);
    }

    public void setPageTitle(String title) {
        setNavigationBarTitleText(title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The listener gets the key first; returning true consumes it, otherwise the activity's
        // default handling runs, such as back closing the screen.
        if (keyDownListener != null && keyDownListener.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
