package com.belvonor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import obvara.consumer.base.ContainerActivity;
import obvara.consumer.user.model.User;
import standin.StandInServer;

/**
 * Base of the job tests: a fresh stand-in server on loopback for each test (app.server points at it), and the
 * ways a user works a screen: open it as the program does, find and click what shows, wait for the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // each test starts as a fresh install: the app's session singletons outlive Robolectric's reset
        for (String[] field : new String[][]{{"obvara.consumer.store.model.Store", "store"},
                {"obvara.consumer.suning.model.SuningManager", "suningAreas"},
                {"obvara.consumer.suning.model.SuningManager", "signature"},
                {"com.belvonor.cart.db.CartDao", "instance"},
                {"com.belvonor.cart.db.CartDatabaseHelper", "instance"}}) {
            java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        server = StandInServer.start(0);
        System.setProperty("app.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("app.server");
        server.stop();
    }

    /** Opens a screen in ContainerActivity with the extras BaseFragment.jump puts. */
    protected ActivityController<ContainerActivity> open(String className, String title, Bundle arguments) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class);
        intent.putExtra("className", className);
        intent.putExtra("title", title);
        if (arguments != null) {
            intent.putExtra("arguments", arguments);
        }
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * Logs a member in the way the program does: LoginFragment (as BaseFragment.jumpLogin opens it) with the
     * account and password typed in and 登录 clicked, against the stand-in server; returns once User shows the
     * member logged in (the seeded member is "13800000000" / "123456").
     */
    protected void login(String account, String password) {
        ActivityController<ContainerActivity> controller = open("obvara.consumer.user.login.LoginFragment", "会员登录", null);
        ContainerActivity activity = controller.get();
        ((android.widget.EditText) activity.findViewById(com.belvonor.yitian.gogo.R.id.login_account)).setText(account);
        ((android.widget.EditText) activity.findViewById(com.belvonor.yitian.gogo.R.id.login_password)).setText(password);
        activity.findViewById(com.belvonor.yitian.gogo.R.id.login_confirm).performClick();
        waitFor("the login of " + account, () -> User.getUser().isLogin() && account.equals(User.getUser().getUseraccount()));
    }

    @SuppressWarnings("unchecked")
    protected static <F extends Fragment> F fragment(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                return (F) fragment;
            }
        }
        throw new AssertionError("no fragment in " + activity);
    }

    /** Runs the main looper until the condition holds (answers from the server arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Waits until a visible text view of the activity shows exactly this text, and returns it. */
    protected static TextView waitForText(Activity activity, String text) {
        TextView[] found = new TextView[1];
        try {
            waitFor("\"" + text + "\"", () -> (found[0] = findText(activity.getWindow().getDecorView(), text)) != null);
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not shown; screen shows " + texts(activity));
        }
        return found[0];
    }

    /** Clicks the visible view showing this text (or its nearest clickable parent). */
    protected static void clickText(Activity activity, String text) {
        View view = waitForText(activity, text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Taps the row of a list or grid that shows this text, as AdapterView does for a touch. */
    protected static void clickItem(Activity activity, String text) {
        View view = waitForText(activity, text);
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        idle();
    }

    protected static TextView findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every visible text of the activity, in view order. */
    protected static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
