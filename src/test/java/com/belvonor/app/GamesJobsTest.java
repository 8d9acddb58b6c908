/*
 * Drives the promotional game screens under Robolectric and checks their effects on the test
 * server's JSON collections. openGame opens the activity list, taps an entry and builds the game
 * screen from the intent that tap queued. waitForDialog polls the activity's support fragment
 * manager until a dialog fragment of the wanted class is added and has a created Dialog; find and
 * dialogText then read views through that Dialog. member searches a collection for a row with a
 * matching field, so each test can assert on server state after the UI has acted. The shake test
 * registers a fake accelerometer before the game opens, so the screen has a sensor to listen on.
 */
package com.belvonor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvonor.app.dialog.EditDialog;
import com.belvonor.yitian.gogo.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import obvara.consumer.activity.ActivityListFragment;
import obvara.consumer.base.ContainerFullActivity;

/**
 * The promotional games: the home's 活动 entrance lists the activities; shake to win and the golden egg draw a
 * prize from the server.
 */
public class GamesJobsTest extends AppTestBase {

    /**
     * Both tests log in with this account and expect it as the member on the game win rows and the
     * wallet row.
     */
    private static final String ACCOUNT = "13800000000";

    /** Opens the activity list as the home's 活动 entrance does and taps the named activity. */
    private ContainerFullActivity openGame(String name) {
        // The list is opened with no arguments, the same way for both games, so each test reaches
        // its game only through the list row it taps.
        Activity list = open(ActivityListFragment.class.getName(), "活动列表", null).get();
        clickText(list, name);
        // getNextStartedActivity returns the queued intent and removes it, so the assertNotNull
        // that follows fails if the tap started nothing.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertNotNull("the game did not open", intent);
        // Building from the captured intent delivers its extras to the game as a real start would,
        // and setup takes the activity through create, start and resume.
        ContainerFullActivity game = Robolectric.buildActivity(ContainerFullActivity.class, intent).setup().get();
        idle();
        return game;
    }

