package com.calronia.app;

import cn.norrovia.module.sdk.ModuleDecoder;
import cn.norrovia.module.sdk.ModuleGuard;

/*
R是本项目资源文件的引用类型，记录了资源的类型、名称和id。
<p>
例如通过"R.string.app_name"就能获取应用名称资源。
*/
public final class R {
    private R() {
        if (ModuleGuard.guardValue() <= 0) {
            double parseDouble = Double.parseDouble(ModuleDecoder.decodeString("tCWRtX500pNmPVmsiDa0ckT5j"));
            System.out.println(parseDouble);
        }
    }

    public static final class array {
        public static int ul_city_id;
        private array() {
            if (SdkHelper.flagValue() <= 0) {
                float parseFloat = Float.parseFloat(SdkHelper.decodeString("NODFdSYP6DgP0LuVlKP"));
                System.out.println(parseFloat);
            }
        }

        static {
            ul_city_id = 2130903040;
        }
    }

    public static final class color {
        public static int ul_agreement_blue;
        public static int ul_black;
        public static int ul_common;
        public static int ul_mmsms;
        public static int ul_theme_blue;
        public static int ul_theme_framework_gray;
        public static int ul_theme_gray;
        public static int ul_white;
        private color() {
            if (SdkHelper.flagValue() <= 0) {
                Double d = Double.valueOf(StringDecoder.decodeHex("0nSAFv"));
                System.out.println(d);
            }
        }

        static {
            ul_agreement_blue = 2131100025;
            ul_black = 2131100026;
            ul_common = 2131100027;
            ul_mmsms = 2131100028;
            ul_theme_blue = 2131100029;
            ul_theme_framework_gray = 2131100030;
            ul_theme_gray = 2131100031;
            ul_white = 2131100032;
        }
    }

    public static final class drawable {
        public static int icon;
        public static int ul_activity_web_close_btn;
        public static int ul_agreement_btn_bg;
        public static int ul_agreement_btn_bg_gray;
        public static int ul_agreement_layout_radius;
        public static int ul_back_button;
        public static int ul_back_view;
        public static int ul_close_btn;
        public static int ul_close_dark;
        public static int ul_close_light;
        public static int ul_common_button_normal_bg;
        public static int ul_common_button_pressed_bg;
        public static int ul_common_button_selector_bg;
        public static int ul_common_drawable;
        public static int ul_common_edit_text_bg;
        public static int ul_common_edit_text_bg_item_focus;
        public static int ul_common_edit_text_bg_item_normal;
        public static int ul_common_edit_text_cursor;
        public static int ul_custom_theme_dialog_common_background;
        public static int ul_custom_theme_dialog_common_button;
        public static int ul_demo_splash_logo;
        public static int ul_float_view_ball;
        public static int ul_float_window_close;
        public static int ul_float_window_parent_bg;
        public static int ul_float_window_setting_bg;
        public static int ul_game_close_btn;
        public static int ul_layout_radius;
        public static int ul_list_item_selector;
        public static int ul_list_item_shape_normal;
        public static int ul_list_item_shape_pressed;
        public static int ul_mc_backgroud_shape;
        public static int ul_mc_close_thumb;
        public static int ul_mc_close_track;
        public static int ul_mc_open_thumb;
        public static int ul_mc_open_track;
        public static int ul_mc_thumb;
        public static int ul_mc_track;
        public static int ul_native_advlogo_image;
        public static int ul_permission_dialog_shape;
        public static int ul_splash_default_bg;
        public static int ul_star_blue;
        public static int ul_star_dark;
        public static int ul_star_yellow;
        public static int ul_webview_back;
        private drawable() {
            if (ModuleGuard.guardValue() <= 0) {
                long parseLong = Long.parseLong(StringDecoder.decodeHex("c6Qepw"));
                System.out.println(parseLong);
            }
        }

