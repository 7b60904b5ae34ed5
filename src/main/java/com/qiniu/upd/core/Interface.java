/*
 * String keys shared by the client, AgentService and the plugin. CMD_REQUEST_* values are commands
 * a client sends through AgentServer.sendCMD, which answers some itself and forwards the rest to
 * the plugin; CMD_NOTIFY_* values arrive from the plugin in AgentServer.onMsg and go on to the
 * client through JarvisClient.onNotify. EXTRA_* keys name intent extras and entries in the maps
 * passed to the plugin.
 */
package com.qiniu.upd.core;

public class Interface {
  // cmd
  public static final String CMD_REQUEST_PING_AGENT                 = "cmd_request_ping_agent";
  public static final String CMD_REQUEST_VENDOR_ID                  = "cmd_request_vendor_id";
  public static final String CMD_REQUEST_NODE_REMARK                = "cmd_request_node_remark";
  public static final String CMD_REQUEST_NODE_STAGE_CHANGED         = "cmd_request_node_stage";
  /**
   * Handled by AgentService itself: it compares the EXTRA_NEW_AGENT_MD5 parameter with the running
   * agent's MD5 and restarts on a mismatch.
   */
  public static final String CMD_REQUEST_CHECK_AGENT_VERSION_UPDATE = "cmd_request_check_agent_version_update";
  public static final String CMD_REQUEST_PERMISSION_ASSIST          = "cmd_request_permission_assist";
  public static final String CMD_REQUEST_MOCK_TASK                  = "cmd_request_mock_task";
  public static final String CMD_REQUEST_UPLOAD_LOG                 = "cmd_request_upload_log";

  public static final String CMD_NOTIFY_RUNNING                     = "cmd_notify_running";
  public static final String CMD_NOTIFY_RUNNING_OFFLINE             = "cmd_notify_running_offline";
  /**
   * Besides reaching the client, this notification restarts the agent; so does
   * CMD_NOTIFY_TASK_UPDATE.
   */
  public static final String CMD_NOTIFY_RUNNING_ERROR               = "cmd_notify_running_error";
  public static final String CMD_NOTIFY_APP_REBOOT                  = "cmd_notify_app_reboot";
  public static final String CMD_NOTIFY_AGENT_UPDATE                = "cmd_notify_agent_update";
  public static final String CMD_NOTIFY_TASK_UPDATE                 = "cmd_notify_task_update";
  public static final String CMD_NOTIFY_VENDOR_ID                   = "cmd_notify_vendor_id";
  public static final String CMD_NOTIFY_NODE_REMARK                 = "cmd_notify_node_remark";
  public static final String CMD_NOTIFY_NODE_STAGE_CHANGED          = "cmd_notify_node_info_stage_changed";

  /**
   * Sent to the plugin before attach, carrying node id, version, channel and path.
   */
  public static final String CMD_REQUEST_CONFIGURE                  = "CMD_REQUEST_CONFIGURE";
  /**
   * Chosen when EXTRA__ENV_TYPE is 2; the test mode below is chosen when it is 1.
   */
  public static final String CMD_REQUEST_BEAT_MODE                  = "CMD_REQUEST_BEAT_MODE";
  public static final String CMD_REQUEST_TEST_MODE                  = "cmd_request_test_mode";

  // CMD_REQUEST_CHECK_AGENT_VERSION_UPDATE
  public static final String EXTRA_NEW_AGENT_MD5                    = "key_new_agent_md5";

  public static final String EXTRA__NODE_ID                         = "KEY_NODE_ID";
  public static final String EXTRA__UPD_VERSION                     = "KEY_UPD_VERSION";
  public static final String EXTRA_APP_CHANNEL                      = "KEY_APP_CHANNEL";
  public static final String EXTRA_ANT_PATH                         = "KEY_ANT_PATH";
  public static final String EXTRA__ENV_TYPE                        = "KEY_ENV_TYPE";
  /**
   * As an intent extra it sets LogImpl.dir; in the plugin's start map it carries LogUtils'
   * directory.
   */
  public static final String EXTRA__LOG_DIR                         = "KEY_LOG_DIR";
  /**
   * Holds the EXTRA__UPD_VERSION extra, or the package versionName when that extra is empty.
   */
  public static final String EXTRA_CLIENT_VERSION                   = "clientVersion";
  public static final String EXTRA_CLIENT_GIT_HASH                  = "clientGitHash";

  public static final String EXTRA__ACCESS_KEY                      = "KEY_ACCESS_KEY";
  public static final String EXTRA__SECRET_KEY                      = "KEY_SECRET_KEY";
  public static final String EXTRA_UID_AUTO_BIND                    = "KEY_UID_AUTO_BIND";
  
  // CMD_REQUEST_UPLOAD_LOG 回调key
  public static final String UPLOAD_LOG_KEY_FILE_URL                = "log_file_url";

  /**
   * Ping answer returned when no plugin is loaded.
   */
  public static final String RESULT_PONG_FORM_SERVICE               = "pong form agent service";
  public static final String EXTRA__DEBUG                           = "KEY_DEBUG";
}
