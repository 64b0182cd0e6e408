/*
 * Gathers the app's shared constants as static fields, grouped into nested classes: result and
 * status codes, module and page indices, activity and permission request codes, size and time
 * limits, intent parameter keys, preference keys and endpoint paths. There is no behaviour and no
 * shared state except the url base addresses, which are not final and can be reassigned at run
 * time. Every other field is a compile-time constant that the compiler copies into the classes
 * reading it, so changing a value means recompiling those readers too.
 */
package com.dorleria.jgapp.constant;

public class Const {
  /**
   * As a compile-time constant, any `if (DEBUG)` branch in reading code is fixed when that code is
   * compiled.
   */
  public static final boolean DEBUG = true;

  public static final String APP_NAME = "workhub";
  public static final String APP_ID = "workhub";
  public static final String AUTHORITY = "com.dorleria.jgapp.fileProvider";
  /**
   * Bare directory names with no path separators.
   */
  public static final String TEMP_DIR = "temp";
  public static final String APK_DIR = "apk";
  public static final String ATTACHMENT_DIR = "attachment";
  /**
   * Result codes for this class: 1 is success, 0 is failure and -2 is an unknown error, with -1
   * kept for CODE_TOKEN_EXPIRED below; UCConst uses 0 for success instead, so compare a code only
   * against the class whose request produced it.
   */
  public static final int CODE_SUCCESS = 1;
  public static final int CODE_FAILURE = 0;
  public static final int CODE_UNKNOWN_ERROR = -2;
  /**
   * Module types run consecutively from 1 to 8, each value used once.
   */
  public static final int MODULE_TYPE_KQ = 1;
  public static final int MODULE_TYPE_QD = 2;
  public static final int MODULE_TYPE_GZRW = 3;
  public static final int MODULE_TYPE_GZBG = 4;
  public static final int MODULE_TYPE_NOTIFICATION = 5;
  public static final int MODULE_TYPE_FEEDBACK = 6;
  public static final int MODULE_TYPE_ABOUT_US = 7;
  public static final int MODULE_TYPE_VERSION_RECORDS = 8;
  /**
   * Activity request codes 1 to 11 are unique among themselves; 11 for choosing a file is declared
   * out of numeric order.
   */
  public static final int REQUEST_CODE_LOGIN = 1;
  public static final int REQUEST_CODE_IMAGE_CAPTURE = 2;
  public static final int REQUEST_CODE_PHOTO_ALBUM = 3;
  public static final int REQUEST_CODE_CHOOSE_FILE = 11;
  public static final int REQUEST_CODE_IMAGE_CROP = 4;
  public static final int REQUEST_CODE_CUSTOM_ACTIONS = 5;
  public static final int REQUEST_CODE_CONTACT_DETAIL = 6;
  public static final int REQUEST_CODE_POI_SEARCH = 7;
  public static final int REQUEST_CODE_CREATE_NORMAL_TEAM = 8;
  public static final int REQUEST_CODE_SELECT_TEAM = 9;
  public static final int REQUEST_CODE_LOCATION = 10;
  /**
   * Page indices run 0 to 3 in declaration order.
   */
  public static final int PAGE_INDEX_SESSION = 0;
  public static final int PAGE_INDEX_WORK = 1;
  public static final int PAGE_INDEX_CONTACTS = 2;
  public static final int PAGE_INDEX_MY = 3;
  /**
   * Ten items per page here; ProjectConst uses 20 for its own lists.
   */
  public static final int PAGE_SIZE = 10;
  public static final int APP_WORK_TYPE_MANAGE = 1;
  public static final int APP_WORK_TYPE_PROJECT = 2;
  public static final String TEL = "4001234567";
  /**
   * These permission request codes are unique among themselves but reuse values of the activity
   * request codes above, for example 1, 2 and 5, so a value alone does not tell which group it
   * came from.
   */
  public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_FOR_IMAGE_CAPTURE = 5;
  public static final int REQUEST_CODE_CAMERA = 1;
  public static final int REQUEST_CODE_CAMERA_FOR_SCAN = 2;
  public static final int REQUEST_CODE_READ_PHONE_STATE = 4;
  public static final int REQUEST_CODE_READ_EXTERNAL_STORAGE_FOR_PHOTO_ALBUM = 6;
  public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_FOR_ATTACHMENT = 8;
  public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_FOR_UPDATE_VERSION = 7;
  public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_FOR_FILE = 9;
  public static final int REQUEST_CODE_CHOOSE_IMAGE = 10;
  public static final int REQUEST_CODE_CHOOSE_IMAGE_R = 12;
  /**
   * 500 * 1024 gives 512,000.
   */
  public static final long IMAGE_SIZE = 500 * 1024;

