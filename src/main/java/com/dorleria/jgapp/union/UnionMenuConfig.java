/*
 * Maps menu keys to Android drawable resource IDs, so menu entries can be drawn with a colored
 * icon and, for some keys, a gray one. Both maps are filled once in the static initializer, which
 * runs when the class is first used, so the lookup methods need no setup call. Keys mix
 * underscore-style form codes, camelCase item keys and Chinese group titles, and all are matched
 * exactly and case-sensitively. Each lookup method reads one map and puts its own default drawable
 * in place of a missing key, so callers always get a usable resource ID.
 */
package com.dorleria.jgapp.union;

import com.dorleria.jgapp.R;

import java.util.LinkedHashMap;

/**
 * Everything here is static, so callers use the class directly without creating an instance.
 */
public class UnionMenuConfig {
    /**
     * Colored icon per key. LinkedHashMap keeps insertion order, so any code iterating it sees
     * keys in the order of the put calls below. The field is public, static and mutable, so a put
     * made elsewhere at runtime would change what getMenuIcon and getApprovalIcon return for that
     * key.
     */
    public static LinkedHashMap<String, Integer> menuIconMap = new LinkedHashMap<String, Integer>();
    /**
     * Gray icon per key, holding only the twenty keys given a gray entry below: ten item keys such
     * as contract and flow, and the ten Chinese group titles. Each of them also has a colored
     * entry in menuIconMap, while child keys have none here.
     */
    public static LinkedHashMap<String, Integer> grayMenuIconMap = new LinkedHashMap<String, Integer>();

