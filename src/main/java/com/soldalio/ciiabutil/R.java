package com.soldalio.ciiabutil;

public final class R {
    private R() {}

    public static final class string {
        public static final int common_google_play_services_enable_button=2131361795;
        public static final int common_google_play_services_enable_text=2131361796;
        public static final int common_google_play_services_enable_title=2131361797;
        public static final int common_google_play_services_install_button=2131361798;
        public static final int common_google_play_services_install_text=2131361799;
        public static final int common_google_play_services_install_title=2131361800;
        public static final int common_google_play_services_notification_ticker=2131361801;
        public static final int common_google_play_services_unknown_issue=2131361802;
        public static final int common_google_play_services_unsupported_text=2131361803;
        public static final int common_google_play_services_update_button=2131361804;
        public static final int common_google_play_services_update_text=2131361805;
        public static final int common_google_play_services_update_title=2131361806;
        public static final int common_google_play_services_updating_text=2131361807;
        public static final int common_google_play_services_wear_update_text=2131361808;
        public static final int common_open_on_phone=2131361809;
        public static final int common_signin_button_text=2131361810;
        public static final int common_signin_button_text_long=2131361811;
        public static final int app_name=2131361792;
        public static final int str_subscription_title=2131362083;
        public static final int str_subscription_desc=2131362053;
        public static final int str_subscription_go=2131362070;
        public static final int str_subscription_skip=2131362081;
        public static final int str_subscription_checking=2131362052;
        public static final int str_subscription_order_id=2131362072;
        public static final int str_subscription_purchase_time=2131362076;
        public static final int str_subscription_sku=2131362082;
        public static final int str_subscription_info_title=2131362071;
        public static final int str_subscriptio_hide_next_time=2131362048;
        public static final int str_subscription_err_btn_close=2131362054;
        public static final int str_subscription_err_title_google_play=2131362064;
        public static final int str_subscription_err_msg_google_play_permission=2131362058;
        public static final int str_subscription_err_title_google_play_permission=2131362065;
        public static final int str_subscription_err_title_unknow=2131362067;
        public static final int str_subscription_exit=2131362069;
        public static final int str_subscription_err_msg_billing_unavailable=2131362055;
        public static final int str_subscription_err_msg_billing_unavailable1=2131362056;
        public static final int str_subscription_err_msg_billing_unavailable2=2131362057;
        public static final int str_subscription_err_msg_unknown=2131362063;
        public static final int str_subscription_err_title_network=2131362066;
        public static final int str_subscription_err_msg_network1=2131362059;
        public static final int str_subscription_err_msg_network2=2131362060;
        public static final int str_subscription_err_msg_network3=2131362061;
        public static final int str_subscription_err_msg_subscription_unsupport=2131362062;
        public static final int str_subscription_err_title_unsupport=2131362068;
        public static final int str_subscription_auto_renew=2131362049;
        public static final int str_subscription_check_in_play_store_2=2131362051;
        public static final int str_subscription_check_in_play_store_1=2131362050;
        public static final int str_subscription_period_info_msg=2131362074;
        public static final int str_subscription_period_info_do_not_show=2131362073;
        public static final int str_subscription_query_error=2131362077;
        public static final int str_subscription_period_info_show_again=2131362075;
        public static final int str_subscription_restrict_1=2131362078;
        public static final int str_subscription_restrict_2=2131362079;
        public static final int str_subscription_restrict_3=2131362080;

        private string() {}
    }