  /**
   * 5 * 1024 gives 5,120, a hundredth of IMAGE_SIZE.
   */
  public static final long AVATAR_SIZE = 5 * 1024;

  public static final String MEDIA_TYPE_JPG = "image/jpg";
  public static final String MEDIA_TYPE_PNG = "image/png";
  /**
   * 12 hours in milliseconds: 12 * 60 * 60 * 1000 = 43,200,000. The product is computed in int and
   * only then widened to long, which fits here, but any interval of 25 days or more passes
   * 2,147,483,647 and overflows unless one factor is written as a long literal.
   */
  public static final long NOTIFY_INTERVAL = 12 * 60 * 60 * 1000;
  public static final int NOTIFY_DAYS = 30;
  /**
   * Text types 1 and 2, written in hex.
   */
  public static final int TEXT_TYPE_PRIVACY = 0x0001;
  public static final int TEXT_TYPE_PROTOCOL = 0x0002;
  /**
   * 1 marks a message as read and 0 as unread.
   */
  public static final int MESSAGE_READ = 1;
  public static final int MESSAGE_UNREAD = 0;
  public static final String BAIDUMAP_PACKAGE_NAME = "com.baidu.BaiduMap";
  public static final String INDEX_STAR = "☆";
  public static final String FILE_PICTURE = "picture";
  public static final String FILE_INVOICE = "invoice";
  public static final String INDEX_TOP = "↑";
  /**
   * Version check states: 0 means no new version, 1 a new version and 2 a new version that must be
   * installed.
   */
  public static final int HAVE_NEW_VERSION = 1;
  public static final int NOT_HAVE_NEW_VERSION = 0;
  public static final int HAVE_MUST_UPDATE_NEW_VERSION = 2;
  /**
   * -1 matches UCConst.CODE_TOKEN_EXPIRED, so both code sets signal an expired token with the same
   * value.
   */
  public static final int CODE_TOKEN_EXPIRED = -1;
  /**
   * Status numbers mean different things per process type: for started processes 1 is approved,
   * while for waiting processes 1 is unapproved and 2 is approved, so read a status only together
   * with its process type.
   */
  public static final int MY_PROCESS_TYPE_STARTED = 1;
  public static final int MY_STARTED_PROCESS_STATUS_APPROVED = 1;
  public static final int MY_STARTED_PROCESS_STATUS_APPROVING = 2;
  public static final int MY_STARTED_PROCESS_STATUS_UNAPPROVED = 3;
  public static final int MY_PROCESS_TYPE_WAITING = 2;
  public static final int MY_WAITING_PROCESS_STATUS_UNAPPROVED = 1;
  public static final int MY_WAITING_PROCESS_STATUS_APPROVED = 2;
  /**
   * Client types are strings, "1" and "2", not ints.
   */
  public static final String CLIENT_TYPE_ANDROID = "1";
  public static final String CLIENT_TYPE_IOS = "2";

  /**
   * Parameter keys, each string equal to its field name.
   */
  public static final class params {
    public static final String title = "title";
    public static final String downloadable = "downloadable";
    public static final String url = "url";
    public static final String id = "id";
    public static final String file_path = "file_path";
    public static final String file_source = "file_source";
    public static final String file_count = "file_count";
    public static final String path = "path";
    public static final String imgIndex = "imgIndex";
    public static final String imgNames = "imgNames";
    public static final String source = "source";
    public static final String message_status = "message_status";
    public static final String text_type = "text_type";
    public static final String my_process_type = "my_process_type";
    public static final String process_status = "process_status";
    public static final String userId = "userId";
    public static final String reminder_index = "reminder_index";
  }