    static {
        // 财务管理
        menuIconMap.put("Finance_DepositApplySingle", R.drawable.ic_manage_tbbzj);
        // The section comments only group entries for reading. Lookups ignore them, and a key's
        // position matters only for iteration order.
        menuIconMap.put("Finance_PerformanceBond", R.drawable.ic_manage_lybzj);
        menuIconMap.put("Finance_TaxReceiptRegister", R.drawable.ic_manage_gcsp);
        menuIconMap.put("Finance_PayMoney", R.drawable.ic_manage_fkd);
        menuIconMap.put("Finance_Reimbursement", R.drawable.ic_manage_bxd);
        menuIconMap.put("Finance_BorrowMoney", R.drawable.ic_manage_jkd);
        menuIconMap.put("Finance_OutRun", R.drawable.ic_manage_wjz);
        menuIconMap.put("Finance_ProjectMoney", R.drawable.ic_manage_gck);
        menuIconMap.put("Finance_OtherMoney", R.drawable.ic_manage_sk);
        menuIconMap.put("Finance_TaxDeduction", R.drawable.ic_manage_zzsdk);
        menuIconMap.put("Finance_BankGuarantee", R.drawable.ic_manage_yhbh);
        menuIconMap.put("Finance_AddedValueTax", R.drawable.ic_manage_gcfp);
        menuIconMap.put("Finance_OpenAccount", R.drawable.ic_manage_yhkh);
        menuIconMap.put("Finance_TaxRecord", R.drawable.ic_manage_wspz);
        menuIconMap.put("Finance_PaymentInvoice", R.drawable.ic_manage_cbfp);

        // 人事管理
        menuIconMap.put("Personnel_Leave", R.drawable.ic_manage_qjt);
        menuIconMap.put("Personnel_TravelApply", R.drawable.ic_manage_cct);
        menuIconMap.put("Personnel_BdApply", R.drawable.ic_manage_bdt);
        menuIconMap.put("Personnel_OvertimeApply", R.drawable.ic_manage_jbt);
        // A Project_ code sits among the Personnel_ entries. Only the key string matters for
        // lookup, so it resolves the same wherever it is placed.
        menuIconMap.put("Project_CommisionApply", R.drawable.ic_manage_tcsq);
        menuIconMap.put("Personnel_DaysoffApply", R.drawable.ic_manage_txt);
        menuIconMap.put("Personnel_SalaryApply", R.drawable.ic_manage_gzt);
        menuIconMap.put("Personnel_GoOut", R.drawable.ic_manage_wcbs);
        menuIconMap.put("Personnel_WorkTask", R.drawable.ic_manage_gzrw);
        menuIconMap.put("Personnel_Archives", R.drawable.ic_manage_rsda);
        menuIconMap.put("Personnel_PayrollApply", R.drawable.ic_manage_gzd);
        menuIconMap.put("Personnel_CaseRegister", R.drawable.ic_manage_ajdj);
        // 档案管理
        menuIconMap.put("Project_ContractApplySingle", R.drawable.ic_manage_gcht);
        menuIconMap.put("Chief_AgreementApply", R.drawable.ic_manage_zjht);
        menuIconMap.put("Contract_BcompanyContract", R.drawable.ic_manage_fgsht);
        menuIconMap.put("Contract_CommonContract", R.drawable.ic_manage_tyht);
        menuIconMap.put("Contract_GodownEntry", R.drawable.ic_manage_rkd);
        menuIconMap.put("Project_BidNotice", R.drawable.ic_manage_tbggl);
        menuIconMap.put("Project_BidApply", R.drawable.ic_manage_tbsqd);
        menuIconMap.put("Project_WinBid", R.drawable.ic_manage_zbggl);
        menuIconMap.put("Project_CustomerStore", R.drawable.ic_manage_khk);
        menuIconMap.put("Project_AttendanceApply", R.drawable.ic_manage_ccsq);
        menuIconMap.put("Project_IntroductionLetter", R.drawable.ic_manage_jsx);
        menuIconMap.put("Chief_Certificate", R.drawable.ic_manage_zjk);
        menuIconMap.put("Chief_CertificateApplyNew", R.drawable.ic_manage_jzj);
        menuIconMap.put("Chief_CertificateReturn", R.drawable.ic_manage_hzj);
        menuIconMap.put("Chief_CertificateDeal", R.drawable.ic_manage_bzj);
        menuIconMap.put("Chief_CertificateShift", R.drawable.ic_manage_zjtp);
        menuIconMap.put("Chief_CertificateTransfer", R.drawable.ic_manage_zjzczx);
        menuIconMap.put("Chief_Performance", R.drawable.ic_manage_yjk);
        menuIconMap.put("Chief_PerformanceApply", R.drawable.ic_manage_jyj);
        menuIconMap.put("Chief_PerformanceReturn", R.drawable.ic_manage_hyj);
        menuIconMap.put("Chief_SealStore", R.drawable.ic_manage_yzk);
        menuIconMap.put("Chief_BorrowSeal", R.drawable.ic_manage_jyz);
        menuIconMap.put("Chief_ReturnSeal", R.drawable.ic_manage_hyz);
        menuIconMap.put("Chief_CarveSeal", R.drawable.ic_manage_kyz);
        menuIconMap.put("Chief_UseSeal", R.drawable.ic_manage_yysq);
        menuIconMap.put("Chief_DestorySeal", R.drawable.ic_manage_yzzx);
        menuIconMap.put("Chief_BuyMaterial", R.drawable.ic_manage_wzcg);
        menuIconMap.put("Chief_StockMaterial", R.drawable.ic_manage_wzrk);
        menuIconMap.put("Chief_CommonStore", R.drawable.ic_manage_wzk);
        menuIconMap.put("Chief_BorrowMaterial", R.drawable.ic_manage_jwz);
        menuIconMap.put("Chief_ReturnMaterial", R.drawable.ic_manage_hwz);
        //行政管理
        menuIconMap.put("Personnel_UseCar", R.drawable.ic_manage_ycsq);
        menuIconMap.put("Chief_PublicDoc", R.drawable.ic_manage_tzfw);
        menuIconMap.put("Other_Placard", R.drawable.ic_manage_ggl);
        menuIconMap.put("Chief_CertificateCost", R.drawable.ic_manage_zjfy);
        menuIconMap.put("Other_CaduitObject", R.drawable.ic_manage_zdylc);
        //新项目管理
        menuIconMap.put("Xm_ProjectStore", R.drawable.ic_manage_xmxx);
        menuIconMap.put("Xm_ProjectGathering", R.drawable.ic_manage_xmsk);
        menuIconMap.put("Xm_ProjectPayment", R.drawable.ic_manage_xmfk);
        menuIconMap.put("Xm_ProjectRefund", R.drawable.ic_manage_xmtk);
        menuIconMap.put("Xm_ProjectCost", R.drawable.ic_manage_xmkk);
        menuIconMap.put("Xm_ProjectReimburse", R.drawable.ic_manage_xmbx);
        menuIconMap.put("Xm_ProjectBorrowing", R.drawable.ic_manage_xmjk);
        menuIconMap.put("Xm_ProjectRepay", R.drawable.ic_manage_xmqz);
        menuIconMap.put("Xm_ProjectSettlement", R.drawable.ic_manage_xmjs);
        menuIconMap.put("Xm_ContractPurchase", R.drawable.ic_manage_cght);
        menuIconMap.put("Xm_ContractRent", R.drawable.ic_manage_zlht);
        menuIconMap.put("Xm_ContractSubpackage", R.drawable.ic_manage_fbht);
        menuIconMap.put("Xm_ContractOther", R.drawable.ic_manage_qtht);
        menuIconMap.put("Xm_SupplementContract", R.drawable.ic_manage_bcxy);
        // Distinct from the plain InputInvoice key further down. Keys with and without a prefix
        // are separate entries, and these two point to different drawables (ic_manage_jxfp here,
        // ic_project_jxfp there).
        menuIconMap.put("Xm_InputInvoice", R.drawable.ic_manage_jxfp);
        menuIconMap.put("Xm_OutputInvoice", R.drawable.ic_manage_xxfp);
        menuIconMap.put("Xm_CreditRefund", R.drawable.ic_manage_xmdsks);
        menuIconMap.put("Xm_TaxesPayment", R.drawable.ic_manage_jsjl);
        menuIconMap.put("Xm_ProjectDeposit", R.drawable.ic_manage_xmbzj);
        menuIconMap.put("Xm_SupplierStore", R.drawable.ic_manage_gys);
        menuIconMap.put("Xm_MigrantWages", R.drawable.ic_manage_nmggz);

        //材料管理
        menuIconMap.put("Material_MaterialWarehouse", R.drawable.ic_manage_clcangk);
        menuIconMap.put("Material_MaterialPurchase", R.drawable.ic_manage_clcg);
        menuIconMap.put("Material_MaterialEntering", R.drawable.ic_manage_clrk);
        menuIconMap.put("Material_MaterialPicking", R.drawable.ic_manage_clchuk);
        menuIconMap.put("Material_MaterialReturn", R.drawable.ic_manage_cltk);
        menuIconMap.put("Material_MaterialCheck", R.drawable.ic_manage_clpd);
        menuIconMap.put("Material_MaterialAccount", R.drawable.ic_manage_cldz);
        menuIconMap.put("Material_MaterialOrder", R.drawable.ic_manage_cldd);
        menuIconMap.put("Material_MaterialAllocate", R.drawable.ic_manage_cltb);


        //项目管理
        //合同
        menuIconMap.put("contract", R.drawable.ic_project_htgl);
        // Group-level keys get a gray counterpart in the second map, while their children, such as
        // inContract below, get only a colored icon. getMenuIconGray on a child therefore returns
        // the gray default rather than a gray version of its own icon.
        grayMenuIconMap.put("contract", R.drawable.ic_project_htgl_gray);

        // Child keys are plain camelCase names without a prefix, and a caller must pass exactly
        // this string, for example inContract, to get ic_project_skht.
        menuIconMap.put("inContract", R.drawable.ic_project_skht);
        menuIconMap.put("outContract", R.drawable.ic_project_fkht);
        menuIconMap.put("workerContract", R.drawable.ic_project_lwht);
        menuIconMap.put("laborContract", R.drawable.ic_project_fbht);
        menuIconMap.put("leaseContract", R.drawable.ic_project_zlht);
        menuIconMap.put("otherContract", R.drawable.ic_project_qtht);
        //项目
        menuIconMap.put("project", R.drawable.ic_project_xmgl);
        grayMenuIconMap.put("project", R.drawable.ic_project_xmgl_gray);
        menuIconMap.put("projectIndex", R.drawable.ic_project_xmlb);
        //物资
        menuIconMap.put("supply", R.drawable.ic_project_wzgl);
        grayMenuIconMap.put("supply", R.drawable.ic_project_wzgl_gray);
        menuIconMap.put("purchase", R.drawable.ic_project_cg);
        menuIconMap.put("purchaseApply", R.drawable.ic_project_cgsq);
        menuIconMap.put("rent", R.drawable.ic_project_zl);
        menuIconMap.put("leaseenter", R.drawable.ic_project_zljc);
        menuIconMap.put("leaseleave", R.drawable.ic_project_zltc);
        menuIconMap.put("leasecheck", R.drawable.ic_project_sbxq);

        //库存
        menuIconMap.put("stock", R.drawable.ic_project_kc);
        menuIconMap.put("depotIn", R.drawable.ic_project_cgrk);
        menuIconMap.put("depotIn2", R.drawable.ic_project_ghrk);
        menuIconMap.put("depotOut", R.drawable.ic_project_llck);
        menuIconMap.put("depotOut2", R.drawable.ic_project_thck);
        menuIconMap.put("depotTransfer", R.drawable.ic_project_kctb);
        menuIconMap.put("depotCheckDetail", R.drawable.ic_project_kcpd);
        menuIconMap.put("depotDetail", R.drawable.ic_project_kcxq);
        // Capitalized, unlike depotIn and the other stock keys. Because HashMap lookup is
        // case-sensitive, depotSell would miss and fall back to the default icon; the same holds
        // for QualityCheckWaiting and SafetyCheckWaiting below.
        menuIconMap.put("DepotSell", R.drawable.ic_project_clzr);
        menuIconMap.put("DepotScrap", R.drawable.ic_project_clbf);
        //现场
        menuIconMap.put("site", R.drawable.ic_project_xcgl);
        grayMenuIconMap.put("site", R.drawable.ic_project_xcgl_gray);
        menuIconMap.put("quality", R.drawable.ic_project_zlgl);
        menuIconMap.put("qualityRectification", R.drawable.ic_project_zlzg);
        menuIconMap.put("qualityCheck", R.drawable.ic_project_zljcha);
        menuIconMap.put("qualityIncentive", R.drawable.ic_project_zljch);
        menuIconMap.put("QualityCheckWaiting", R.drawable.ic_project_zldj);

        menuIconMap.put("safety", R.drawable.ic_project_aqgl);
        menuIconMap.put("safetyCheck", R.drawable.ic_project_aqjc);
        menuIconMap.put("safetyRectification", R.drawable.ic_project_aqzg);
        menuIconMap.put("safetyIncentive", R.drawable.ic_project_aqjch);
        menuIconMap.put("SafetyCheckWaiting", R.drawable.ic_project_aqdj);


        // camera is a standalone item with no gray entry, so getMenuIconGray("camera") returns
        // ic_project_zdybd_gray.
        menuIconMap.put("camera", R.drawable.ic_project_camera);

        //财税
        menuIconMap.put("finance", R.drawable.ic_project_csgl);
        grayMenuIconMap.put("finance", R.drawable.ic_project_csgl_gray);
        menuIconMap.put("invoice", R.drawable.ic_project_fp);
        menuIconMap.put("InputInvoice", R.drawable.ic_project_jxfp);
        menuIconMap.put("SaleInvoice", R.drawable.ic_project_xxfp);

        menuIconMap.put("receipt", R.drawable.ic_project_sk);
        menuIconMap.put("payment", R.drawable.ic_project_fk);
        menuIconMap.put("Settle", R.drawable.ic_project_jsd);
        menuIconMap.put("loan", R.drawable.ic_project_jkd);
        menuIconMap.put("reimburse", R.drawable.ic_project_bxd);
        menuIconMap.put("SettleIn", R.drawable.ic_project_skjs);
        menuIconMap.put("salary", R.drawable.ic_project_nmggz);
        //劳务
        menuIconMap.put("labor", R.drawable.ic_project_lwgl);
        grayMenuIconMap.put("labor", R.drawable.ic_project_lwgl_gray);
        menuIconMap.put("laborteam", R.drawable.ic_project_lwbz);
        menuIconMap.put("projectProcess", R.drawable.ic_project_jdgl);
        // projectProcess, projectFund and projectMaterial sit under the labor heading, yet each
        // gets its own gray entry, so for gray lookup each behaves as its own group.
        grayMenuIconMap.put("projectProcess", R.drawable.ic_project_jdgl_gray);
        menuIconMap.put("processReport", R.drawable.ic_project_jdtb);
        menuIconMap.put("processPlan", R.drawable.ic_project_jdjh);
        menuIconMap.put("projectFund", R.drawable.ic_project_xmzjgl);
        // A colored icon and its gray counterpart need not share a base name. Here the gray icon
        // is ic_project_zjjh_gray while the colored one is ic_project_xmzjgl, so replacing one
        // resource leaves the other untouched.
        grayMenuIconMap.put("projectFund", R.drawable.ic_project_zjjh_gray);
        menuIconMap.put("fundReport", R.drawable.ic_project_zjsytb);
        menuIconMap.put("fundPlan", R.drawable.ic_project_zjjh);
        menuIconMap.put("ReceiptPlan", R.drawable.ic_project_skjh);
        menuIconMap.put("fundModel", R.drawable.ic_project_mbsz);
        menuIconMap.put("projectMaterial", R.drawable.ic_project_xmwlgl);
        grayMenuIconMap.put("projectMaterial", R.drawable.ic_project_wljh_gray);
        menuIconMap.put("materialPlan", R.drawable.ic_project_wljh);
        menuIconMap.put("materialReport", R.drawable.ic_project_yyltb);
        menuIconMap.put("attendance", R.drawable.ic_project_wq);

        //------------人事OA
        menuIconMap.put("flow", R.drawable.ic_hr_oa);
        grayMenuIconMap.put("flow", R.drawable.ic_hr_oa_gray);
        menuIconMap.put("vacation", R.drawable.ic_hr_qj);
        menuIconMap.put("quit", R.drawable.ic_hr_lz);
        menuIconMap.put("overtime", R.drawable.ic_hr_jb);
        menuIconMap.put("cardReplenish", R.drawable.ic_hr_bk);
        menuIconMap.put("joinRegistration", R.drawable.ic_hr_rz);
        menuIconMap.put("transfer", R.drawable.ic_hr_tg);
        menuIconMap.put("onBusiness", R.drawable.ic_hr_cc);

        // Chinese group titles are used directly as keys. Each has a colored (_s) and a gray (_n)
        // drawable, so one title yields two visual states through getMenuIcon and getMenuIconGray.
        menuIconMap.put("个人管理", R.drawable.ic_grgl_s);
        grayMenuIconMap.put("个人管理", R.drawable.ic_grgl_n);

        menuIconMap.put("人事管理", R.drawable.ic_rsgl_s);
        grayMenuIconMap.put("人事管理", R.drawable.ic_rsgl_n);

        // Several titles reuse the same drawable pair: 个人管理, 其他, 材料管理 and 测试管理 all map to
        // ic_grgl_s and ic_grgl_n, so editing those resources changes the icons of all four.
        menuIconMap.put("其他", R.drawable.ic_grgl_s);
        grayMenuIconMap.put("其他", R.drawable.ic_grgl_n);

        menuIconMap.put("合同管理", R.drawable.ic_dagl_s);
        grayMenuIconMap.put("合同管理", R.drawable.ic_dagl_n);

        menuIconMap.put("材料管理", R.drawable.ic_grgl_s);
        grayMenuIconMap.put("材料管理", R.drawable.ic_grgl_n);

        menuIconMap.put("测试管理", R.drawable.ic_grgl_s);
        grayMenuIconMap.put("测试管理", R.drawable.ic_grgl_n);

        menuIconMap.put("经营管理", R.drawable.ic_jygl_s);
        grayMenuIconMap.put("经营管理", R.drawable.ic_jygl_n);

        menuIconMap.put("行政管理", R.drawable.ic_xzgl_s);
        grayMenuIconMap.put("行政管理", R.drawable.ic_xzgl_n);

        menuIconMap.put("财务管理", R.drawable.ic_cwgl_s);
        grayMenuIconMap.put("财务管理", R.drawable.ic_cwgl_n);

        menuIconMap.put("项目管理", R.drawable.ic_jsz_s);
        grayMenuIconMap.put("项目管理", R.drawable.ic_jsz_n);
    }

