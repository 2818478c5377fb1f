/*
 * Loads license records from tctb_license_from and license group records from tctb_license_group
 * as full business objects through BusinessDataServiceHelper. The group-based queries return only
 * status-B rows of the version LicenseGroupUtil reports now, with a fixed field list and no
 * ordering.
 */
package kd.taxc.tctb.business.taxclicense;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.common.metadata.MetadataUtil;
import kd.taxc.license.LicenseGroupUtil;

public class TaxcLicenseDao {

    /**
     * 根据id批量查询许可企业信息
     */
    public static DynamicObject[] queryTaxLicenseByIds(List<Long> ids, String selectFields, String orderBy) {
        QFilter qFilter = new QFilter("id", "in", ids);
        // selectFields and orderBy go to the load unchanged.
        return loadTaxLicenseByQfilter(selectFields, qFilter, orderBy);
    }

    private static DynamicObject[] loadTaxLicenseByQfilter(String selectFields, QFilter qfilter, String orderBy) {
        return BusinessDataServiceHelper.load("tctb_license_from",
                selectFields,
                new QFilter[]{qfilter},
                orderBy);
    }

    /**
     * 根据id查询许可组信息
     */
    public static DynamicObject queryTaxLicenseGroupById(Long groupid) {
        // Selects every field of the group entity through MetadataUtil and returns the single
        // record matching the id.
        return BusinessDataServiceHelper.loadSingle("tctb_license_group",
                MetadataUtil.getAllFieldString("tctb_license_group"),
                new QFilter[]{new QFilter("id", "=", groupid)});
    }

    /**
     * 根据租户的组id查询许可企业数据
     * 许可状态为B,许可版本与当前版本一致
     */
    public static DynamicObject[] queryTaxLicenseByGroupId(Long groupId) {
        QFilter qFilter = new QFilter("group", "=", groupId);
        qFilter.and(new QFilter("licensestatus", "=", "B"));
        // The version must equal the current one exactly, so rows saved under another version are
        // left out.
        qFilter.and(new QFilter("ver", "=", LicenseGroupUtil.getVersion()));
        return loadTaxLicenseByQfilter("id,unifiedsocialcode,activeuserid,canceluserid,activedate,canceldate,password,group,licensestatus,orgid,ver",
                qFilter,
                null);
    }

    /**
     * 根据租户的多个组id查询许可企业数据
     * 许可状态为B,许可版本与当前版本一致
     */
    public static DynamicObject[] queryTaxLicenseByGroupIds(List<Long> groupIds) {
        // Same filters as queryTaxLicenseByGroupId, with the group matched against an IN list.
        QFilter qFilter = new QFilter("group", "in", groupIds);
        qFilter.and(new QFilter("licensestatus", "=", "B"));
        qFilter.and(new QFilter("ver", "=", LicenseGroupUtil.getVersion()));
        return loadTaxLicenseByQfilter("id,unifiedsocialcode,activeuserid,canceluserid,activedate,canceldate,password,group,licensestatus,orgid,ver",
                qFilter,
                null);
    }
}
