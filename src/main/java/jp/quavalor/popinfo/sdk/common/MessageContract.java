/*
 * Builds the messages content URI, whose authority is the calling app's package name plus
 * ".popinfo".
 */
package jp.quavalor.popinfo.sdk.common;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

final public class MessageContract implements BaseColumns {

	public static Uri getMessagesUri(Context context) {
		return Uri.parse("content://" + context.getPackageName() + ".popinfo/messages");
	}
}