  /**
   * Each key's text matches its field name except shared_preference_key, whose value is "data".
   */
  public static final class shared_preference {
    public static final String shared_preference_key = "data";

    public static final String multi_user = "multi_user";
    public static final String app_codes = "app_codes";
    public static final String app_version_both = "app_version_both";
    public static final String device_uuid = "device_uuid";
    public static final String animated = "animated";
    public static final String welcomed = "welcomed";
    public static final String app_work_type = "app_work_type";
    public static final String read_privacy_agreement = "read_privacy_agreement";
    public static final String last_org_name = "last_org_name";
    public static final String last_user_name = "last_user_name";

    public static final String uc_user_id = "uc_user_id";

    public static final String auth_user_id = "auth_user_id";
    public static final String auth_user_name = "auth_user_name";
    public static final String auth_logined = "auth_logined";
    public static final String auth_token = "auth_token";
    public static final String auth_refresh_token = "auth_refresh_token";
    public static final String auth_tenant_id = "auth_tenant_id";
    public static final String auth_last_update_time = "auth_last_update_time";
    public static final String auth_avatar = "auth_avatar";
    public static final String auth_name = "auth_name";
    public static final String auth_org = "auth_org";
    public static final String auth_position = "auth_position";


    public static final String contacts = "contacts";
    public static final String all_users = "all_users";
    public static final String all_actions = "all_actions";
    public static final String workflow_actions = "workflow_actions";
    public static final String all_actions_version = "all_actions_version";
    public static final String workflow_actions_version = "workflow_actions_version";
    public static final String my_actions = "my_actions";


    public static final String action_records_config = "action_records_config";
    public static final String action_records_config_version = "action_records_config_version";

    public static final String notice_time = "notice_time";
  }

  /**
   * base_url and its three siblings are not final and can be changed at run time; the other
   * entries are final relative paths with no leading slash, matching the trailing slash on
   * base_url, except check_version, which is a complete address.
   */
  public static class url {

    public static String base_url = "https://api.workhub.example/1.0/";
    public static String base_url_img_preview = "https://oa.workhub.example/";
    public static String base_url_webview_zip = "https://static.workhub.example/app-prod/www.zip";
    public static String base_url_webview_json = "https://static.workhub.example/app-prod/app-version.json";
    public static final String manager_login = "new-login";
    public static final String register_push_id = "public/set-registrationId";
    public static final String show_img_preview = "business-pub/show-img.do";
    public static final String upload_image_do = "public/upload-img.do";
    public static final String upload_file_do = "public/upload-file.do";

    public static final String left_days = "public/get-left-days";
    /**
     * A full address rather than a path, so it is not joined to base_url.
     */
    public static final String check_version = "https://update.android.workhub.example/app/api/checkVersion.do";


    public static final String all_menus = "main/menus";
    public static final String workflow_menus = "main/workflows";
    public static final String upload_image = "public/upload-img";
    public static final String upload_nim_image = "public/upload-temp-img";
    public static final String upload_avatar = "public/upload-avatar";
    public static final String get_im_config = "im/get-conf";
    public static final String my_started_process = "workflow/relatedtome/list";
    public static final String my_waiting_process = "workflow/backlog/list";
    public static final String waiting_process_count = "workflow/backlog/count";

    public static final String push_status = "public/get-push-status";
    public static final String toggle_push_status = "public/toggle-push-status";

    public static final String contacts = "address-book/frequent";
    public static final String star = "address-book/set-to-frequent";
    public static final String organizations = "address-book/full";
    public static final String contact_info = "address-book/get";

    public static final String messages = "notification/list";
    public static final String read_message = "notification/read";
    public static final String read_all_messages = "notification/read-all";
    public static final String unread_messages_count = "notification/get-unread-count";
    public static final String upload_file = "public/upload-file";
    public static final String show_img = "public/show-img";
    public static final String clear_cache = "clean";
    public static final String notice = "main/docs";
    public static final String reminds = "main/reminds";
    public static final String action_records = "datalist";
    public static final String action_records_config = "main/datalistconfig";

  }
}
