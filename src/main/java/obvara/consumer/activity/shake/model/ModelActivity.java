/*
 * Wraps one activity's JSON and reads every field once, in the constructor. The no-argument
 * constructor runs the same reads on an empty object, so both paths share one parsing rule.
 * GoldenEggFragment uses the times for its countdown and the winExtent and winNum pair for each
 * smash.
 */
package obvara.consumer.activity.shake.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * A member activity (findAllActivity rows, findActivityById "object"). Type 1 is a shake
 * (摇一摇), type 2 a golden egg (砸金蛋). Times are text "yyyy-MM-dd HH:mm:ss". A try wins when a
 * random number from 1 to "winExtent" equals "winNum". A new or null-built instance has
 * empty values.
 */
public class ModelActivity extends JsonWrapper {

    private String id;
    private String activityName;
    private String activityStartTime;
    private String activityEndTime;
    private int type;
    private String titleImg;
    private String activityImg;
    /**
     * Used as the bound of the draw. When it is zero or less, GoldenEggFragment ignores every
     * smash.
     */
    private int winExtent;
    /**
     * Only a draw equal to this value wins, so a value above winExtent or below 1 never wins.
     */
    private int winNum;

    public ModelActivity() {
        // Delegates to the JSON constructor so the getters behave the same as for an empty server
        // object.
        this(new JSONObject());
    }

    public ModelActivity(JSONObject jsonObject) {
        super(jsonObject);
        id = getString("id");
        activityName = getString("activityName");
        activityStartTime = getString("activityStartTime");
        activityEndTime = getString("activityEndTime");
        type = getInt("type");
        titleImg = getString("titleImg");
        activityImg = getString("activityImg");
        winExtent = getInt("winExtent");
        winNum = getInt("winNum");
    }

    public String getId() {
        return id;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getActivityStartTime() {
        return activityStartTime;
    }

    public String getActivityEndTime() {
        return activityEndTime;
    }

    public int getType() {
        return type;
    }

    /** Cover image of the activity list. */
    public String getTitleImg() {
        return titleImg;
    }

    /** Background image of the activity page. */
    public String getActivityImg() {
        return activityImg;
    }

    public int getWinExtent() {
        return winExtent;
    }

    public int getWinNum() {
        return winNum;
    }
}