    public static final class drawable {
        public static final int common_full_open_on_phone=2131034297;
        public static final int common_google_signin_btn_icon_dark=2131034298;
        public static final int common_google_signin_btn_icon_dark_focused=2131034300;
        public static final int common_google_signin_btn_icon_dark_normal=2131034301;
        public static final int common_google_signin_btn_icon_light=2131034303;
        public static final int common_google_signin_btn_icon_light_disabled=2131034304;
        public static final int common_google_signin_btn_icon_light_focused=2131034305;
        public static final int common_google_signin_btn_icon_light_normal=2131034306;
        public static final int common_google_signin_btn_icon_light_pressed=2131034307;
        public static final int common_google_signin_btn_text_dark=2131034308;
        public static final int common_google_signin_btn_text_dark_focused=2131034310;
        public static final int common_google_signin_btn_text_dark_normal=2131034311;
        public static final int common_google_signin_btn_text_light=2131034313;
        public static final int common_google_signin_btn_text_light_disabled=2131034314;
        public static final int common_google_signin_btn_text_light_focused=2131034315;
        public static final int common_google_signin_btn_text_light_normal=2131034316;
        public static final int common_google_signin_btn_text_light_pressed=2131034317;
        public static final int common_google_signin_btn_icon_dark_disabled=2131034299;
        public static final int common_google_signin_btn_icon_dark_pressed=2131034302;
        public static final int common_google_signin_btn_text_dark_disabled=2131034309;
        public static final int common_google_signin_btn_text_dark_pressed=2131034312;
        public static final int btn_text_selector=2131034201;

        private drawable() {}
    }

    public static final class integer {
        public static final int google_play_services_version=2131165184;

        private integer() {}
    }

    public static final class layout {
        public static final int activity_ci_iab=2131230720;
        public static final int layout_iab_checkstatus=2131230749;
        public static final int layout_iab_error=2131230750;
        public static final int layout_iab_subscribe=2131230751;

        private layout() {}
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark=2130903045;
        public static final int common_google_signin_btn_text_dark_focused=2130903048;
        public static final int common_google_signin_btn_text_light_default=2130903051;
        public static final int common_google_signin_btn_text_light_disabled=2130903052;
        public static final int common_google_signin_btn_text_light_pressed=2130903054;
        public static final int common_google_signin_btn_text_dark_default=2130903046;
        public static final int common_google_signin_btn_text_dark_disabled=2130903047;
        public static final int common_google_signin_btn_text_dark_pressed=2130903049;
        public static final int common_google_signin_btn_text_light=2130903050;
        public static final int common_google_signin_btn_text_light_focused=2130903053;

        private color() {}
    }

    public static final class attr {
        public static final int circleCrop=2130837505;
        public static final int imageAspectRatioAdjust=2130837511;
        public static final int imageAspectRatio=2130837510;
        public static final int buttonSize=2130837504;
        public static final int colorScheme=2130837506;
        public static final int scopeUris=2130837514;

        private attr() {}
    }

    public static final class raw {
        public static final int gtm_analytics=2131296257;

        private raw() {}
    }

    public static final class id {
        public static final int none=2131099837;
        public static final int wide=2131100030;
        public static final int standard=2131099915;
        public static final int light=2131099805;
        public static final int dark=2131099729;
        public static final int auto=2131099685;
        public static final int text1=2131099941;
        public static final int text2=2131099942;
        public static final int slide=2131099902;
        public static final int radio=2131099853;
        public static final int adjust_width=2131099682;
        public static final int icon_only=2131099781;
        public static final int adjust_height=2131099681;
        public static final int init_progress=2131099788;
        public static final int btn_cancel=2131099690;
        public static final int btn_exit=2131099692;
        public static final int subscription_desc=2131099920;
        public static final int btn_subscribe=2131099700;
        public static final int layout_iab_checkstatus=2131099802;
        public static final int layout_iab_error=2131099803;
        public static final int layout_iab_subscribe=2131099804;

        private id() {}
    }
    public static final class styleable {
        public static final int[] LoadingImageView={0x7f020001, 0x7f020006, 0x7f020007};
        public static final int LoadingImageView_circleCrop=0;
        public static final int LoadingImageView_imageAspectRatioAdjust=2;
        public static final int LoadingImageView_imageAspectRatio=1;
        public static final int[] SignInButton={0x7f020000, 0x7f020002, 0x7f02000a};
        public static final int SignInButton_scopeUris=2;
        public static final int SignInButton_colorScheme=1;
        public static final int SignInButton_buttonSize=0;

        private styleable() {}
    }
}
