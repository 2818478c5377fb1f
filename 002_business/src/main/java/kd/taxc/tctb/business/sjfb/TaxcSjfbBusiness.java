/*
 * Loads the ids of tctb_tjsjb records for one organization. The first method filters by a tax
 * period given as two dates; the second takes date and tax-type filters built by the caller.
 */
package kd.taxc.tctb.business.sjfb;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * @Description 数据集报表业务类
 */
public class TaxcSjfbBusiness {

    /**
     * @description 查询当前组织下 适用条件的数据集合
     *
     */
    public  static  DynamicObject[]  querySjfb(Long orgId ,Date skssqq,Date skssqz ){
        //过滤条件：适用组织  适用日期
        QFilter orgFilter =new QFilter("org" ,"=", orgId);
        // A record matches only when its period lies inside the requested one: it starts on or
        // after skssqq and ends on or before skssqz.
        QFilter startFilter =new QFilter("skssqq" ,">=", skssqq);
        QFilter endFilter =new QFilter("skssqz" ,"<=", skssqz);
        return BusinessDataServiceHelper.load("tctb_tjsjb", "id", new QFilter[]{orgFilter,startFilter,endFilter}, null);
    }

    /**
     * @description 根据税率查询当前组织下的数据集
     *
     */
    public static DynamicObject[] querysjfbByRate(Long orgId, QFilter dateQf, QFilter taxtype ) {
        //过滤条件：适用组织
        QFilter orgFilter = new QFilter("org", "=", orgId);

        return BusinessDataServiceHelper.load("tctb_tjsjb", "id", new QFilter[]{orgFilter,dateQf,taxtype}, null);
    }
}