    /**
     * Returns the colored icon for key, or ic_project_zdybd when the key has no entry. For
     * example, Finance_PayMoney yields ic_manage_fkd. An unknown key or null yields the default,
     * because LinkedHashMap.get returns null when nothing was stored under that key.
     */
    public static int getMenuIcon(String key) {
        Integer s = menuIconMap.get(key);
        // The null check must come before the return, because unboxing a null Integer into int
        // would throw NullPointerException.
        return s == null ? R.drawable.ic_project_zdybd : s;
    }

    /**
     * Reads only the gray map and never falls back to the colored one. inContract has a colored
     * icon but no gray one, so this returns ic_project_zdybd_gray for it, while contract returns
     * ic_project_htgl_gray.
     */
    public static int getMenuIconGray(String key) {
        Integer s = grayMenuIconMap.get(key);
        // Same null guard as getMenuIcon. Without it, a key absent from the much smaller gray map
        // would throw during unboxing.
        return s == null ? R.drawable.ic_project_zdybd_gray : s;
    }

    /**
     * Uses the same map as getMenuIcon, so for any stored key both return the same drawable; they
     * differ only on a miss. Personnel_Leave gives ic_manage_qjt from either method. An
     * unregistered approval code gives ic_project_approval_item here but ic_project_zdybd from
     * getMenuIcon.
     */
    public static int getApprovalIcon(String approvalCode) {
        Integer s = menuIconMap.get(approvalCode);
        return s == null ? R.drawable.ic_project_approval_item : s;
    }
}