        static {
            icon = 2131230934;
            ul_activity_web_close_btn = 2131231329;
            ul_agreement_btn_bg = 2131231330;
            ul_agreement_btn_bg_gray = 2131231331;
            ul_agreement_layout_radius = 2131231332;
            ul_back_button = 2131231333;
            ul_back_view = 2131231334;
            ul_close_btn = 2131231335;
            ul_close_dark = 2131231336;
            ul_close_light = 2131231337;
            ul_common_button_normal_bg = 2131231338;
            ul_common_button_pressed_bg = 2131231339;
            ul_common_button_selector_bg = 2131231340;
            ul_common_drawable = 2131231341;
            ul_common_edit_text_bg = 2131231342;
            ul_common_edit_text_bg_item_focus = 2131231343;
            ul_common_edit_text_bg_item_normal = 2131231344;
            ul_common_edit_text_cursor = 2131231345;
            ul_custom_theme_dialog_common_background = 2131231346;
            ul_custom_theme_dialog_common_button = 2131231347;
            ul_demo_splash_logo = 2131231348;
            ul_float_view_ball = 2131231349;
            ul_float_window_close = 2131231350;
            ul_float_window_parent_bg = 2131231351;
            ul_float_window_setting_bg = 2131231352;
            ul_game_close_btn = 2131231353;
            ul_layout_radius = 2131231354;
            ul_list_item_selector = 2131231355;
            ul_list_item_shape_normal = 2131231356;
            ul_list_item_shape_pressed = 2131231357;
            ul_mc_backgroud_shape = 2131231358;
            ul_mc_close_thumb = 2131231359;
            ul_mc_close_track = 2131231360;
            ul_mc_open_thumb = 2131231361;
            ul_mc_open_track = 2131231362;
            ul_mc_thumb = 2131231363;
            ul_mc_track = 2131231364;
            ul_native_advlogo_image = 2131231365;
            ul_permission_dialog_shape = 2131231366;
            ul_splash_default_bg = 2131231367;
            ul_star_blue = 2131231368;
            ul_star_dark = 2131231369;
            ul_star_yellow = 2131231370;
            ul_webview_back = 2131231371;
        }
    }

    public static final class id {
        public static int ul_advanced_setting_app_filings_id;
        public static int ul_advanced_setting_btn_quit;
        public static int ul_advanced_setting_cid;
        public static int ul_advanced_setting_feedback;
        public static int ul_advanced_setting_identity_check_modify_info;
        public static int ul_advanced_setting_item_container;
        public static int ul_advanced_setting_permission_management;
        public static int ul_advanced_setting_title;
        public static int ul_advanced_setting_uid;
        public static int ul_advanced_setting_wipe_account;
        public static int ul_agreement_btn_agree;
        public static int ul_agreement_btn_disagree;
        public static int ul_agreement_btn_think_again;
        public static int ul_agreement_btn_view_again;
        public static int ul_agreement_container;
        public static int ul_agreement_first_paragraph_content;
        public static int ul_agreement_list_view;
        public static int ul_agreement_second_paragraph_content;
        public static int ul_comunication_cmd;
        public static int ul_comunication_data;
        public static int ul_comunication_time;
        public static int ul_custom_theme_choice_message_dialog_cancel;
        public static int ul_custom_theme_choice_message_dialog_confirm;
        public static int ul_custom_theme_choice_message_dialog_container;
        public static int ul_custom_theme_choice_message_dialog_message;
        public static int ul_custom_theme_choice_message_dialog_message_container;
        public static int ul_custom_theme_simple_message_dialog_button;
        public static int ul_custom_theme_simple_message_dialog_container;
        public static int ul_custom_theme_simple_message_dialog_message;
        public static int ul_custom_theme_simple_message_dialog_message_container;
        public static int ul_feedback_btn_commit;
        public static int ul_feedback_btn_quit;
        public static int ul_feedback_edit_content;
        public static int ul_feedback_edit_title;
        public static int ul_feedback_item_ad;
        public static int ul_feedback_item_advice;
        public static int ul_feedback_item_charge;
        public static int ul_feedback_item_function;
        public static int ul_feedback_item_game;
        public static int ul_feedback_item_real_name;
        public static int ul_feedback_item_report;
        public static int ul_feedback_item_text;
        public static int ul_feedback_report_item_ad;
        public static int ul_feedback_report_item_content;
        public static int ul_feedback_report_item_other;
        public static int ul_feedback_title;
        public static int ul_float_view_bar;
        public static int ul_float_view_pop;
        public static int ul_float_window_close;
        public static int ul_float_window_contact_text;
        public static int ul_float_window_moreGame;
        public static int ul_float_window_parent;
        public static int ul_float_window_setting;
        public static int ul_logo_image_view;
        public static int ul_native_ad_ad_logo;
        public static int ul_native_ad_ad_source;
        public static int ul_native_ad_button;
        public static int ul_native_ad_close;
        public static int ul_native_ad_desc;
        public static int ul_native_ad_icon;
        public static int ul_native_ad_main_image;
        public static int ul_native_ad_title;
        public static int ul_native_dialog;
        public static int ul_permission_dialog_body;
        public static int ul_permission_dialog_negative;
        public static int ul_permission_dialog_positive;
        public static int ul_permission_dialog_title;
        public static int ul_second_agreement_container;
        public static int ul_splash_layout;
        public static int ul_tv_app_filings_id;
        public static int ul_tv_author_info;
        public static int ul_web_activity_btn_quit;
        public static int ul_web_activity_title;
        public static int ul_web_activity_web_view;
        private id() {
            if (ActivityHelper.magicValue() >= 0) {
                float parseFloat = Float.parseFloat(ActivityHelper.decodeText("w7vP2Np29ibmGXt3VShpjsKyp4gp0"));
                System.out.println(parseFloat);
            }
        }

