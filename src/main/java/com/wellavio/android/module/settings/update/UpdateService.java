package com.wellavio.android.module.settings.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.wellavio.android.common.settings.SettingsKeys;
import com.wellavio.android.module.settings.SettingService;

import org.json.JSONObject;

/**
 * Update check. A newer version is known when UpdateConsts says so; the download page is the
 * server setting's app_download_url.
 */
public final class UpdateService {
    public static final UpdateService instance = new UpdateService();

    private UpdateService() {
    }

    /** Whether update information is available (version info refreshed or an update known). */
    public boolean checkUpdate() {
        return UpdateConsts.isVersionRefreshed() || UpdateConsts.getHasUpdate();
    }

    /** Whether the installed version is older than the newest one. */
    public boolean isRealCurrentVersionOut() {
        return UpdateConsts.getHasUpdate();
    }

    /** Opens the download page for the new version, when the server gave one. */
    public void startUpdate(Context context) {
        JSONObject common = SettingService.INSTANCE.getValue(SettingsKeys.lifeCommonSettings, new JSONObject());
        String url = common == null ? "" : common.optString(SettingsKeys.appDownloadUrl);
        if (url.isEmpty() || context == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
