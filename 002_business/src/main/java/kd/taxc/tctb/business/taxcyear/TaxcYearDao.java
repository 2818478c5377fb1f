/*
 * Loads records of the tctb_taxyear entity through BusinessDataServiceHelper, returning them as
 * single objects, arrays or mutable lists. Every query except loadTaxcYearByIds starts from the
 * filter built by buildQfilter, which keeps only rows whose enable field is "1". Each optional
 * criterion is ANDed on only when it is non-null, or non-empty for lists and strings, so a missing
 * criterion widens the query rather than matching nothing. Shorter overloads pass null for
 * criteria they lack and delegate to the fuller forms. Most methods request the same fixed field
 * list, including the entryentity and orgentryentity subentries, while the four-argument org query
 * requests every field of the entity.
 */
package kd.taxc.tctb.business.taxcyear;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.utils.metadata.MetadataUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/***
 * 纳税年度Dao
 *
 */
public class TaxcYearDao {

    /**
     * 根据id查询纳税年度单个数据
     *
     * @param id
     * @return
     */
    public static DynamicObject loadSingleById(Long id) {
        // A null id adds no id condition, so the query falls back to the enable filter alone
        // instead of matching nothing.
        QFilter qFilter = buildQfilter();
        if (id != null) {
            qFilter = qFilter.and("id", QCP.equals, id);
        }
        return BusinessDataServiceHelper.loadSingle("tctb_taxyear",
                "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,group,taxcategory,startdate,entryentity,ispreset,orgentryentity,"
                        + "applicationscope,"
                        + "entryentity.seq,entryentity.startyear,entryentity.startmonthandday,entryentity.starttoend,entryentity.endyear,entryentity.endmonthandday,entryentity.monthly,entryentity.quarter,entryentity.halfyear,"
                        + "orgentryentity.seq,orgentryentity.org",
                new QFilter[]{qFilter});
    }

    /**
     * 根据id查询纳税年度数据
     *
     * @param ids
     * @return
     */
    public static List<DynamicObject> loadByIds(List<Long> ids) {
        QFilter qFilter = buildQfilter();
        // A null or empty ids list adds no id condition, so every enabled tax year is returned
        // rather than none.
        if (CollectionUtils.isNotEmpty(ids)) {
            qFilter = qFilter.and("id", "in", ids);
        }
        DynamicObject[] load = BusinessDataServiceHelper.load("tctb_taxyear",
                "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,group,taxcategory,startdate,entryentity,ispreset,orgentryentity,"
                        + "applicationscope,"
                        + "entryentity.seq,entryentity.startyear,entryentity.startmonthandday,entryentity.starttoend,entryentity.endyear,entryentity.endmonthandday,entryentity.monthly,entryentity.quarter,entryentity.halfyear,"
                        + "orgentryentity.seq,orgentryentity.org",
                new QFilter[]{qFilter});
        // Arrays.asList gives a fixed-size view, so copying it into an ArrayList lets callers add
        // or remove elements.
        return new ArrayList<DynamicObject>(Arrays.asList(load));
    }

    /**
     * 根据number查询纳税年度数据
     *
     * @param numbers
     * @return
     */
    public static List<DynamicObject> loadByNumbers(List<String> numbers) {
        QFilter qFilter = buildQfilter();
        if (CollectionUtils.isNotEmpty(numbers)) {
            qFilter = qFilter.and("number", "in", numbers);
        }
        DynamicObject[] load = BusinessDataServiceHelper.load("tctb_taxyear",
                "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,group,taxcategory,startdate,entryentity,ispreset,orgentryentity,"
                        + "applicationscope,"
                        + "entryentity.seq,entryentity.startyear,entryentity.startmonthandday,entryentity.starttoend,entryentity.endyear,entryentity.endmonthandday,entryentity.monthly,entryentity.quarter,entryentity.halfyear,"
                        + "orgentryentity.seq,orgentryentity.org",
                new QFilter[]{qFilter});
        // The result is copied for the same reason as in loadByIds: the caller can modify the
        // returned list.
        return new ArrayList<DynamicObject>(Arrays.asList(load));
    }