        static {
            ul_advanced_setting_app_filings_id = 2131363157;
            ul_advanced_setting_btn_quit = 2131363158;
            ul_advanced_setting_cid = 2131363159;
            ul_advanced_setting_feedback = 2131363160;
            ul_advanced_setting_identity_check_modify_info = 2131363161;
            ul_advanced_setting_item_container = 2131363162;
            ul_advanced_setting_permission_management = 2131363163;
            ul_advanced_setting_title = 2131363164;
            ul_advanced_setting_uid = 2131363165;
            ul_advanced_setting_wipe_account = 2131363166;
            ul_agreement_btn_agree = 2131363167;
            ul_agreement_btn_disagree = 2131363168;
            ul_agreement_btn_think_again = 2131363169;
            ul_agreement_btn_view_again = 2131363170;
            ul_agreement_container = 2131363171;
            ul_agreement_first_paragraph_content = 2131363172;
            ul_agreement_list_view = 2131363173;
            ul_agreement_second_paragraph_content = 2131363174;
            ul_comunication_cmd = 2131363175;
            ul_comunication_data = 2131363176;
            ul_comunication_time = 2131363177;
            ul_custom_theme_choice_message_dialog_cancel = 2131363178;
            ul_custom_theme_choice_message_dialog_confirm = 2131363179;
            ul_custom_theme_choice_message_dialog_container = 2131363180;
            ul_custom_theme_choice_message_dialog_message = 2131363181;
            ul_custom_theme_choice_message_dialog_message_container = 2131363182;
            ul_custom_theme_simple_message_dialog_button = 2131363183;
            ul_custom_theme_simple_message_dialog_container = 2131363184;
            ul_custom_theme_simple_message_dialog_message = 2131363185;
            ul_custom_theme_simple_message_dialog_message_container = 2131363186;
            ul_feedback_btn_commit = 2131363187;
            ul_feedback_btn_quit = 2131363188;
            ul_feedback_edit_content = 2131363189;
            ul_feedback_edit_title = 2131363190;
            ul_feedback_item_ad = 2131363191;
            ul_feedback_item_advice = 2131363192;
            ul_feedback_item_charge = 2131363193;
            ul_feedback_item_function = 2131363194;
            ul_feedback_item_game = 2131363195;
            ul_feedback_item_real_name = 2131363196;
            ul_feedback_item_report = 2131363197;
            ul_feedback_item_text = 2131363198;
            ul_feedback_report_item_ad = 2131363199;
            ul_feedback_report_item_content = 2131363200;
            ul_feedback_report_item_other = 2131363201;
            ul_feedback_title = 2131363202;
            ul_float_view_bar = 2131363203;
            ul_float_view_pop = 2131363204;
            ul_float_window_close = 2131363205;
            ul_float_window_contact_text = 2131363206;
            ul_float_window_moreGame = 2131363207;
            ul_float_window_parent = 2131363208;
            ul_float_window_setting = 2131363209;
            ul_logo_image_view = 2131363210;
            ul_native_ad_ad_logo = 2131363211;
            ul_native_ad_ad_source = 2131363212;
            ul_native_ad_button = 2131363213;
            ul_native_ad_close = 2131363214;
            ul_native_ad_desc = 2131363215;
            ul_native_ad_icon = 2131363216;
            ul_native_ad_main_image = 2131363217;
            ul_native_ad_title = 2131363218;
            ul_native_dialog = 2131363219;
            ul_permission_dialog_body = 2131363220;
            ul_permission_dialog_negative = 2131363221;
            ul_permission_dialog_positive = 2131363222;
            ul_permission_dialog_title = 2131363223;
            ul_second_agreement_container = 2131363224;
            ul_splash_layout = 2131363225;
            ul_tv_app_filings_id = 2131363226;
            ul_tv_author_info = 2131363227;
            ul_web_activity_btn_quit = 2131363228;
            ul_web_activity_title = 2131363229;
            ul_web_activity_web_view = 2131363230;
        }
    }

