/*
 * Login SLA tracker: its SLA name, public event keys for the start-up and login steps, and two API
 * groups whose paths are reported under private event keys.
 */
package com.cv.media.tracking;

import java.util.Arrays;
import java.util.List;

public class LoginTracker extends ApiSlaTracker {
    /**
     * Public event keys, reported through track or through a TrackEvent annotation naming this
     * class.
     */
    public static String EVENT_CHECK_STORAGE = "event_check_storage";
    public static String EVENT_TO_SPLASH_PAGE = "event_to_splash_page";
    public static String EVENT_CHECK_INIT = "event_check_init";
    public static String EVENT_CHECK_PERMISSION = "event_check_permission";
    public static String EVENT_CHECK_NETWORK = "event_check_network";
    public static String EVENT_GET_AD = "event_get_ad";
    public static String EVENT_NO_AD = "event_no_ad";
    public static String EVENT_RENDER_AD = "event_render_ad";
    public static String EVENT_SKIP_AD = "event_skip_ad";
    public static String EVENT_HOME_PRELOAD = "event_home_preload";
    public static String EVENT_HOME_PRELOAD_DONE = "event_home_preload_done";
    public static String EVENT_TO_DATASYNC_PAGE = "event_to_datasync_page";
    public static String EVENT_BG_NORMAL_TASK_FINISH = "event_bg_normal_task_finish";
    public static String EVENT_TO_LOGIN_PAGE = "event_to_login_page";
    public static String EVENT_LOGIN_SILENT = "event_login_silent";
    public static String EVENT_ACCOUNT_LOGIN = "event_account_login";
    public static String EVENT_TO_HOME_PAGE = "event_to_home_page";
    public static String EVENT_FIRST_SUB_FETCH_DATA = "event_first_sub_fetch_data";
    public static String EVENT_FIRST_SUB_FETCH_PLAYLIST = "event_first_sub_fetch_plist";
    public static String EVENT_FIRST_SUB_FETCH_PLAYLIST_CONTENT = "event_first_sub_fetch_plist_content";
    public static String EVENT_INIT_DONE = "event_init_done";

    public static String EVENT_HOME_FETCH_CFG = "event_home_fetch_cfg";
    /**
     * Used only as labels for the API groups below.
     */
    private static String EVENT_LOGIN_API = "event_login_api";
    private static String EVENT_HOME_API = "event_home_api";

    /**
     * SLA name passed to TrackingHelper when the tracker is built.
     */
    @Override
    String slaName() {
        return "sla_login";
    }

    @Override
    List<ApiGroup> relatedApiGroup() {
        // The five login and charge-state paths are grouped under the login API event, and the UI
        // config, playlist layout and batch playlist paths under the home API event; a new list is
        // built on each call.
        return Arrays.asList(
                new ApiGroup(
                        Arrays.asList(
                                "/api/uc/queryLoginMethod/v1",
                                "/api/user/charge/queryactivestate/v1",
                                "/api/uac/login/v1",
                                "/api/user/charge/confirmactivestate/v1",
                                "/api/uc/login/v2"),
                        EVENT_LOGIN_API),
                new ApiGroup(
                        Arrays.asList("/api/ui/cfg/v1", "/api/playlist/layout/v1", "/api/playlist/batchPlaylist/v2"),
                        EVENT_HOME_API)
        );
    }
}
