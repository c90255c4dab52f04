// Stand-in for the JPush Android client's cn.jpush.android.api.JPushInterface (not served by any
// registry). Called members only; tags and alias are kept in public fields for a test to read.
package cn.jpush.android.api;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    public static final Set<String> tags = new LinkedHashSet<>();
    public static String alias;

    /**
     * Does nothing in this stub, unlike JPush, which starts its push service here.
     */
    public static void init(Context context) {
    }

    public static void addTags(Context context, int sequence, Set<String> newTags) {
        tags.addAll(newTags);
    }

    public static void deleteTags(Context context, int sequence, Set<String> oldTags) {
        tags.removeAll(oldTags);
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }
}
