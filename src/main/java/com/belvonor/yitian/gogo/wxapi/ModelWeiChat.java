/*
 * A Serializable holder of three WeChat user strings that WXEntryActivity puts in a Bundle; the
 * constructor sets them and they are only read afterwards.
 */
package com.belvonor.yitian.gogo.wxapi;

import java.io.Serializable;

/**
 * The WeChat user a WeChat login returns (the fields of WeChat's userinfo answer that the app
 * uses), handed to WechatRegisterFragment under "wechat" to bind or create the member.
 */
public class ModelWeiChat implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Empty rather than null when made with the no-argument constructor; the three-argument
     * constructor stores whatever it is given, null included.
     */
    private String unionid = "";
    private String nickname = "";
    private String headimgurl = "";

    public ModelWeiChat() {
    }

    public ModelWeiChat(String unionid, String nickname, String headimgurl) {
        this.unionid = unionid;
        this.nickname = nickname;
        this.headimgurl = headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
