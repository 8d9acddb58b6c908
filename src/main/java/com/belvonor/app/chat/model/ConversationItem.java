/*
 * Mutable pair filled in two steps: the conversation first, the customer info later. Until then
 * getCustomerInfo returns null and the adapter falls back to the conversation id.
 */
package com.belvonor.app.chat.model;

import com.hyphenate.chat.EMConversation;

/**
 * One row of the conversation list: the chat client's conversation and, once the server has
 * answered, the peer's customer info (name and avatar).
 */
public class ConversationItem {

    private EMConversation conversation;
    private CustomerInfo customerInfo;

    public EMConversation getConversation() {
        return conversation;
    }

    public void setConversation(EMConversation conversation) {
        this.conversation = conversation;
    }

    public CustomerInfo getCustomerInfo() {
        return customerInfo;
    }

    public void setCustomerInfo(CustomerInfo customerInfo) {
        this.customerInfo = customerInfo;
    }
}
