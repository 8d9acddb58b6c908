/*
 * Encodes a payment password with the shared PasswordEncoder, treating null as an empty password.
 */
package com.belvonor.app.tool;

import obvara.consumer.util.PasswordEncoder;

/**
 * 支付密码加密：支付密码不以明文上传，而是上传其摘要（与登录密码同一种MD5编码）
 */
public class PasswordTool {

    public static String encode(String password) {
        return PasswordEncoder.encode(password == null ? "" : password);
    }

}