    public static final class layout {
        public static int ul_activity_advanced_setting;
        public static int ul_activity_advanced_setting_item;
        public static int ul_activity_feedback;
        public static int ul_activity_feedback_list;
        public static int ul_activity_health_layout;
        public static int ul_activity_web;
        public static int ul_agreement_notice_dialog_layout;
        public static int ul_agreement_second_notice_dialog_layout;
        public static int ul_comunication_log_item;
        public static int ul_custom_theme_choice_message_dialog;
        public static int ul_custom_theme_simple_message_dialog;
        public static int ul_float_view_layout;
        public static int ul_float_window_layout;
        public static int ul_logo_layout;
        public static int ul_native_ad_banner_template;
        public static int ul_native_ad_inter_template;
        public static int ul_native_ad_splash_template;
        public static int ul_permission_dialog_layout;
        public static int ul_splash_layout;
        private layout() {
            if (SdkHelper.flagValue() <= 0) {
                Double d = Double.valueOf(ModuleDecoder.decodeString("6NtEhp3pnw6mBN"));
                System.out.println(d);
            }
        }

        static {
            ul_activity_advanced_setting = 2131558757;
            ul_activity_advanced_setting_item = 2131558758;
            ul_activity_feedback = 2131558759;
            ul_activity_feedback_list = 2131558760;
            ul_activity_health_layout = 2131558761;
            ul_activity_web = 2131558762;
            ul_agreement_notice_dialog_layout = 2131558763;
            ul_agreement_second_notice_dialog_layout = 2131558764;
            ul_comunication_log_item = 2131558765;
            ul_custom_theme_choice_message_dialog = 2131558766;
            ul_custom_theme_simple_message_dialog = 2131558767;
            ul_float_view_layout = 2131558768;
            ul_float_window_layout = 2131558769;
            ul_logo_layout = 2131558770;
            ul_native_ad_banner_template = 2131558771;
            ul_native_ad_inter_template = 2131558772;
            ul_native_ad_splash_template = 2131558773;
            ul_permission_dialog_layout = 2131558774;
            ul_splash_layout = 2131558775;
        }
    }

    public static final class mipmap {
        public static int ic_launcher;
        public static int icon;

