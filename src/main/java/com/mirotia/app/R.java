package com.mirotia.app;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int black = 2131034145;
        public static final int black_pearl_blue = 2131034146;
        public static final int black_rock_gray = 2131034147;
        public static final int black_russian_gray = 2131034148;
        public static final int blue = 2131034149;
        public static final int bright_turquoise_blue = 2131034156;
        public static final int crimson = 2131034179;
        public static final int darkBlue = 2131034180;
        public static final int dark_green = 2131034181;
        public static final int east_bay_gray = 2131034224;
        public static final int free_speech_red = 2131034229;
        public static final int gray = 2131034230;
        public static final int green = 2131034231;
        public static final int link_water = 2131034234;
        public static final int purple = 2131034718;
        public static final int purple_500 = 2131034719;
        public static final int purple_700 = 2131034720;
        public static final int regent_st_blue = 2131034722;
        public static final int swamp_green = 2131034729;
        public static final int teal_200 = 2131034736;
        public static final int tolopea = 2131034740;
        public static final int victoria = 2131034743;
        public static final int white = 2131034744;
        public static final int yellow = 2131034745;

        private color() {
        }
    }

    public static final class drawable {
        public static final int bg_boost_dialog = 2131165277;
        public static final int bg_box_process_dialog = 2131165278;
        public static final int bg_btn_cold = 2131165279;
        public static final int bg_btn_info = 2131165280;
        public static final int bg_btn_success = 2131165281;
        public static final int bg_connecting_effect = 2131165282;
        public static final int bg_connecting_ring = 2131165283;
        public static final int bg_connection = 2131165284;
        public static final int bg_dialog_time = 2131165285;
        public static final int bg_header_main = 2131165286;
        public static final int bg_item_server = 2131165287;
        public static final int bg_item_server_selected = 2131165288;
        public static final int bg_main = 2131165289;
        public static final int bg_server_main = 2131165290;
        public static final int bg_servers_search_box = 2131165291;
        public static final int bg_timer = 2131165292;
        public static final int btn_connected = 2131165297;
        public static final int btn_connecting = 2131165298;
        public static final int btn_disconnected = 2131165299;
        public static final int ic_about_us = 2131165330;
        public static final int ic_back = 2131165331;
        public static final int ic_chevron = 2131165332;
        public static final int ic_connected_arrow = 2131165334;
        public static final int ic_contact_us = 2131165335;
        public static final int ic_disconnect_arrow = 2131165336;
        public static final int ic_download = 2131165337;
        public static final int ic_launcher = 2131165339;
        public static final int ic_logo_effected = 2131165340;
        public static final int ic_menu = 2131165344;
        public static final int ic_not_selected = 2131165349;
        public static final int ic_privacy = 2131165350;
        public static final int ic_rate_us = 2131165351;
        public static final int ic_selected = 2131165352;
        public static final int ic_settings = 2131165353;
        public static final int ic_share = 2131165354;
        public static final int ic_signal2 = 2131165355;
        public static final int ic_signal3 = 2131165356;
        public static final int ic_signal4 = 2131165357;
        public static final int ic_upload = 2131165358;

        private drawable() {
        }
    }

    public static final class font {
        public static final int iranian_sans = 2131230720;

        private font() {
        }
    }

    public static final class id {
        public static final int ad_advertiser = 2131296326;
        public static final int ad_app_icon = 2131296327;
        public static final int ad_body = 2131296328;
        public static final int ad_call_to_action = 2131296329;
        public static final int ad_headline = 2131296330;
        public static final int ad_media = 2131296331;
        public static final int ad_price = 2131296332;
        public static final int ad_stars = 2131296333;
        public static final int ad_store = 2131296334;
        public static final int am_fragment_container = 2131296343;
        public static final int am_nav_view_left = 2131296344;
        public static final int am_splash_container = 2131296345;
        public static final int arrow_back = 2131296351;
        public static final int btn_clear = 2131296375;
        public static final int btn_copy = 2131296376;
        public static final int cnl_iv_close = 2131296404;
        public static final int cnl_ll_about_us = 2131296405;
        public static final int cnl_ll_contact_us = 2131296406;
        public static final int cnl_ll_privacy_policies = 2131296407;
        public static final int cnl_ll_rate_us = 2131296408;
        public static final int cnl_ll_setting = 2131296409;
        public static final int cnl_ll_share = 2131296410;
        public static final int cs_iv_app_icon = 2131296423;
        public static final int dbt_description = 2131296430;
        public static final int dbt_ip = 2131296431;
        public static final int dbt_iv_process = 2131296432;
        public static final int dbt_title = 2131296433;
        public static final int dc_btn_click = 2131296434;
        public static final int dc_cancel = 2131296435;
        public static final int dc_description = 2131296436;
        public static final int dc_title = 2131296437;
        public static final int dct_btn_click = 2131296438;
        public static final int dct_cancel = 2131296439;
        public static final int dct_description = 2131296440;
        public static final int dct_title = 2131296441;
        public static final int dct_tv_cancel = 2131296442;
        public static final int dp_iv_process = 2131296462;
        public static final int drawer_layout = 2131296471;
        public static final int du_update_description = 2131296475;
        public static final int du_update_later = 2131296476;
        public static final int du_update_now = 2131296477;
        public static final int du_update_size = 2131296478;
        public static final int du_update_title = 2131296479;
        public static final int du_update_version = 2131296480;
        public static final int dyn_btn_no = 2131296481;
        public static final int dyn_btn_yes = 2131296482;
        public static final int dyn_native_ads_holder = 2131296483;
        public static final int dyn_tv_description = 2131296484;
        public static final int et_logs_data = 2131296497;
        public static final int fau_telegram_channel = 2131296502;
        public static final int fau_telegram_support = 2131296503;
        public static final int fau_website = 2131296504;
        public static final int fc_native_ads_holder = 2131296505;
        public static final int fc_tv_connection_status = 2131296506;
        public static final int fc_tv_download = 2131296507;
        public static final int fc_tv_ip = 2131296508;
        public static final int fc_tv_location = 2131296509;
        public static final int fc_tv_upload = 2131296510;
        public static final int fcu_btn_send = 2131296511;
        public static final int fcu_ch_ads = 2131296512;
        public static final int fcu_ch_connection = 2131296513;
        public static final int fcu_ch_crash = 2131296514;
        public static final int fcu_ch_servers = 2131296515;
        public static final int fcu_ch_speed = 2131296516;
        public static final int fcu_et_email = 2131296517;
        public static final int fcu_et_suggestion = 2131296518;
        public static final int fh_btn_share = 2131296519;
        public static final int fh_custom_banner_ads = 2131296520;
        public static final int fh_ib_drawer = 2131296521;
        public static final int fh_ib_share = 2131296522;
        public static final int fh_iv_cd_arrow = 2131296523;
        public static final int fh_iv_connect = 2131296524;
        public static final int fh_iv_connection_ring = 2131296525;
        public static final int fh_iv_dc_arrow = 2131296526;
        public static final int fh_iv_server_flag = 2131296527;
        public static final int fh_ll_download = 2131296528;
        public static final int fh_ll_servers_list = 2131296529;
        public static final int fh_ll_timing = 2131296530;
        public static final int fh_ll_upload = 2131296531;
        public static final int fh_native_ads_holder = 2131296532;
        public static final int fh_rl_connection = 2131296533;
        public static final int fh_tv_download = 2131296534;
        public static final int fh_tv_server_name = 2131296535;
        public static final int fh_tv_timer_end = 2131296536;
        public static final int fh_tv_timer_normal = 2131296537;
        public static final int fh_tv_upload = 2131296538;
        public static final int fs_et_fist_custom_dns = 2131296554;
        public static final int fs_et_seconds_custom_dns = 2131296555;
        public static final int fs_kill_switch = 2131296556;
        public static final int fs_save_dns_btn = 2131296557;
        public static final int is_server_desc = 2131296587;
        public static final int is_server_holder = 2131296588;
        public static final int is_server_image = 2131296589;
        public static final int is_server_name = 2131296590;
        public static final int is_server_ping = 2131296591;
        public static final int is_server_selected = 2131296592;
        public static final int is_server_signal = 2131296593;
        public static final int ln_iv_privacy = 2131296609;
        public static final int ln_tv_privacy = 2131296610;
        public static final int reset_dns = 2131296712;
        public static final int server_recycler_view = 2131296745;
        public static final int servers_et_search = 2131296746;
        public static final int servers_iv_back = 2131296747;
        public static final int servers_iv_search = 2131296748;
        public static final int slideMenuMainLinear = 2131296759;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131492892;
        public static final int container_admob_native_ads = 2131492895;
        public static final int container_navigation_left = 2131492896;
        public static final int container_splash = 2131492897;
        public static final int dialog_boost_time = 2131492914;
        public static final int dialog_connection_time = 2131492915;
        public static final int dialog_custom = 2131492916;
        public static final int dialog_process = 2131492917;
        public static final int dialog_update = 2131492918;
        public static final int dialog_yes_or_no = 2131492919;
        public static final int fragment_about_us = 2131492920;
        public static final int fragment_connection = 2131492921;
        public static final int fragment_contact_us = 2131492922;
        public static final int fragment_home = 2131492923;
        public static final int fragment_log = 2131492924;
        public static final int fragment_servers = 2131492925;
        public static final int fragment_settings = 2131492926;
        public static final int item_server = 2131492927;

        private layout() {
        }
    }

    public static final class raw {
        public static final int clock = 2131623936;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689500;
        public static final int boost_desc = 2131689502;
        public static final int boost_time_title = 2131689503;
        public static final int connection_status = 2131689529;
        public static final int default_web_client_id = 2131689531;
        public static final int gcm_defaultSenderId = 2131689540;
        public static final int google_api_key = 2131689541;
        public static final int google_app_id = 2131689542;
        public static final int google_crash_reporting_api_key = 2131689543;
        public static final int google_storage_bucket = 2131689544;
        public static final int left_navigation_drawer_close = 2131689549;
        public static final int left_navigation_drawer_open = 2131689550;
        public static final int loading = 2131689551;
        public static final int premium_plans = 2131689635;
        public static final int project_id = 2131689636;
        public static final int server_title = 2131689645;

        private string() {
        }
    }

    public static final class style {
        public static final int AlertDialog = 2131755008;
        public static final int BottomSheetDialog = 2131755278;
        public static final int Theme_dvpn = 2131755617;
        public static final int Theme_dvpn_AdAttribution = 2131755618;
        public static final int Theme_dvpn_Dialogs = 2131755619;
        public static final int Theme_dvpn_Drawer = 2131755620;
        public static final int Theme_dvpn_ProcessDialog = 2131755621;
        public static final int Theme_dvpn_SwitchCompat = 2131755622;
        public static final int bottomSheetStyleWrapper = 2131756071;

        private style() {
        }
    }
}