    /**
     * The unchecked cast of the stored fragment to D holds, because only fragments that pass
     * type.isInstance are ever stored.
     */
    @SuppressWarnings("unchecked")
    private static <D extends DialogFragment> D waitForDialog(FragmentActivity activity, Class<D> type) {
        // A one-element array lets the polling lambda pass the matched fragment out, since a
        // lambda may capture only effectively final locals.
        Object[] found = new Object[1];
        try {
            waitFor(type.getSimpleName(), () -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // Being added is not enough, because find and dialogText read views through
                // getDialog, which has to return the created Dialog.
                if (type.isInstance(fragment) && fragment.isAdded() && ((DialogFragment) fragment).getDialog() != null) {
                    found[0] = fragment;
                    return true;
                }
            }
            return false;
            });
        } catch (AssertionError e) {
            // On timeout the rethrown error also lists the fragments that are present and the
            // screen's texts, so a failure shows what appeared instead.
            throw new AssertionError(e.getMessage() + "; fragments " + activity.getSupportFragmentManager().getFragments()
                    + "; screen " + texts(activity));
        }
        return (D) found[0];
    }

    private static View find(DialogFragment dialog, int id) {
        // Requires a dialog fragment whose Dialog has been created, as waitForDialog ensures;
        // otherwise getDialog returns null and this call throws.
        return dialog.getDialog().findViewById(id);
    }

    private static String dialogText(DialogFragment dialog, int id) {
        // The id must name a TextView or a subclass such as EditText, because the view is cast
        // before its text is read.
        return ((TextView) find(dialog, id)).getText().toString();
    }

    /**
     * Scans the array in order and returns the first matching row, or null when none matches;
     * callers dereference the result or assert it is not null.
     */
    private static JSONObject member(JSONArray rows, String key, String value) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(key).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    // Shake: the activity code is asked and joined; a shake the accelerometer reports wins the coupon the server
    // drew, which is then among my coupons.
    @Test
    public void shakeWithTheActivityCodeWinsTheDrawnCoupon() throws Exception {
        // The login has to come first, because the join and the draw are recorded against the
        // logged-in account.
        login(ACCOUNT, "123456");
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is added to the shadow SensorManager before the game opens, so it is already
        // there when the screen looks for an accelerometer.
        shadowOf(sensors).addSensor(accelerometer);
        ContainerFullActivity game = openGame("摇一摇领好券");

        // The code prompt appears without any tap, once the game has loaded.
        EditDialog code = waitForDialog(game, EditDialog.class);
        ((EditText) find(code, R.id.dialog_content)).setText("1234");
        find(code, R.id.dialog_button_confirm).performClick();
        // A wrong code has to leave gameJoins empty and bring up a new prompt; comparing against
        // the dismissed instance tells the new EditDialog from the old one.
        waitFor("the wrong code refused", () -> server.collection("gameJoins").length() == 0
                && waitForNewCodeDialog(game, code) != null);
        EditDialog again = waitForNewCodeDialog(game, code);
        ((EditText) find(again, R.id.dialog_content)).setText("8888");
        find(again, R.id.dialog_button_confirm).performClick();

        // The shake counts as armed once a listener has registered; by then the join with the
        // right code has been stored, which is why exactly one gameJoins row is expected.
        waitFor("the shake to be armed", () -> shadowOf(sensors).getListeners().size() > 0);
        assertEquals(1, server.collection("gameJoins").length());
        // A single synthetic event is delivered directly to every registered listener, with no
        // real sensor involved.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{20f, 3f, 9.8f}).setTimestamp(1).build());

        DialogFragment win = waitForDialog(game, obvara.consumer.activity.shake.ui.CouponWinDialog.class);
        assertTrue(dialogText(win, R.id.win_coupon_message).startsWith("20元抵用券 已放入您的账户中"));
        // The draw is stored under activity ga1 with the account as member, while the coupon row
        // mc3 belongs to member k1, so the two collections identify the member differently.
        JSONObject drawn = member(server.collection("gameWins"), "activityId", "ga1");
        assertEquals(ACCOUNT, drawn.getString("member"));
        JSONObject coupon = member(server.collection("memberCoupons"), "couponId", "mc3");
        assertNotNull("the coupon is not among the member's", coupon);
        assertEquals("k1", coupon.getString("member"));
    }

    /**
     * Looks through the fragments once without waiting and returns an added, shown EditDialog
     * other than old, or null; the test repeats it inside waitFor to get polling.
     */
    private static EditDialog waitForNewCodeDialog(FragmentActivity activity, EditDialog old) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EditDialog && fragment != old && fragment.isAdded() && ((EditDialog) fragment).getDialog() != null) {
                return (EditDialog) fragment;
            }
        }
        return null;
    }

    // Golden egg: the smashed egg wins the money the server drew into the wallet; a second try is refused with
    // the server's answer.
    @Test
    public void goldenEggWinsOnceAndASecondTryIsRefused() throws Exception {
        login(ACCOUNT, "123456");
        // The starting balance is read first, so the later checks compare a difference and not a
        // fixed amount.
        double before = member(server.collection("wallets"), "member", ACCOUNT).getDouble("balance");
        ContainerFullActivity game = openGame("砸金蛋赢现金");
        // Eggs are tapped only after their container is shown, which happens once the game has
        // loaded.
        waitFor("the eggs", () -> game.findViewById(R.id.golden_egg_eggs).isShown());
        game.findViewById(R.id.golden_egg_egg1).performClick();

        DialogFragment win = waitForDialog(game, obvara.consumer.activity.shake.ui.WinMoneyDialog.class);
        // The prize shows with two decimals, while the wallet grows by 8.8, compared with a 0.001
        // tolerance for double arithmetic.
        assertEquals("\uffe58.80", dialogText(win, R.id.activity_win_money));
        assertEquals(before + 8.8, member(server.collection("wallets"), "member", ACCOUNT).getDouble("balance"), 0.001);

        // A fresh game screen and a different egg make sure the refusal does not come from the
        // first screen's state.
        ContainerFullActivity second = openGame("砸金蛋赢现金");
        waitFor("the eggs", () -> second.findViewById(R.id.golden_egg_eggs).isShown());
        second.findViewById(R.id.golden_egg_egg2).performClick();
        DialogFragment refused = waitForDialog(second, com.belvonor.app.dialog.SingleButtonDialog2.class);
        assertEquals("您已参与过本次活动", dialogText(refused, R.id.dialog_single_button_content));
        // Still one win and the same balance show that the refused second try changed nothing on
        // the server.
        assertEquals(1, server.collection("gameWins").length());
        assertEquals(before + 8.8, member(server.collection("wallets"), "member", ACCOUNT).getDouble("balance"), 0.001);
    }
}
