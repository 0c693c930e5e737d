// Stand-in for the JPush client: setTags keeps the tags it is given, as the push tags of this device.
package cn.jpush.android.api;

import java.util.HashSet;
import java.util.Set;

import android.content.Context;

public class JPushInterface {
	private static Set<String> tags = new HashSet<String>();

	public static void setTags(Context context, int sequence, Set<String> tags) {
		JPushInterface.tags = new HashSet<String>(tags);
	}
}
