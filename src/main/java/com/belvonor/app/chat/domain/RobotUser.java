/*
 * Immutable record of one robot account's user name, fixed in the constructor.
 */
package com.belvonor.app.chat.domain;

/**
 * A chat account answered by a robot; the chat SDK helper keeps them in a map keyed by the
 * account's user name, and a chat with such an account is marked as a robot chat.
 */
public class RobotUser {

    private final String username;

    public RobotUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
