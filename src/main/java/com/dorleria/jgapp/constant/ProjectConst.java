/*
 * Holds a page size, project request addresses and approval type and status labels.
 */
package com.dorleria.jgapp.constant;

public class ProjectConst {
  /**
   * Twenty items per page, double Const.PAGE_SIZE.
   */
  public static final int PAGE_SIZE = 20;


  public static class url {
    public static String base_url = "https://prj.workhub.example";
    /**
     * Each address is concatenated from base_url once, when this class is initialized; base_url is
     * not final, so reassigning it later leaves these final strings on the old host.
     */
    public static final String project_upload_image = url.base_url + "/api/v1/base/attachment/uploadPicture";
    public static final String project_upload_invoice = url.base_url + "/api/v1/finance/bizInvoiceInput/uploadInvoice";
    public static final String project_task_my_waiting_count = url.base_url + "/api/v1/task/task/pendingListCount";

    public static final String project_list = url.base_url + "/api/v1/contract/project/pageList";
  }

  public static final String APPROVAL_TYPE_COPY_TO_ME = "抄送我的";
  public static final String APPROVAL_TYPE_MY_CREATE = "我发起的";
  public static final String APPROVAL_TYPE_MY_WAITING = "我的审批";

  public static final String APPROVAL_STATUS_TRANSFER = "已转发";
  public static final String APPROVAL_STATUS_REJECT = "未批准";
  public static final String APPROVAL_STATUS_UNDERWAY = "待审批";
  public static final String APPROVAL_STATUS_COMPLETE = "已通过";
}
