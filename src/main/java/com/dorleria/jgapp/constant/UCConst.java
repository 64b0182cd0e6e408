/*
 * Collects the user-centre addresses, app and work card codes, result codes and preference keys
 * used by the unified login and approval features. All fields are static and final, so the
 * compiler copies them into the classes that read them.
 */
package com.dorleria.jgapp.constant;

public class UCConst {

  public static class url {
    /**
     * Because base_url is final, each address below is a compile-time constant joined at compile
     * time. Changing the host needs a rebuild of every reader, and nothing can redirect these at
     * run time, unlike the reassignable bases in Const, HrConst and ProjectConst.
     */
    public static final String base_url = "https://uc.workhub.example";

    /**
     * base_url has no trailing slash, so each path here starts with one.
     */
    public static final String uc_login = base_url + "/login";
    public static final String change_login = base_url + "/changeLogin";
    public static final String uc_user_info = base_url + "/getLoginInfo";
    public static final String uc_refresh_token = base_url + "/getNewToken";
    public static final String all_users = base_url + "/user/list";
    public static final String permission_list = base_url + "/admin/roleApp/listPermission";

    public static final String approval_waiting_count = base_url + "/approval/countApprovalWait";
    public static final String approval_copyToMe_unread_count = base_url + "/approval/countCopyUnRead";
    public static final String approval_list = base_url + "/approval/pagelist";
    public static final String approval_mark_read = base_url + "/approval/markRead";

    public static final String sendCode = base_url + "/api/passwdRest/sendSms";
    public static final String reset_password = base_url + "/api/passwdRest/submit";
    public static final String modify_password = base_url + "/user/changePasswd";
  }

  /**
   * App codes are upper-case words, while most work card codes are capitalised words with a few in
   * lower case, so match them by exact case.
   */
  public static final String APP_CODE_MANAGE = "MANAGE";
  public static final String APP_CODE_HR = "HR";
  public static final String APP_CODE_PROJECT = "PROJECT";
  public static final String WORK_CARD_PROJECT_CONTRACT = "ProjectContract";
  public static final String WORK_CARD_PROJECT_PROGRESS = "ProjectProgress";
  public static final String WORK_CARD_PROJECT_SCENE = "ProjectScene";
  public static final String WORK_CARD_TITLE = "card_title";
  public static final String WORK_CARD_DUTY = "Duty";
  public static final String WORK_CARD_TASK = "Task";
  public static final String WORK_CARD_REMINDER = "reminder";
  public static final String WORK_CARD_NOTICE = "publicDoc";
  public static final String WORK_CARD_ATTENDANCE = "Attendance";
  public static final String WORK_CARD_PROJECT = "Project";
  public static final String WORK_CARD_CONTRACT = "Contract";




  /**
   * 101 lies outside the 1 to 12 range used by Const's request codes.
   */
  public static final int REQUEST_CODE_WORK_CARD = 101;

  /**
   * Result codes here are 0 for success, 1 for error and 2 for needing login, which is the
   * opposite of Const's 1 success and 0 failure, so a 1 means success or error depending on which
   * class's response is being checked.
   */
  public static final int CODE_SUCCESS = 0;
  public static final int CODE_ERROR = 1;
  public static final int CODE_NEED_LOGIN = 2;

  public static final int CODE_TOKEN_EXPIRED = -1;

  public static final class params {
    public static final String is_edit_mode = "is_edit_mode";
  }

  /**
   * Preference keys prefixed with "union_", each string equal to its field name.
   */
  public static final class shared_preference {
    public static final String union_app_codes = "union_app_codes";
    public static final String union_work_card = "union_work_card";
    public static final String union_permissions = "union_permissions";
    public static final String union_my_menus = "union_my_menus";
    public static final String union_use_new = "union_use_new";
  }
}
