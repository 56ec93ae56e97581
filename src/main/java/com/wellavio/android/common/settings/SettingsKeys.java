package com.wellavio.android.common.settings;

import org.json.JSONObject;

/**
 * Names of the app's settings (keys of SettingService) and of fields inside the server's JSON
 * settings, with the defaults callers pass. Keys marked @CachedSetting are local and survive a
 * server update; @PersistedSetting keys are also kept in the store loaded at start-up.
 */
public final class SettingsKeys {
    private SettingsKeys() {
    }

    // ---- local flags ----
    @PersistedSetting
    @CachedSetting
    public static final String firstOpenApp = "first_open_app";
    public static final boolean DEFAULT_FIRST_OPEN_APP = true;

    @PersistedSetting
    @CachedSetting
    public static final String firstOpenAppShowRegister = "first_open_app_show_register";

    @CachedSetting
    public static final String lastLaunchTime = "last_launch_time";
    /** Default of lastLaunchTime: never launched. */
    public static final long lastLaunchTimestamp = 0L;

    @CachedSetting
    public static final String lastShowNotifyAllowTipTime = "last_show_notify_allow_tip_time";

    @PersistedSetting
    @CachedSetting
    public static final String eventSendHost = "event_send_host";
    public static final String eventSendHostFallback = "";

    @CachedSetting
    public static final String appVersionSettingBadgeShown = "app_version_setting_badge_shown";

    // ---- red badges ----
    @CachedSetting
    public static final String showMsgRedBadge = "show_msg_red_badge";
    @CachedSetting
    public static final String showOfficialMsgRedBadge = "show_official_msg_red_badge";
    @CachedSetting
    public static final String showInteractMsgRedBadge = "show_interact_msg_red_badge";
    @CachedSetting
    public static final String showProfileRedBadge = "show_profile_red_badge";
    @CachedSetting
    public static final String showProfileNameRedBadge = "show_profile_name_red_badge";
    @CachedSetting
    public static final String showProfileAvatarRedBadge = "show_profile_avatar_red_badge";
    @CachedSetting
    public static final String showTabMeRedBadge = "show_tab_me_red_badge";
    @CachedSetting
    public static final String showFeedbackRedBadge = "show_feedback_red_badge";

    /** Key of the search history list in PreferenceCache. */
    public static final String searchHistoryTag = "search_history_tag";

    // ---- server settings (replaced on every server update) ----
    public static final String lifeCommonSettings = "life_common_settings";
    /** Fields inside lifeCommonSettings. */
    public static final String cdnDetailDomain = "cdn_detail_domain";
    public static final String videoAutoPlay = "video_auto_play";
    public static final String appDownloadUrl = "app_download_url";

    public static final String enableXtttoken = "enable_xtttoken";

    public static final String lifeWebSettings = "life_web_settings";
    /** Object inside lifeWebSettings: page key to url. */
    public static final String settingPageUrl = "setting_page_url";

    public static final String detailSettings = "detail_settings";
    public static final String detailShareUrls = "share_urls";
    public static final String detailCdnUrls = "cdn_urls";

    public static final String redBadgeSettings = "red_badge_settings";
    public static final String redBadgeStrategy = "strategy";
    public static final String redBadgeEnabled = "enabled";
    public static final int redBadgeEnabledDefault = 0;

    public static final String publishSettings = "publish_settings";
    /** No publish settings: UploadConfig keeps its own limits. */
    public static final JSONObject publishSettingsDefault = null;

    /** Upload limits per network type ("wifi", "mobile"). */
    public static final String neihanPostParams = "neihan_post_params";
    /** Default of neihanPostParams: none. */
    public static final JSONObject lifeLoginJson = null;

    public static final String LIFE_LOGIN_SETTING = "life_login_setting";
    /** Fields inside LIFE_LOGIN_SETTING: whether each third-party login is offered. */
    public static final String LIFE_LOGIN_WX = "weixin_login";
    public static final String LIFE_LOGIN_WB = "weibo_login";
    public static final String LIFE_LOGIN_QQ = "qq_login";
}
