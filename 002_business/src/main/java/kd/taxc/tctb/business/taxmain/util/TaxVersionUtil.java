package kd.taxc.tctb.business.taxmain.util;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.common.util.DateUtils;

/**
 * 纳税主体税种版本（tctb_tax_main_ver）
 */
public class TaxVersionUtil {

    private static final String VERSION = "tctb_tax_main_ver";

    /**
     * 以纳税主体当前的税种卡片保存一个最新版本；生效日期为空时取当月第一天。返回生效日期（yyyy-MM-dd）
     */
    public static String saveTaxLastVersion(String effectiveDate, Long taxMainId) {
        DynamicObject main = BusinessDataServiceHelper.loadSingle(taxMainId, "tctb_tax_main");
        String date = effectiveDate != null ? effectiveDate : DateUtils.format(DateUtils.getFirstDateOfMonth(new Date()));
        DynamicObject version = BusinessDataServiceHelper.newDynamicObject(VERSION);
        version.set("taxmain", taxMainId);
        version.set("orgid", main.getLong("orgid.id"));
        version.set("effectivedate", DateUtils.stringToDate(date));
        StringBuilder categories = new StringBuilder();
        for (DynamicObject row : main.getDynamicObjectCollection("categoryentryentity")) {
            categories.append(categories.length() == 0 ? "" : ",").append(SerializationUtils.toJsonString(row.getValues()));
        }
        version.set("categories", "[" + categories + "]");
        SaveServiceHelper.save(new DynamicObject[]{version});
        return date;
    }
}
