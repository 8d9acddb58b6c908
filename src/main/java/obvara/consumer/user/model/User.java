/*
 * Holds the member the app acts for as one static User wrapping the member JSON. Its type tells a
 * member loaded from preferences apart from a visit user or nobody. init and setCurrentUser swap
 * the static field. Every getter reads a field of the wrapped JSON, except getCacheKey, which for
 * a member reads its own preference entry. The Grade is built once in the constructor from the
 * nested "grade" object.
 */
package obvara.consumer.user.model;

import android.text.TextUtils;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.util.PreferenceUtils;

/**
 * The member the app acts for. getUser() never returns null: with nobody logged in it is an empty,
 * logged-out user.
 * <p>
 * A logged-in member is the member JSON ("object" of the login reply) that LoginFragment saves
 * under CACHE_KEY_USER_JSON; init() reloads it from there (after login, after a profile refresh,
 * and after logout, when the key has been removed). setCurrentUser puts a member in place without
 * saving it, e.g. a customer that a store terminal looked up by phone (a "visit" user, type
 * TYPE_VISIT), who is not logged in on this device.
 */
public class User extends JsonWrapper {

    public static final String CACHE_KEY_USER_JSON = "CACHE_KEY_USER_JSON";
    public static final String CACHE_KEY_MONEY_SN = "CACHE_KEY_MONEY_SN";

    public static final int TYPE_NONE = 0;
    public static final int TYPE_MEMBER = 1;
    public static final int TYPE_VISIT = 2;

    /**
     * The current user, the same object getUser() returns.
     */
    public static User user = new User(null, TYPE_NONE);

    /**
     * Set only by the constructor: a user loaded by init is TYPE_MEMBER, the empty user is
     * TYPE_NONE, and a visit user gets whatever type its builder passes.
     */
    private final int type;
    private final Grade grade;

    public User(JSONObject jsonObject, int type) {
        super(jsonObject);
        this.type = type;
        // Built for every user, including the empty one created with a null JSON object.
        this.grade = new Grade(getJSONObject("grade"));
    }

    public static User getUser() {
        return user;
    }

    /**
     * Reloads the logged-in member from CACHE_KEY_USER_JSON; a missing or unreadable entry leaves
     * nobody logged in.
     */
    public static void init() {
        // The empty user is built first, so a missing entry or a JSONException leaves nobody
        // logged in rather than keeping the previous user.
        User loaded = new User(null, TYPE_NONE);
        String json = PreferenceUtils.getString(CACHE_KEY_USER_JSON, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                loaded = new User(new JSONObject(json), TYPE_MEMBER);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Assigned once at the end, so the old user stays current until the new one is complete.
        user = loaded;
    }

    public static void setCurrentUser(User currentUser) {
        // Null is replaced by an empty TYPE_NONE user, keeping getUser() non-null.
        user = currentUser != null ? currentUser : new User(null, TYPE_NONE);
    }

    /**
     * True for a member who logged in on this device (a saved member with an account).
     */
    public boolean isLogin() {
        // Both conditions are needed: a TYPE_MEMBER user whose JSON lacks useraccount is not
        // logged in, and neither is a visit user that has an account.
        return type == TYPE_MEMBER && !TextUtils.isEmpty(getUseraccount());
    }

    public boolean isVisit() {
        return type == TYPE_VISIT;
    }

    public String getId() {
        return getString("id");
    }

    public String getUseraccount() {
        return getString("useraccount");
    }

    public String getRealname() {
        return getString("realname");
    }

    public String getPhone() {
        return getString("phone");
    }

    public String getuImg() {
        return getString("uImg");
    }

    public String getIdcard() {
        return getString("idcard");
    }

    public String getEmail() {
        return getString("email");
    }

    public String getSex() {
        return getString("sex");
    }

    public String getAddress() {
        return getString("address");
    }

    public String getAge() {
        return getString("age");
    }

    public String getBirthday() {
        return getString("birthday");
    }

    /**
     * The member's own invite code.
     */
    public String getMyRecommend() {
        return getString("myRecommend");
    }

    /**
     * Id of the store (agency) the member belongs to as a maker.
     */
    public String getRecommendAgency() {
        return getString("recommendAgency");
    }

    /**
     * The chat (Easemob) account.
     */
    public String getIMAccount() {
        return getString("hxAccount");
    }

    /**
     * Accepts true, 1, "true" or "1".
     */
    public boolean isMaker() {
        if (jsonObject == null) {
            return false;
        }
        // opt gives whatever type the JSON holds, so each form is checked. true or "TRUE" gives
        // true, and the number 1 or 1.0 gives true through intValue. The number 2, the text "yes"
        // or a missing key give false.
        Object value = jsonObject.opt("isMaker");
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() == 1;
        }
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    /**
     * The pay session key ("sn"): the login reply's cacheKey, saved as CACHE_KEY_MONEY_SN, for the
     * logged-in member; a user put in place by setCurrentUser carries its own "cacheKey", if any.
     */
    public String getCacheKey() {
        // Only a TYPE_MEMBER user reads the saved key; for it the JSON's own cacheKey is ignored,
        // and an absent entry gives an empty text.
        if (type == TYPE_MEMBER) {
            return PreferenceUtils.getString(CACHE_KEY_MONEY_SN, "");
        }
        return getString("cacheKey");
    }

    public Grade getGrade() {
        return grade;
    }

    /**
     * The member level ("grade" object of the member JSON).
     */
    public static class Grade extends JsonWrapper {

        public Grade(JSONObject jsonObject) {
            super(jsonObject);
        }

        public String getId() {
            return getString("id");
        }

        public String getGradeName() {
            return getString("gradeName");
        }
    }
}
