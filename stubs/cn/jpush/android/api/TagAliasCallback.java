// Stand-in for JPush cn.jpush.android.api.TagAliasCallback: the answer to a tag/alias request
// (code 0 = success, 6001 = nothing to set, 6002 = timed out).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