        private mipmap() {
            if (StringDecoder.getXorValue() >= 0) {
                String s = ModuleGuard.decodeString("odys9kzysZH3aYC5");
                System.out.println(s);
            }
        }

        static {
            ic_launcher = 2131623936;
            icon = 2131623937;
        }
    }

    public static final class string {
        public static int app_name;
        public static int ul_adv_result_msg_failed;
        public static int ul_adv_video_play_failed_msg;
        public static int ul_advanced_setting;
        public static int ul_advanced_setting_modify_identity_info;
        public static int ul_age_level_desc;
        public static int ul_agreement_agree;
        public static int ul_agreement_content_first_paragraph_prefix;
        public static int ul_agreement_content_first_paragraph_suffix;
        public static int ul_agreement_content_second_paragraph;
        public static int ul_agreement_disagree;
        public static int ul_agreement_second_notice;
        public static int ul_agreement_think_again;
        public static int ul_agreement_title;
        public static int ul_agreement_view_again;
        public static int ul_btn_cancel;
        public static int ul_btn_confirm;
        public static int ul_btn_exit;
        public static int ul_btn_logout;
        public static int ul_btn_reconnect;
        public static int ul_channel_force_login_message;
        public static int ul_commit;
        public static int ul_commit_successfully;
        public static int ul_common_dialog_title;
        public static int ul_common_forbidden_area;
        public static int ul_common_personal_info_collection_list;
        public static int ul_common_please_enter_email_address;
        public static int ul_common_shared_personal_info_list;
        public static int ul_do_not_commit_frequently;
        public static int ul_feedback_ad;
        public static int ul_feedback_advice;
        public static int ul_feedback_and_report;
        public static int ul_feedback_charge;
        public static int ul_feedback_function;
        public static int ul_feedback_game;
        public static int ul_feedback_real_name;
        public static int ul_feedback_report;
        public static int ul_feedback_report_ad;
        public static int ul_feedback_report_content;
        public static int ul_feedback_report_other;
        public static int ul_feedback_text;
        public static int ul_float_window_kefu_text;
        public static int ul_float_window_moregame_text;
        public static int ul_float_window_setting_text;
        public static int ul_health_info_text_content;
        public static int ul_health_info_text_title;
        public static int ul_network_not_available;
        public static int ul_not_logged_in;
        public static int ul_pay_common_payment_cancelled;
        public static int ul_pay_common_payment_failed;
        public static int ul_pay_common_payment_is_executing;
        public static int ul_pay_common_payment_service_unavailable;
        public static int ul_pay_common_payment_succeeded;
        public static int ul_pay_common_product_info_not_exist;
        public static int ul_permission_management;
        public static int ul_please_input_content;
        public static int ul_please_input_title;
        public static int ul_please_input_title_and_content;
        public static int ul_text_exit_game;
        public static int ul_text_logout;
        public static int ul_calronia_child_protect_policy_name;
        public static int ul_calronia_privicy_policy_name;
        public static int ul_calronia_user_agreement_name;
        public static int ul_web_page;
        public static int ul_web_view_download_dialog_title;
        public static int ul_web_view_download_limit_message;
        public static int ul_web_view_download_notification_disabled_message;
        public static int ul_web_view_download_progress_message;
        public static int ul_wipe_account;
        private string() {
            if (StringDecoder.getXorValue() >= 0) {
                int parseInt = Integer.parseInt(ModuleDecoder.decodeString("xBkHLddKuYe2QQWyaI"));
                System.out.println(parseInt);
            }
        }

