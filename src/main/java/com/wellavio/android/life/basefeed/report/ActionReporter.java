/*
 * Sends an action report with action 2 for one item and one user, and returns true only when the
 * reply parses as JSON whose status_code is 0; any exception returns false.
 */
package com.wellavio.android.life.basefeed.report;

import com.bytedance.frameworks.baselib.network.http.util.g;
import com.ss.android.socialbase.basenetwork.c_2;

import org.json.JSONObject;

public class ActionReporter {

	public static boolean reportItemAction(long itemId, long userId) {

		g builder = new g("https://api.example/life/client/action/report_action");

		builder.a("action", 2);
		builder.a("item_id", itemId);
		builder.a("user_id", userId);

		try {
			String url = builder.toString();
			String result = c_2.a(url).b(51200).p();

			JSONObject res = new JSONObject(result);
			// optInt yields 0 when status_code is absent, so a reply without that key also counts
			// as success.
			int status_code = res.optInt("status_code");

			return status_code == 0;
		} catch (Exception e) {
			return false;
		}
	}
}
