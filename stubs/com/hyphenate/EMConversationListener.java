// Stand-in for com.hyphenate.EMConversationListener (Easemob/Hyphenate chat SDK 3.x): told when the
// set of conversations changes. The method keeps the SDK's spelling.
package com.hyphenate;

public interface EMConversationListener {

    void onCoversationUpdate();
}
