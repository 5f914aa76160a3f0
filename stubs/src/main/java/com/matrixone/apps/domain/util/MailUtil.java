// Stand-in for the host platform: its notifications, appended to the person's "notifications" in the data file.
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.util.MatrixException;
import org.json.JSONObject;

public class MailUtil {
	public static void sendNotification(Context context, String user, String subject, String text) throws MatrixException {
		context.store(data -> data.getJSONObject("admin").getJSONObject("person").getJSONObject(user)
				.append("notifications", new JSONObject().put("subject", subject).put("text", text)));
	}
}
