// Stand-in for com.hyphenate.chat.EMGroupManager (Easemob/Hyphenate chat SDK): the groups known to
// this in-memory client. addGroup stands in for the group list the server would send.
package com.hyphenate.chat;

import java.util.LinkedHashMap;
import java.util.Map;

public class EMGroupManager {

    private final Map<String, EMGroup> groups = new LinkedHashMap<>();

    /**
     * The group with this id, or null when the client does not know it.
     */
    public synchronized EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    public synchronized void addGroup(EMGroup group) {
        groups.put(group.getGroupId(), group);
    }
}
