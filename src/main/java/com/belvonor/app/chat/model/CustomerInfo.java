/*
 * Reads the four fields from the JSON object once, in the constructor, through the inherited
 * getString. The getters then return those values, so later changes to the JSON object are not
 * seen.
 */
package com.belvonor.app.chat.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * The person behind a chat account (findCustomerInfo rows): "hxAccount" is the chat account,
 * matched against a conversation's id; "realName", "nickname" and "avatar" are what the chat
 * screens show.
 */
public class CustomerInfo extends JsonWrapper {

    private String hxAccount;
    private String realName;
    private String nickname;
    private String avatar;

    public CustomerInfo(JSONObject jsonObject) {
        super(jsonObject);
        hxAccount = getString("hxAccount");
        realName = getString("realName");
        nickname = getString("nickname");
        avatar = getString("avatar");
    }

    public String getHxAccount() {
        return hxAccount;
    }

    public String getRealName() {
        return realName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
