// Stand-in for the JPush SDK (a push service, not served): it keeps the tags set on it.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;
import java.util.TreeSet;

public class JPushInterface {

    public static final Set<String> tags = new TreeSet<>();
    public static boolean inited;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        inited = true;
    }

    public static synchronized void setTags(Context context, int sequence, Set<String> newTags) {
        tags.clear();
        tags.addAll(newTags);
    }

    public static synchronized void deleteTags(Context context, int sequence, Set<String> oldTags) {
        tags.removeAll(oldTags);
    }

    public static synchronized void cleanTags(Context context, int sequence) {
        tags.clear();
    }
}