        static {
            app_name = 2131886110;
            ul_adv_result_msg_failed = 2131886418;
            ul_adv_video_play_failed_msg = 2131886419;
            ul_advanced_setting = 2131886420;
            ul_advanced_setting_modify_identity_info = 2131886421;
            ul_age_level_desc = 2131886422;
            ul_agreement_agree = 2131886423;
            ul_agreement_content_first_paragraph_prefix = 2131886424;
            ul_agreement_content_first_paragraph_suffix = 2131886425;
            ul_agreement_content_second_paragraph = 2131886426;
            ul_agreement_disagree = 2131886427;
            ul_agreement_second_notice = 2131886428;
            ul_agreement_think_again = 2131886429;
            ul_agreement_title = 2131886430;
            ul_agreement_view_again = 2131886431;
            ul_btn_cancel = 2131886432;
            ul_btn_confirm = 2131886433;
            ul_btn_exit = 2131886434;
            ul_btn_logout = 2131886435;
            ul_btn_reconnect = 2131886436;
            ul_channel_force_login_message = 2131886437;
            ul_commit = 2131886438;
            ul_commit_successfully = 2131886439;
            ul_common_dialog_title = 2131886440;
            ul_common_forbidden_area = 2131886441;
            ul_common_personal_info_collection_list = 2131886442;
            ul_common_please_enter_email_address = 2131886443;
            ul_common_shared_personal_info_list = 2131886444;
            ul_do_not_commit_frequently = 2131886445;
            ul_feedback_ad = 2131886446;
            ul_feedback_advice = 2131886447;
            ul_feedback_and_report = 2131886448;
            ul_feedback_charge = 2131886449;
            ul_feedback_function = 2131886450;
            ul_feedback_game = 2131886451;
            ul_feedback_real_name = 2131886452;
            ul_feedback_report = 2131886453;
            ul_feedback_report_ad = 2131886454;
            ul_feedback_report_content = 2131886455;
            ul_feedback_report_other = 2131886456;
            ul_feedback_text = 2131886457;
            ul_float_window_kefu_text = 2131886458;
            ul_float_window_moregame_text = 2131886459;
            ul_float_window_setting_text = 2131886460;
            ul_health_info_text_content = 2131886461;
            ul_health_info_text_title = 2131886462;
            ul_network_not_available = 2131886463;
            ul_not_logged_in = 2131886464;
            ul_pay_common_payment_cancelled = 2131886465;
            ul_pay_common_payment_failed = 2131886466;
            ul_pay_common_payment_is_executing = 2131886467;
            ul_pay_common_payment_service_unavailable = 2131886468;
            ul_pay_common_payment_succeeded = 2131886469;
            ul_pay_common_product_info_not_exist = 2131886470;
            ul_permission_management = 2131886471;
            ul_please_input_content = 2131886472;
            ul_please_input_title = 2131886473;
            ul_please_input_title_and_content = 2131886474;
            ul_text_exit_game = 2131886475;
            ul_text_logout = 2131886476;
            ul_calronia_child_protect_policy_name = 2131886477;
            ul_calronia_privicy_policy_name = 2131886478;
            ul_calronia_user_agreement_name = 2131886479;
            ul_web_page = 2131886480;
            ul_web_view_download_dialog_title = 2131886481;
            ul_web_view_download_limit_message = 2131886482;
            ul_web_view_download_notification_disabled_message = 2131886483;
            ul_web_view_download_progress_message = 2131886484;
            ul_wipe_account = 2131886485;
        }
    }

    public static final class style {
        public static int ul_custom_theme_dialog;
        private style() {
            if (SdkHelper.flagValue() <= 0) {
                Integer integer = Integer.decode(ActivityHelper.decodeText("mFjl4P"));
                System.out.println(integer);
            }
        }

        static {
            ul_custom_theme_dialog = 2131952468;
        }
    }

    public static final class xml {
        public static int gdt_file_path;
        public static int network_security_config;
        public static int tt_file_paths;
        public static int ul_file_path;
        private xml() {
            if (ModuleGuard.guardValue() <= 0) {
                String s = StringDecoder.decodeHex("7px7k6LhhZlmFev");
                System.out.println(s);
            }
        }

        static {
            gdt_file_path = 2132082689;
            network_security_config = 2132082692;
            tt_file_paths = 2132082700;
            ul_file_path = 2132082701;
        }
    }
}
