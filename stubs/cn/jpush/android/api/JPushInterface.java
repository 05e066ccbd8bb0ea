// Stand-in for the JPush SDK (the push service is not served): keeps the alias and tags set for this app
// in its preferences and answers success (code 0) through the callback.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit()
                .putString("alias", alias)
                .putStringSet("tags", tags)
                .apply();
        // The callback runs at once on the caller's thread, whereas the JPush SDK answers later.
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }
}
