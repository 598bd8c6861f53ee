/*
 * Reads two integer settings through ConfigManager, treating 0 as unset: the retry count then
 * falls back to 2 and the report frequency to 100. The frequency also returns 100 when there is no
 * application context.
 */
package app.config3;

import android.content.Context;

import settings.AppContextHolder;
import app.user2.ConfigManager;

public class ReportConfig {
	public static int getRetryCount() {
		int retryCount = ConfigManager.getInstance(AppContextHolder.getContext(), null).getInt("Common_" + "HttpRetryCount");
		if (retryCount == 0) {
			retryCount = 2;
		}
		return retryCount;
	}

	public static int getReportFrequency(String type) {
		Context context = AppContextHolder.getContext();
		if (context == null) {
			return 100;
		}
		int reportFrequency = ConfigManager.getInstance(AppContextHolder.getContext(), type).getInt("Common_" + "BusinessReportFrequency");
		if (reportFrequency == 0) {
			reportFrequency = 100;
		}
		return reportFrequency;
	}
}
