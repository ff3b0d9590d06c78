/*
 * Play media SLA tracker. It holds public event keys for the steps of starting playback, and maps
 * two API paths to private event keys: the playlist videos path to the meta API event and the play
 * source path to the play API event.
 */
package com.cv.media.tracking;

import java.util.Arrays;
import java.util.List;

public class PlayMediaTracker extends ApiSlaTracker{

    /**
     * Same key string as MetaBrowserTracker's, so the playlist videos path carries the same label
     * in both, each under its own SLA name.
     */
    private static String EVENT_META_API = "event_meta_api";
    /**
     * Public event keys for playback steps, reported through track or a TrackEvent annotation
     * naming this class; the string values are what gets sent, not the field names.
     */
    public static String EVENT_PLAY_START_MEGA_PROXY_SERVICE_FOR_MMR = "event_play_start_mega_proxy_service_for_mmr";
    public static String EVENT_PLAY_START_LOCAL_PROXY_SERVICE_FOR_MRT = "event_play_start_local_proxy_service_for_mrt";
    public static String EVENT_PLAY_START_MPS_PROXY_SERVICE = "event_play_start_mps_proxy_service";
    public static String EVENT_PLAY_START_TRAILER_PROXY_SERVICE = "event_play_start_trailer_proxy_service";
    public static String EVETN_PLAY_START_PRPD_PROXY_SERVICE = "event_play_start_prpd_proxy_service";
    public static String EVENT_PLAY_MODE_FOR_MPQ = "event_play_mode_for_mpq";
    public static String EVENT_PLAY_MODE_FOR_MPQ_CDN = "event_play_mode_for_mpq_cdn";
    public static String EVENT_PLAY_MODE_FOR_MPT = "event_play_mode_for_mpt";
    public static String EVENT_PLAY_MODE_FOR_MPT_CDN = "event_play_mode_for_mpt_cdn";
    public static String EVENT_PLAY_FETCH_PLAY_STREAM_URL_FOR_MMR = "event_play_fetch_play_stream_url_for_mmr";
    public static String EVENT_PLAY_PUSH_M3U8_END_FOR_PLAYER = "event_play_push_m3u8_end_for_player";
    public static String EVENT_PLAYE_GET_FIRST_BLOCK_DATA_FROM_ENGINE = "event_play_get_first_block_data_from_engine";
    public static String EVENT_PLAY_FETCH_PLAY_STREAM_URL_FOR_NEW = "event_play_fetch_play_stream_url_for_new";
    public static String EVENT_PLAY_FETCH_PLAY_STREAM_URL_FOR_NEW_END = "event_play_fetch_play_stream_url_for_new_end";
    public static String EVENT_PLAY_START_STREAM_PROXY_SERVICE = "event_play_start_stream_proxy_service";
    public static String EVENT_PLAY_START_CHANNEL = "event_play_start_channel";
    /**
     * The sent key lacks the play prefix that the field name has, so a search by field name will
     * not match it.
     */
    public static String EVENT_PLAY_FRONT_INFO_TO_PLAY = "event_front_info_to_play";
    public static String EVENT_PLAY_REQUEST_FIRST_DATA_FOR_PLAYER = "event_play_request_first_data_for_player";
    public static String EVENT_PLAY_REQUEST_PLAY_INDEX_FILE = "event_play_request_play_index_file";
    public static String EVENT_PLAY_REQUEST_PLAY_INDEX_FILE_END = "event_play_request_play_index_file_end";
    public static String EVENT_PLAY_REQUEST_PLAY_INDEX_FILE_FOR_MPTCDN = "event_play_request_play_index_file_for_mptcdn";
    public static String EVENT_PLAY_INIT_ENGINE_PROXY_BUFFER = "event_play_init_engine_proxy_buffer";
    public static String EVENT_PLAY_SET_PARAM_FOR_ENGINE = "event_play_set_param_for_engine";
    public static String EVENT_PLAY_SET_CHANNEL_STATE_FOR_ENGINE = "event_play_set_channel_state_for_engine";
    public static String EVENT_PLAY_START_VOD_CHANNEL_FOR_ENGINE = "event_play_start_vod_channel_for_engine";
    public static String EVENT_PLAY_REQUEST_VOD_INFO_TO_PLAY_FOR_ENGINE = "event_play_request_vod_info_to_play_for_engine";
    public static String EVENT_PLAY_REQUEST_DATA_FOR_ENGINE = "event_play_request_data_for_engine";
    public static String EVENT_PLAY_REQUEST_DATA_BY_BOCK_NAME_FOR_ENGINE = "event_play_request_data_by_bock_name_for_engine";
    public static String EVENT_PLAY_SET_VIDEO_URL_TO_PLAYER = "event_play_set_video_url_to_player";
    public static String EVENT_PLAY_PRELOAD_START = "event_play_preload_start";
    public static String EVENT_PLAY_PRELOAD_END = "event_play_preload_end";
    public static String EVENT_PLAY_REQUEST_LOCAL_DATA = "event_play_request_local_data";
    public static String EVENT_PLAY_REQUEST_DOWNLOAD_DATA = "event_play_request_download_data";
    public static String EVENT_PLAY_REQUEST_M3U8_FOR_PLAYER = "event_play_request_m3u8_for_player";//播放页面获取M3U8数据
    public static String EVENT_PLAY_START_PROXY_FOR_PLAY = "event_play_start_proxy_for_play";
    public static String EVENT_PLAY_START_PLAYBACK_SUCCESS = "event_play_start_playback_success";//开始播放成功
    public static String EVENT_PLAY_START_INIT_DATA_FOR_PLAY = "event_play_start_init_data_for_play";
    public static String EVENT_PLAY_START_ENTER_PLAYBACK_INTERFACE = "event_play_start_enter_playback_interface";//进入播放页面
    public static String EVENT_PLAY_START_PREPARE_PLAY = "event_play_start_prepare_play";
    public static String EVENT_PLAY_START_PUSH_DATA_TO_PLAYER = "event_play_start_push_data_to_player";

    @Override
    String slaName() {
        // SLA name given to TrackingHelper at construction.
        return "sla_play_media";
    }

    @Override
    List<ApiGroup> relatedApiGroup() {
        // Each group holds a single path; the list is rebuilt on each call.
        return Arrays.asList(
                new ApiGroup(Arrays.asList("/api/playlist/videos/v1"), EVENT_META_API),
                new ApiGroup(Arrays.asList("/api/media/playSource/v1"), EVENT_PLAY_API)
                );
    }

    /**
     * Declared after its use but static, so it is set at class initialisation, before the
     * superclass constructor calls relatedApiGroup.
     */
    private static String EVENT_PLAY_API = "event_play_api";

}
