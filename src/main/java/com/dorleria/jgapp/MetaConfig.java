/*
 * Holds shared lookup data for privileges: a fixed table from action keys to drawable icon
 * resource IDs, filled once by a static initializer when the class first loads. It also holds
 * lowercase module names and a privilege map. The class has no methods. Its two maps are public,
 * static and non-final, so a change made by any code is seen by every other reader in the process.
 */
package com.dorleria.jgapp;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 权限相关元数据
 */
public class MetaConfig {

    /**
     * Maps an action key of the form Module_Action to the drawable ID of its icon. LinkedHashMap
     * keeps keys in the order they are put below, so iterating yields icons in the listed order. A
     * lookup for a key that is not listed returns null, which throws if unboxed straight into an
     * int.
     */
    public static LinkedHashMap<String, Integer> actionImageMap = new LinkedHashMap<>();

    static {
        // Runs once, at class initialization, so the table is full before any code can read the
        // field. Putting a key that is already present replaces its drawable but leaves the key in
        // its first position.
        actionImageMap.put("Project_ContractApplySingle", R.drawable.ic_gcht);
        actionImageMap.put("Chief_AgreementApply", R.drawable.ic_zjht);
        actionImageMap.put("Contract_BcompanyContract", R.drawable.ic_fgsht);
        actionImageMap.put("Contract_CommonContract", R.drawable.ic_tyht);
        actionImageMap.put("Contract_GodownEntry", R.drawable.ic_rkd);
        actionImageMap.put("Project_BidApply", R.drawable.ic_tbsqd);
        actionImageMap.put("Project_CommisionApply", R.drawable.ic_tcsq);
        actionImageMap.put("Project_AttendanceApply", R.drawable.ic_ccsq);
        actionImageMap.put("Project_IntroductionLetter", R.drawable.ic_jsx);
        actionImageMap.put("Project_WinBid", R.drawable.ic_zbggl);
        actionImageMap.put("Project_BidNotice", R.drawable.ic_tbggl);
        actionImageMap.put("Project_CustomerStore", R.drawable.ic_khk);
        // Finance_ keys start here; keys with the same prefix need not be adjacent, because order
        // comes only from the sequence of put calls.
        actionImageMap.put("Finance_DepositApplySingle", R.drawable.ic_tbbzj);
        actionImageMap.put("Finance_ProjectMoney", R.drawable.ic_gck);
        actionImageMap.put("Finance_PayMoney", R.drawable.ic_fkd);
        actionImageMap.put("Finance_OutRun", R.drawable.ic_wjz);
        actionImageMap.put("Finance_BankGuarantee", R.drawable.ic_yhbh);
        actionImageMap.put("Finance_OtherMoney", R.drawable.ic_sk);
        actionImageMap.put("Finance_TaxReceiptRegister", R.drawable.ic_gcsp);
        actionImageMap.put("Finance_AddedValueTax", R.drawable.ic_gcfp);
        actionImageMap.put("Finance_Reimbursement", R.drawable.ic_bxd);
        actionImageMap.put("Finance_BorrowMoney", R.drawable.ic_jkd);
        actionImageMap.put("Finance_OpenAccount", R.drawable.ic_yhkh);
        actionImageMap.put("Finance_TaxRecord", R.drawable.ic_wspz);
        actionImageMap.put("Finance_PaymentInvoice", R.drawable.ic_cbfp);
        actionImageMap.put("Finance_PerformanceBond", R.drawable.ic_lybzj);
        actionImageMap.put("Finance_TaxDeduction", R.drawable.ic_zzsdk);
        actionImageMap.put("Chief_CertificateApplyNew", R.drawable.ic_jzj);
        actionImageMap.put("Chief_CertificateReturn", R.drawable.ic_hzj);
        actionImageMap.put("Chief_CertificateShift", R.drawable.ic_zjtp);
        actionImageMap.put("Chief_CertificateDeal", R.drawable.ic_bzj);
        actionImageMap.put("Chief_CertificateTransfer", R.drawable.ic_zjzczx);
        actionImageMap.put("Chief_BorrowSeal", R.drawable.ic_jyz);
        actionImageMap.put("Chief_ReturnSeal", R.drawable.ic_hyz);
        actionImageMap.put("Chief_UseSeal", R.drawable.ic_yysq);
        actionImageMap.put("Chief_CarveSeal", R.drawable.ic_kyz);
        actionImageMap.put("Chief_PerformanceApply", R.drawable.ic_jyj);
        actionImageMap.put("Chief_PerformanceReturn", R.drawable.ic_hyj);
        // Personnel_UseCar is inserted among the Chief_ entries, so in iteration order it falls
        // between Chief_PerformanceReturn and Chief_PublicDoc, not with the Personnel_ keys
        // further down.
        actionImageMap.put("Personnel_UseCar", R.drawable.ic_ycsq);
        actionImageMap.put("Chief_PublicDoc", R.drawable.ic_tzfw);
        // Other_Placard also sits inside the Chief_ run; its place in the order follows this line,
        // not its prefix.
        actionImageMap.put("Other_Placard", R.drawable.ic_ggl);
        actionImageMap.put("Chief_Certificate", R.drawable.ic_zjk);
        actionImageMap.put("Chief_SealStore", R.drawable.ic_yzk);
        actionImageMap.put("Chief_Performance", R.drawable.ic_yjk);
        actionImageMap.put("Chief_CommonStore", R.drawable.ic_wzk);
        actionImageMap.put("Chief_BorrowMaterial", R.drawable.ic_jwz);
        actionImageMap.put("Chief_ReturnMaterial", R.drawable.ic_hwz);
        actionImageMap.put("Chief_DestorySeal", R.drawable.ic_yzzx);
        actionImageMap.put("Chief_CertificateCost", R.drawable.ic_zjfy);
        actionImageMap.put("Chief_BuyMaterial", R.drawable.ic_wzcg);
        actionImageMap.put("Chief_StockMaterial", R.drawable.ic_wzrk);
        actionImageMap.put("Personnel_Leave", R.drawable.ic_qjt);
        actionImageMap.put("Personnel_BdApply", R.drawable.ic_bdt);
        actionImageMap.put("Personnel_GoOut", R.drawable.ic_wcbs);
        actionImageMap.put("Personnel_SalaryApply", R.drawable.ic_gzd);
        actionImageMap.put("Personnel_PayrollApply", R.drawable.ic_gzt);
        actionImageMap.put("Personnel_OvertimeApply", R.drawable.ic_jbt);
        actionImageMap.put("Personnel_DaysoffApply", R.drawable.ic_txt);
        actionImageMap.put("Personnel_TravelApply", R.drawable.ic_cct);
        actionImageMap.put("Personnel_CaseRegister", R.drawable.ic_ajdj);
        actionImageMap.put("Personnel_Archives", R.drawable.ic_rsda);
        // Start of the Xm_ run, whose prefix in lowercase is the value of JSZ below.
        actionImageMap.put("Xm_ProjectStore", R.drawable.ic_xmxx);
        actionImageMap.put("Xm_ProjectGathering", R.drawable.ic_xmsk);
        actionImageMap.put("Xm_ProjectRefund", R.drawable.ic_xmtk);
        actionImageMap.put("Xm_ProjectPayment", R.drawable.ic_xmfk);
        actionImageMap.put("Xm_ProjectTransfer", R.drawable.ic_xmts);
        actionImageMap.put("Xm_ProjectCost", R.drawable.ic_xmkk);
        actionImageMap.put("Xm_ProjectRepay", R.drawable.ic_xmqz);
        actionImageMap.put("Xm_ProjectSettlement", R.drawable.ic_xmjs);
        actionImageMap.put("Xm_ProjectBorrowing", R.drawable.ic_xmjk);
        actionImageMap.put("Xm_ProjectReimburse", R.drawable.ic_xmbx);
        actionImageMap.put("Xm_SupplementContract", R.drawable.ic_bgxy);
        actionImageMap.put("Xm_SupplierStore", R.drawable.ic_gys);
        actionImageMap.put("Xm_OutputInvoice", R.drawable.ic_xxfp);
        actionImageMap.put("Xm_TaxesPayment", R.drawable.ic_jsjl);
        actionImageMap.put("Xm_InputInvoice", R.drawable.ic_jxfp);
        actionImageMap.put("Xm_ContractOther", R.drawable.ic_qtht);
        actionImageMap.put("Xm_ContractSubpackage", R.drawable.ic_fbht);
        actionImageMap.put("Xm_ContractRent", R.drawable.ic_zlht);
        actionImageMap.put("Xm_ContractPurchase", R.drawable.ic_cght);
        actionImageMap.put("Xm_ProjectDeposit", R.drawable.ic_xmbzj);
        actionImageMap.put("Xm_CreditRefund", R.drawable.ic_xmdsks);
        actionImageMap.put("Xm_MigrantWages", R.drawable.ic_nmggz);
        // The Office_ and Material_ prefixes that follow have no matching module constant in this
        // class, unlike the other prefixes.
        actionImageMap.put("Other_CaduitObject", R.drawable.ic_zdylc);
        actionImageMap.put("Office_Kqdk", R.drawable.ic_kqdk);
        actionImageMap.put("Office_Qd", R.drawable.ic_qd);
        actionImageMap.put("Office_Gzbg", R.drawable.ic_gzbg);
        actionImageMap.put("Office_Gzrw", R.drawable.ic_gzrw);
        actionImageMap.put("Material_MaterialWarehouse", R.drawable.ic_clcangk);
        actionImageMap.put("Material_MaterialPurchase", R.drawable.ic_clcg);
        actionImageMap.put("Material_MaterialEntering", R.drawable.ic_clrk);
        actionImageMap.put("Material_MaterialOrder", R.drawable.ic_cldd);
        actionImageMap.put("Material_MaterialPicking", R.drawable.ic_clchuk);
        actionImageMap.put("Material_MaterialReturn", R.drawable.ic_cltk);
        actionImageMap.put("Material_MaterialCheck", R.drawable.ic_clpd);
        actionImageMap.put("Material_MaterialAccount", R.drawable.ic_cldz);
        actionImageMap.put("Material_MaterialAllocate", R.drawable.ic_cltb);
    }


    /**
     * Each value is the lowercase form of one action-key prefix above: XZGL "chief" matches Chief_
     * and DAGL "contract" matches Contract_.
     */
    public final static String XZGL = "chief";
    public final static String DAGL = "contract";
    public final static String JYGL = "project";
    public final static String CWGL = "finance";
    public final static String RSGL = "personnel";
    public final static String JSZ = "xm";
    public final static String GRGL = "other";

    /**
     * Has no initializer, so it stays null until some code assigns it, and readers must check for
     * null. One assignment anywhere replaces the map for every reader.
     */
    public static Map<String, List<String>> privilegeMap;


}
