package com.wellavio.android.model;

public final class R {
    public static final class attr {
        public static final int font = 2130903277;
        public static final int fontProviderAuthority = 2130903279;
        public static final int fontProviderCerts = 2130903280;
        public static final int fontProviderFetchStrategy = 2130903281;
        public static final int fontProviderFetchTimeout = 2130903282;
        public static final int fontProviderPackage = 2130903283;
        public static final int fontProviderQuery = 2130903284;
        public static final int fontStyle = 2130903285;
        public static final int fontWeight = 2130903286;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034345;
        public static final int notification_icon_bg_color = 2131034346;
        public static final int notification_material_background_media_default_color = 2131034348;
        public static final int primary_text_default_material_dark = 2131034360;
        public static final int ripple_material_light = 2131034374;
        public static final int secondary_text_default_material_dark = 2131034385;
        public static final int secondary_text_default_material_light = 2131034386;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099753;
        public static final int compat_button_inset_vertical_material = 2131099754;
        public static final int compat_button_padding_horizontal_material = 2131099755;
        public static final int compat_button_padding_vertical_material = 2131099756;
        public static final int compat_control_corner_material = 2131099757;
        public static final int notification_action_icon_size = 2131099848;
        public static final int notification_action_text_size = 2131099849;
        public static final int notification_big_circle_margin = 2131099850;
        public static final int notification_content_margin_start = 2131099851;
        public static final int notification_large_icon_height = 2131099852;
        public static final int notification_large_icon_width = 2131099853;
        public static final int notification_main_column_padding_top = 2131099854;
        public static final int notification_media_narrow_margin = 2131099855;
        public static final int notification_right_icon_size = 2131099856;
        public static final int notification_right_side_padding_top = 2131099857;
        public static final int notification_small_icon_background_padding = 2131099858;
        public static final int notification_small_icon_size_as_large = 2131099859;
        public static final int notification_subtext_size = 2131099860;
        public static final int notification_top_pad = 2131099861;
        public static final int notification_top_pad_large_text = 2131099862;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165632;
        public static final int notification_bg = 2131165633;
        public static final int notification_bg_low = 2131165634;
        public static final int notification_bg_low_normal = 2131165635;
        public static final int notification_bg_low_pressed = 2131165636;
        public static final int notification_bg_normal = 2131165637;
        public static final int notification_bg_normal_pressed = 2131165638;
        public static final int notification_icon_background = 2131165639;
        public static final int notification_template_icon_bg = 2131165640;
        public static final int notification_template_icon_low_bg = 2131165641;
        public static final int notification_tile_bg = 2131165642;
        public static final int notify_panel_notification_icon_bg = 2131165643;
    }

    public static final class id {
        public static final int action0 = 2131230742;
        public static final int action_container = 2131230750;
        public static final int action_divider = 2131230753;
        public static final int action_image = 2131230754;
        public static final int action_text = 2131230761;
        public static final int actions = 2131230762;
        public static final int async = 2131230790;
        public static final int blocking = 2131230807;
        public static final int cancel_action = 2131230834;
        public static final int chronometer = 2131230864;
        public static final int end_padder = 2131230963;
        public static final int forever = 2131231047;
        public static final int icon = 2131231103;
        public static final int icon_group = 2131231104;
        public static final int info = 2131231120;
        public static final int italic = 2131231124;
        public static final int line1 = 2131231196;
        public static final int line3 = 2131231197;
        public static final int media_actions = 2131231259;
        public static final int normal = 2131231287;
        public static final int notification_background = 2131231288;
        public static final int notification_main_column = 2131231289;
        public static final int notification_main_column_container = 2131231290;
        public static final int right_icon = 2131231384;
        public static final int right_side = 2131231387;
        public static final int status_bar_latest_event_content = 2131231524;
        public static final int text = 2131231551;
        public static final int text2 = 2131231553;
        public static final int time = 2131231564;
        public static final int title = 2131231569;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296260;
        public static final int status_bar_notification_info_maxnum = 2131296272;
    }

    public static final class layout {
        public static final int notification_action = 2131362053;
        public static final int notification_action_tombstone = 2131362054;
        public static final int notification_media_action = 2131362055;
        public static final int notification_media_cancel_action = 2131362056;
        public static final int notification_template_big_media = 2131362057;
        public static final int notification_template_big_media_custom = 2131362058;
        public static final int notification_template_big_media_narrow = 2131362059;
        public static final int notification_template_big_media_narrow_custom = 2131362060;
        public static final int notification_template_custom_big = 2131362061;
        public static final int notification_template_icon_group = 2131362062;
        public static final int notification_template_lines_media = 2131362063;
        public static final int notification_template_media = 2131362064;
        public static final int notification_template_media_custom = 2131362065;
        public static final int notification_template_part_chronometer = 2131362066;
        public static final int notification_template_part_time = 2131362067;
    }

    public static final class string {
        public static final int app_name = 2131623978;
        public static final int author_followed = 2131623983;
        public static final int author_unfollowed = 2131623984;
        public static final int hours_ago = 2131624178;
        public static final int just_now = 2131624216;
        public static final int minutes_ago = 2131624270;
        public static final int status_bar_notification_info_overflow = 2131624469;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689753;
        public static final int TextAppearance_Compat_Notification_Info = 2131689754;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689755;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689756;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689757;
        public static final int TextAppearance_Compat_Notification_Media = 2131689758;
        public static final int TextAppearance_Compat_Notification_Time = 2131689759;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689760;
        public static final int TextAppearance_Compat_Notification_Title = 2131689761;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689762;
        public static final int Widget_Compat_NotificationActionContainer = 2131689884;
        public static final int Widget_Compat_NotificationActionText = 2131689885;
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130903279, 2130903280, 2130903281, 2130903282, 2130903283, 2130903284};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {2130903277, 2130903285, 2130903286};
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
    }
}
