package com.wellavio.android.module.settings.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.wellavio.android.auto.listener.OnVersionRefreshListener;
import com.wellavio.android.common.AppContext;
import com.wellavio.android.common.settings.SettingsKeys;
import com.wellavio.android.common.utils.task.TaskManager;
import com.wellavio.android.module.settings.R;
import com.wellavio.android.module.settings.SettingService;
import com.ss.android.socialbase.basenetwork.c_2;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Update check. The server tells the newest version (check_version); a newer one than the
 * installed version code is an update. The answer is kept in the shared preferences update_info
 * (tip_version_code is what the badges read). The download page is the answer's download_url, else
 * the server setting's app_download_url.
 */
public final class UpdateService {
    public static final UpdateService instance = new UpdateService();

    static final String CHECK_URL = "https://api.example/life/client/app/check_version";
    static final String SP_UPDATE_INFO = "update_info";
    static final String KEY_TIP_VERSION_CODE = "tip_version_code";
    static final String KEY_VERSION_CODE = "version_code";
    static final String KEY_FORCE_UPDATE = "force_update";
    static final String KEY_DOWNLOAD_URL = "download_url";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile WeakReference<Activity> checkingActivity;
    private volatile boolean checking;
    private boolean hintShown;

    private UpdateService() {
    }

    /**
     * Asks the server for the newest version; blocks, so call it off the main thread. True when the
     * server answered (the version information is refreshed).
     */
    public boolean checkUpdate() {
        Context context = AppContext.getContext();
        if (context == null) return false;
        int current = currentVersionCode(context);
        try {
            String body = c_2.a(CHECK_URL + "?version_code=" + current).b(16 * 1024).p();
            JSONObject answer = new JSONObject(body);
            JSONObject data = answer.optJSONObject("data");
            if (answer.optInt("status_code", -1) != 0 || data == null) return false;
            int newest = data.optInt(KEY_VERSION_CODE);
            prefs(context).edit()
                    .putInt(KEY_VERSION_CODE, newest)
                    .putInt(KEY_TIP_VERSION_CODE, data.optInt(KEY_TIP_VERSION_CODE))
                    .putBoolean(KEY_FORCE_UPDATE, data.optBoolean(KEY_FORCE_UPDATE))
                    .putString(KEY_DOWNLOAD_URL, data.optString(KEY_DOWNLOAD_URL))
                    .apply();
            UpdateConsts.setHasUpdate(newest > current);
            UpdateConsts.setVersionRefreshed(true);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the installed version is older than the newest one. */
    public boolean isRealCurrentVersionOut() {
        return UpdateConsts.getHasUpdate();
    }

    /** Opens the download page for the new version, when there is one. */
    public void startUpdate(Context context) {
        if (context == null) return;
        String url = prefs(context).getString(KEY_DOWNLOAD_URL, "");
        if (url == null || url.isEmpty()) {
            JSONObject common = SettingService.INSTANCE.getValue(SettingsKeys.lifeCommonSettings, new JSONObject());
            url = common == null ? "" : common.optString(SettingsKeys.appDownloadUrl);
        }
        if (url.isEmpty()) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Checks in the background; when the server answered, an activity that listens for version
     * refreshes (the main screen) hears it on the main thread, unless released meanwhile.
     */
    public void startCheckUpdate(Activity activity) {
        if (!UpdateConsts.mUpdateEnabled || activity == null || checking) return;
        checking = true;
        checkingActivity = new WeakReference<>(activity);
        TaskManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final boolean refreshed = checkUpdate();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        checking = false;
                        WeakReference<Activity> ref = checkingActivity;
                        Activity target = ref == null ? null : ref.get();
                        if (refreshed && target instanceof OnVersionRefreshListener && !target.isFinishing()) {
                            ((OnVersionRefreshListener) target).onVersionRefreshed(0);
                        }
                    }
                });
            }
        });
    }

    /** Drops the activity a running check would report to. */
    public void releaseCheckUpdate() {
        checkingActivity = null;
    }

    /** Offers a known update once per process. */
    public void tryShowVersionHint(Activity activity) {
        if (activity == null || activity.isFinishing() || hintShown || !UpdateConsts.getHasUpdate()) return;
        hintShown = true;
        showUpdateDialog(activity, true);
    }

    /** A forced update of a newer version than the installed one: a dialog that cannot be dismissed. */
    public void tryShowForceVersionHint(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        SharedPreferences prefs = prefs(activity);
        if (prefs.getBoolean(KEY_FORCE_UPDATE, false)
                && prefs.getInt(KEY_VERSION_CODE, 0) > currentVersionCode(activity)) {
            showUpdateDialog(activity, false);
        }
    }

    private void showUpdateDialog(final Activity activity, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog)
                .setMessage(R.string.update_available)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_start_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startUpdate(activity);
                    }
                });
        if (cancelable) {
            builder.setNegativeButton(R.string.btn_cancel_update, null);
        }
        builder.show();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_UPDATE_INFO, Context.MODE_PRIVATE);
    }

    private static int currentVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