    /**
     * 根据number查询纳税年度单个数据
     *
     * @param number
     * @return
     */
    public static DynamicObject loadSingleByNumber(String number) {
        QFilter qFilter = buildQfilter();
        // A null or empty number skips the number condition, leaving only the enable filter.
        if (StringUtils.isNotEmpty(number)) {
            qFilter = qFilter.and("number", "=", number);
        }
        return BusinessDataServiceHelper.loadSingle("tctb_taxyear",
                "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,group,taxcategory,startdate,entryentity,ispreset,orgentryentity,"
                        + "applicationscope,"
                        + "entryentity.seq,entryentity.startyear,entryentity.startmonthandday,entryentity.starttoend,entryentity.endyear,entryentity.endmonthandday,entryentity.monthly,entryentity.quarter,entryentity.halfyear,"
                        + "orgentryentity.seq,orgentryentity.org",
                new QFilter[]{qFilter});
    }

    /**
     * 根据税种查询数据
     *
     * @param taxationsysId
     * @return
     */
    public static DynamicObject[] loadByTaxationsysId(Long taxationsysId) {
        // Passing null as the category means no taxcategory clause is added in the three-argument
        // form.
        return loadByTaxationsysId(taxationsysId, null);
    }

    /**
     * 根据税种和征收品目查询数据
     *
     * @param taxationsysId
     * @param taxcategoryId
     * @return
     */
    public static DynamicObject[] loadByTaxationsysId(Long taxationsysId, Long taxcategoryId) {
        // A null applicationscope means records of any scope are matched.
        return loadByTaxationsysId(taxationsysId, taxcategoryId, null);
    }

    /**
     * 根据税种和征收品目和适用范围查询数据
     *
     * @param taxationsysId
     * @param taxcategoryId
     * @param applicationscope
     * @return
     */
    public static DynamicObject[] loadByTaxationsysId(Long taxationsysId, Long taxcategoryId, String applicationscope) {
        QFilter qFilter = buildQfilter();
        // The taxation system id is matched against the group field of the tax year.
        if (taxationsysId != null) {
            qFilter = qFilter.and("group", QCP.equals, taxationsysId);
        }
        if (taxcategoryId != null) {
            // Category 0 is treated as having no category. For example, 0 builds taxcategory = 0
            // OR taxcategory is null, 5 builds taxcategory = 5, and null builds no clause.
            if (0 == taxcategoryId) {
                // The two category tests are combined in their own filter so that they are ANDed
                // onto the base as one grouped condition.
                QFilter emptyFilter = new QFilter("taxcategory", QCP.equals, 0L);
                emptyFilter.or("taxcategory", QCP.is_null, 0L);
                qFilter.and(emptyFilter);
            } else {
                qFilter = qFilter.and("taxcategory", QCP.equals, taxcategoryId);
            }
        }
        // Only null skips the scope condition; an empty string is still compared as a value.
        if (applicationscope != null) {
            qFilter = qFilter.and("applicationscope", QCP.equals, applicationscope);
        }

        return BusinessDataServiceHelper.load("tctb_taxyear",
                "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,group,taxcategory,startdate,entryentity,ispreset,orgentryentity,"
                        + "applicationscope,"
                        + "entryentity.seq,entryentity.startyear,entryentity.startmonthandday,entryentity.starttoend,entryentity.endyear,entryentity.endmonthandday,entryentity.monthly,entryentity.quarter,entryentity.halfyear,"
                        + "orgentryentity.seq,orgentryentity.org",
                new QFilter[]{qFilter});
    }

    /**
     * 根据机构和税种查询数据，这些数据都是适用范围为“部分机构”的数据集合
     *
     * @param orgIds
     * @param taxationsysId
     * @return
     */
    public static DynamicObject[] loadByTaxationsysIdAndOrgIds(List<Long> orgIds, Long taxationsysId) {
        // The scope "2" condition is always applied, whatever the other arguments are, so records
        // with any other applicationscope are never returned.
        QFilter qFilter = buildQfilter().and("applicationscope", "=", "2");
        if (taxationsysId != null) {
            qFilter = qFilter.and("group", "=", taxationsysId);
        }
        if (CollectionUtils.isNotEmpty(orgIds)) {
            // The org condition is placed on the org subentry rows, not on a header field.
            qFilter = qFilter.and("orgentryentity.org", "in", orgIds);
        }
        return BusinessDataServiceHelper.load("tctb_taxyear",
                "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,group,taxcategory,startdate,entryentity,ispreset,orgentryentity,"
                        + "applicationscope,"
                        + "entryentity.seq,entryentity.startyear,entryentity.startmonthandday,entryentity.starttoend,entryentity.endyear,entryentity.endmonthandday,entryentity.monthly,entryentity.quarter,entryentity.halfyear,"
                        + "orgentryentity.seq,orgentryentity.org",
                new QFilter[]{qFilter});
    }

