/*
 * Builds ORM filters on the tctb_taxyear entity and runs them through QueryServiceHelper,
 * returning tax-year rows as a DynamicObjectCollection. The static methods share no state and
 * differ in which fields they filter on and which columns they select.
 */
package kd.taxc.tctb.business.taxyear;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 纳税年度数据查询工具类
 */
public class TaxYearBusiness {

    /**
     * Entity key that every query in this class reads from.
     */
    private static final String TCTB_TAXYEAR = "tctb_taxyear";
    /**
     * The column actually selected is "group", so callers read the taxation system from rows under
     * that key.
     */
    private static final String TAXATIONSYS = "group";
    private static final String APPLICATIONSCOPE = "applicationscope";
    private static final String ENABLE = "enable";

    private static final String NUMBER = "number";

    /**
     * 根据纳税年度Ids以及是否启用，查询纳税年度
     * @param taxYearIds 纳税年度Ids
     * @param enable 是否启用
     * @return 纳税年度
     */
    public static DynamicObjectCollection QueryTaxYearByIdsAndEnable(List<Long> taxYearIds,String enable){
        //构建查询纳税年度过滤条件
        QFilter idQ = new QFilter("id", QCP.in, taxYearIds);
        QFilter enableQ = new QFilter(ENABLE, QCP.equals, enable);
        // Selects id, group, applicationscope and enable; number and org are not in this column
        // list.
        return QueryServiceHelper.query(TCTB_TAXYEAR,"id"+","+TAXATIONSYS+","+APPLICATIONSCOPE+","+ENABLE,new QFilter[]{idQ,enableQ});

    }

    /**
     * 根据纳税年度范围和纳税年度Ids查询纳税年度
     * @param applicationScope 纳税年度范围
     * @param taxYearIds 纳税年度Ids
     */
    public static DynamicObjectCollection QueryTaxYearByIdsAndapplicationScope(String applicationScope,List<Long> taxYearIds){
        QFilter applicationScopeQ = new QFilter(APPLICATIONSCOPE, QCP.equals, applicationScope);
        QFilter taxYearQ = new QFilter("id", QCP.in, taxYearIds);
        // Here enable is fixed rather than taken from a parameter, and the three conditions are
        // joined with and() into one filter.
        QFilter enableQ = new QFilter(ENABLE, QCP.in, "1");
        QFilter filter = applicationScopeQ.and(taxYearQ).and(enableQ);
        // orgentryentity.org is aliased to org, so callers read the entry's organization under the
        // key org.
        return QueryServiceHelper.query(TCTB_TAXYEAR,"id"+","+TAXATIONSYS+","+NUMBER+",orgentryentity.org as org,"+ENABLE, new QFilter[]{filter});
    }

    /**
     * 根据纳税年度范围以及是否启用，查询纳税年度
     * @param applicationScope 纳税年度范围
     * @param enable 纳税年度是否启用
     * @return 纳税年度
     */
    public static DynamicObjectCollection QueryTaxYearByApplicationScopeAndEnable(String applicationScope, String enable){

        QFilter applicationScopeQ = new QFilter(APPLICATIONSCOPE, QCP.equals, applicationScope);
        QFilter enableQ = new QFilter(ENABLE, QCP.equals, enable);

        // Only group and number are selected, so these rows carry no id.
        return QueryServiceHelper.query(TCTB_TAXYEAR,TAXATIONSYS+","+NUMBER,new QFilter[]{applicationScopeQ,enableQ});
    }
}
