/*
 * Queries summary plans in tctb_org_group_latest. Conditions are built in two steps.
 * buildValidFilter adds tax type, validity overlap and status. queryGroupIds then narrows by
 * organization and declaration type on the orgrow entry and returns distinct plan ids, which
 * loadByIds reloads as full plans sorted by number. A blank or null argument drops its condition.
 * The two boolean checks only test whether at least one matching id exists.
 */
package kd.taxc.tctb.business.orggroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 业务单元分组（汇总方案）查询
 *
 * <pre>
 * 汇总方案（最新版本）tctb_org_group_latest：申报税种 taxtype、汇总方式 summaryway、汇总企业类型 summaryorgtype、
 * 有效期起 effectdate、有效期止 invaliddate（为空表示长期有效）、状态 status；
 * 组织分录 orgrow：组织 orgid、申报类型 declaration（2 总机构申报，3 分支机构申报）。
 * 有效期条件：方案有效期与所给期间有交集。
 * </pre>
 */
public class TaxcOrgGroupBusiness {

    private static final String ENTITY = "tctb_org_group_latest";
    private static final String DECLARATION_BRANCH = "3";// 分支机构申报

    /**
     * 组织在有效期内是否为汇总方案的分支机构
     */
    public static Boolean isFzjg(Long orgId, String taxType, String summaryway, Date effectdate, Date invaliddate, String status) {
        QFilter filter = buildValidFilter(taxType, effectdate, invaliddate, status);
        // summaryway is filtered only when it is not blank, so null or blank matches every summary
        // method.
        if (StringUtils.isNotBlank(summaryway)) {
            filter.and("summaryway", "=", summaryway);
        }
        // The declaration is fixed to the branch code "3". The result is true when at least one
        // plan matches.
        return !queryGroupIds(orgId, DECLARATION_BRANCH, filter).isEmpty();
    }

    /**
     * 组织在有效期内是否以该申报类型加入了汇总方案
     */
    public static Boolean checkOrgDeclaration(Long orgId, String taxType, String declaration, Date effectdate, Date invaliddate, String status) {
        return !queryGroupIds(orgId, declaration, buildValidFilter(taxType, effectdate, invaliddate, status)).isEmpty();
    }

    public static DynamicObject[] queryOrgGroup(Long orgId, String declaration, String taxType, String status) {
        // Both dates are passed as null, so no validity condition is added and plans of any period
        // match.
        return loadByIds(queryGroupIds(orgId, declaration, buildValidFilter(taxType, null, null, status)));
    }

    public static DynamicObject[] queryOrgGroup(String taxType, Date effectdate, Date invaliddate, String status) {
        return load(buildValidFilter(taxType, effectdate, invaliddate, status));
    }

    public static DynamicObject[] queryOrgGroupByOrgIdAndTaxType(Long orgId, String taxType, Date effectdate, Date invaliddate, String status) {
        return loadByIds(queryGroupIds(orgId, null, buildValidFilter(taxType, effectdate, invaliddate, status)));
    }

    public static DynamicObject[] queryOrgGroupByIds(List<Long> ids, String status) {
        // Only status is used from the validity filter, and the id list is added on top of it.
        return load(buildValidFilter(null, null, null, status).and("id", "in", ids));
    }

    public static DynamicObject[] queryOrgGroupByOrgIds(List<Long> orgIds) {
        // No tax type, validity or status condition applies here. A plan matches when any orgrow
        // row has one of the given organizations.
        return load(new QFilter("orgrow.orgid", "in", orgIds));
    }

    public static DynamicObject queryOrgGroupByNumber(String number) {
        // Only the id field is loaded for the plan with this number.
        return BusinessDataServiceHelper.loadSingle(ENTITY, "id", new QFilter[]{new QFilter("number", "=", number)});
    }

    public static DynamicObject[] queryOrgGroupByIdsAndDeclaration(List<Long> ids, String declaration) {
        // Starts from the id list alone, with no org or validity condition, and then adds the
        // declaration through queryGroupIds.
        return loadByIds(queryGroupIds(null, declaration, new QFilter("id", "in", ids)));
    }

    public static DynamicObject[] queryOrgGroupByOrgIdAndSummaryorgtype(Long orgId, String summaryorgtype, Date effectdate, Date invaliddate, String status) {
        // Tax type is passed as null, so plans of every tax type with this summary organization
        // type match.
        QFilter filter = buildValidFilter(null, effectdate, invaliddate, status).and("summaryorgtype", "=", summaryorgtype);
        return loadByIds(queryGroupIds(orgId, null, filter));
    }

    public static DynamicObject[] queryOrgGroup(Long orgId, String taxType, String declaration, Date effectdate, Date invaliddate, String status) {
        return loadByIds(queryGroupIds(orgId, declaration, buildValidFilter(taxType, effectdate, invaliddate, status)));
    }

    public static DynamicObject[] queryOrgGroup(Long orgId, Date effectdate, Date invaliddate, String status) {
        return loadByIds(queryGroupIds(orgId, null, buildValidFilter(null, effectdate, invaliddate, status)));
    }

    /**
     * 税种、有效期、状态条件（为空的不过滤）
     */
    private static QFilter buildValidFilter(String taxType, Date effectdate, Date invaliddate, String status) {
        // The constant "1 = 1" seed gives every optional condition below something to append to
        // with and(), even when none of them apply.
        QFilter filter = QFilter.of("1 = 1");
        if (StringUtils.isNotBlank(taxType)) {
            filter.and("taxtype", "=", taxType);
        }
        // Together with the next check this forms an overlap test: the plan starts on or before
        // the period end, and the plan has no end or ends on or after the period start. A plan
        // valid from month 2 with no end overlaps a period of months 1 to 3, because month 2 is
        // not after month 3 and its end is null. If only one date is given, only that side is
        // checked.
        if (invaliddate != null) {
            filter.and("effectdate", "<=", invaliddate);
        }
        if (effectdate != null) {
            filter.and(QFilter.isNull("invaliddate").or("invaliddate", ">=", effectdate));
        }
        if (StringUtils.isNotBlank(status)) {
            filter.and("status", "=", status);
        }
        return filter;
    }

    /**
     * 满足条件、且有组织分录行同时满足组织与申报类型（为空的不过滤）的方案id
     */
    private static List<Long> queryGroupIds(Long orgId, String declaration, QFilter filter) {
        if (orgId != null) {
            filter.and("orgrow.orgid", "=", orgId);
        }
        if (StringUtils.isNotBlank(declaration)) {
            filter.and("orgrow.declaration", "=", declaration);
        }
        List<Long> ids = new ArrayList<>();
        // The query returns one row per matching orgrow entry row, so the same plan id can appear
        // several times.
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, "id,orgrow.orgid,orgrow.declaration", new QFilter[]{filter})) {
            // Duplicate ids from several entry rows are dropped, and first-seen order is kept.
            if (!ids.contains(row.getLong("id"))) {
                ids.add(row.getLong("id"));
            }
        }
        return ids;
    }

    private static DynamicObject[] loadByIds(List<Long> ids) {
        return load(new QFilter("id", "in", ids));
    }

    private static DynamicObject[] load(QFilter filter) {
        // Loads the plan header fields together with both entries (orgrow and entryentity), sorted
        // by number in ascending order.
        return BusinessDataServiceHelper.load(ENTITY, "id,number,name,taxtype,summaryway,summaryorgtype,effectdate,invaliddate,status,"
                + "orgrow,orgrow.orgid,orgrow.declaration,entryentity,entryentity.org", new QFilter[]{filter}, "number asc");
    }
}
