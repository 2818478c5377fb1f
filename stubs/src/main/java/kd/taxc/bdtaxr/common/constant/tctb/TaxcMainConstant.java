// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): the fields of a taxpayer's info (tctb_tax_main) that a tax entity must fill in, and those of
// its overseas tax rows, with their names.
package kd.taxc.bdtaxr.common.constant.tctb;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class TaxcMainConstant {

    public static final List<String> allEntityRelateFields = Arrays.asList("taxationsys", "accountingstandards", "registertype",
            "registertime", "codeandname", "registeraddress", "actualaddress", "taxoffice");

    public static final Map<String, String> hwsEntityFields = new LinkedHashMap<>();

    static {
        hwsEntityFields.put("hwstaxtype", ResManager.loadKDString("税种", "TaxcMainConstant_0", "taxc-bdtaxr-common"));
        hwsEntityFields.put("hwsdeadline", ResManager.loadKDString("缴纳期限", "TaxcMainConstant_1", "taxc-bdtaxr-common"));
        hwsEntityFields.put("hwsenable", ResManager.loadKDString("使用状态", "TaxcMainConstant_2", "taxc-bdtaxr-common"));
    }
}