    /**
     * 根据机构和税种查询数据
     *
     * @param orgIds
     * @param taxationsysIds
     * @return
     */
    public static DynamicObject[] loadByTaxationsysIdAndOrgIds(List<Long> orgIds, List<Long> taxationsysIds) {
        // This overload passes null for both categories and scope, so neither adds a condition.
        return loadByTaxationsysIdAndOrgIds(orgIds, taxationsysIds, null, null);
    }

    /**
     * 根据机构和税种、征收品目、适用范围查询数据
     *
     * @param orgIds
     * @param taxationsysIds
     * @param taxcategoryIds
     * @param applicationscope
     * @return
     */
    public static DynamicObject[] loadByTaxationsysIdAndOrgIds(List<Long> orgIds, List<Long> taxationsysIds, List<Long> taxcategoryIds, String applicationscope) {
        // Unlike the single-id overload, this form takes lists of taxation systems and categories,
        // and it leaves the scope unrestricted unless one is given.
        QFilter qFilter = buildQfilter();
        if (CollectionUtils.isNotEmpty(taxationsysIds)) {
            qFilter = qFilter.and("group", "in", taxationsysIds);
        }
        if (CollectionUtils.isNotEmpty(orgIds)) {
            qFilter = qFilter.and("orgentryentity.org", "in", orgIds);
        }
        // A null or empty category list adds no category clause.
        if (taxcategoryIds != null && taxcategoryIds.size() > 0) {
            QFilter taxcategoryFilter = new QFilter("taxcategory", "in", taxcategoryIds);
            // If any element equals 0, rows with no category are also matched. For example, [0, 7]
            // gives taxcategory in (0, 7) OR taxcategory is null, while [7] gives taxcategory in
            // (7). Each element is unboxed for the comparison with 0L, so the elements must be
            // non-null.
            Optional op = taxcategoryIds.stream().filter(item -> item == 0L).findFirst();
            if (op.isPresent()) {
                taxcategoryFilter.or("taxcategory", QCP.is_null, 0L);
            }
            qFilter = qFilter.and(taxcategoryFilter);
        }
        if (applicationscope != null) {
            qFilter = qFilter.and("applicationscope", QCP.equals, applicationscope);
        }

        // All entity fields are requested through MetadataUtil instead of the fixed list, so these
        // objects can carry fields that the other queries do not load.
        return BusinessDataServiceHelper.load("tctb_taxyear", MetadataUtil.getAllFieldString("tctb_taxyear"), new QFilter[]{qFilter});

    }

    /**
     * 根据纳税年度id查询数据
     *
     * @param taxyearIds
     * @return
     */
    public static DynamicObject[] loadTaxcYearByIds(List<Long> taxyearIds) {
        // The enable filter is not applied here, so disabled tax years are returned as well, and
        // taxyearIds goes straight into the in condition with no null or empty check.
        QFilter qFilter = new QFilter("id", QCP.in, taxyearIds);
        return BusinessDataServiceHelper.load("tctb_taxyear",
                "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,group,taxcategory,startdate,entryentity,ispreset,orgentryentity,"
                        + "applicationscope,"
                        + "entryentity.seq,entryentity.startyear,entryentity.startmonthandday,entryentity.starttoend,entryentity.endyear,entryentity.endmonthandday,entryentity.monthly,entryentity.quarter,entryentity.halfyear,"
                        + "orgentryentity.seq,orgentryentity.org",
                new QFilter[]{qFilter});
    }

    /**
     * 查询所有已启用的纳税年度数据
     *
     * @return
     */
    public static DynamicObject[] loadAll() {
        // With no further conditions, this returns every enabled tax year.
        QFilter qFilter = buildQfilter();
        return BusinessDataServiceHelper.load("tctb_taxyear",
                "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,group,taxcategory,startdate,entryentity,ispreset,orgentryentity,"
                        + "applicationscope,"
                        + "entryentity.seq,entryentity.startyear,entryentity.startmonthandday,entryentity.starttoend,entryentity.endyear,entryentity.endmonthandday,entryentity.monthly,entryentity.quarter,entryentity.halfyear,"
                        + "orgentryentity.seq,orgentryentity.org",
                new QFilter[]{qFilter});
    }

    /**
     * 默认条件
     *
     * @return
     */
    private static QFilter buildQfilter() {
        // This is the shared base filter. Callers extend it with and, and the enable value is
        // compared as the string "1".
        return new QFilter("enable", "=", "1");
    }
}
