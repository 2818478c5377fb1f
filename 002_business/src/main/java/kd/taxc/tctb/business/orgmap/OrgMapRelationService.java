/*
 * Filters organization-mapping records by bill status, enable flag, tax category and date-range
 * overlap. One variant works on full documents with nested entries, the other on flattened rows
 * whose entry fields are read through "entryentity." paths. Date checks truncate the entry dates
 * to the day and pass them to DateUtils.getIntersectionDate, counting any non-empty result as
 * effective. The array form of filterEffective rewrites the documents it keeps, so callers see
 * only the matching entries afterwards.
 */
package kd.taxc.tctb.business.orgmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.taxc.common.util.DateUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 组织映射列表业务层
 */
public class OrgMapRelationService {
    /**
     * 获取有效的组织映射关系（只比较到天）
     * @param docs
     * @param beginDate
     * @param endDate
     * @return
     */
    public static DynamicObject[] filterEffective(DynamicObject[] docs, Date beginDate, Date endDate) {
        List<DynamicObject> list = new ArrayList<>(10);
        DynamicObjectCollection entryColl = null;
        // A fresh collection for each document keeps entries from leaking between documents.
        for (DynamicObject doc : docs) {
            entryColl = new DynamicObjectCollection();
            for (DynamicObject entry :doc.getDynamicObjectCollection("entryentity")){
                if (isEffective(entry, beginDate, endDate)) {
                    entryColl.add(entry);
                }
            }
            // Documents with no overlapping entry are dropped. Kept documents have entryentity
            // replaced in place, so the caller's objects change too.
            if (entryColl.size()>0){
                doc.set("entryentity", entryColl);
                list.add(doc);
            }
        }
        return list.toArray(new DynamicObject[0]);
    }

    /**
     * 获取有效的组织映射关系（只比较到天）
     * @param docs
     * @param beginDate
     * @param endDate
     * @return
     */
    public static DynamicObjectCollection filterEffective(DynamicObjectCollection docs, Date beginDate, Date endDate) {
        DynamicObjectCollection objs = new DynamicObjectCollection();
        // Each row carries one entry's fields, so that entry's dates decide whether the whole row
        // is kept or dropped.
        for (DynamicObject doc : docs) {
            if (isEffectiveForCollection(doc, beginDate, endDate)) {
                objs.add(doc);
            }
        }
        return objs;
    }

    /**
     * 过滤组织映射关系分录上指定的税种，未指定税种的分录保留
     *
     * @param docs
     * @param categoryId
     * @return
     */
    public static DynamicObjectCollection filtercategory(DynamicObjectCollection docs, Long categoryId) {
        DynamicObjectCollection objs = new DynamicObjectCollection();
        for (DynamicObject doc : docs) {
            String taxcategoryId = doc.getString("entryentity.taxcategory");
            // Taxcategory holds comma-separated ids matched as whole tokens without trimming. With
            // "3,15" and categoryId 15 the row is kept; with categoryId 5 it is not.
            if (StringUtils.isNotBlank(taxcategoryId)) {
                List<String> taxcategoryIds = Arrays.asList(taxcategoryId.split(","));
                if (taxcategoryIds.contains(String.valueOf(categoryId))) {
                    objs.add(doc);
                }
            }else{
                objs.add(doc);
            }
        }
        return objs;
    }

    /**
     * 过滤单据状态为C且已启用的组织映射关系
     * @param docs
     * @return
     */
    public static DynamicObject[] filterBillStatusAndStatus(DynamicObject[] docs) {

        List<DynamicObject> list = new ArrayList<>(10);
        for (DynamicObject doc : docs) {
            // Putting the constant first keeps a null status from throwing; only status C with
            // enable true passes.
            if ("C".equals(doc.getString("status")) && doc.getBoolean("enable")) {
                list.add(doc);
            }
        }
        return list.toArray(new DynamicObject[0]);
    }

    /**
     * 过滤单据状态为C且已启用的组织映射关系
     * @param docs
     * @return
     */
    public static DynamicObjectCollection filterBillStatusAndStatus(DynamicObjectCollection docs) {

        DynamicObjectCollection list = new DynamicObjectCollection();
        for (DynamicObject doc : docs) {
            if ("C".equals(doc.getString("status")) && doc.getBoolean("enable")) {
                list.add(doc);
            }
        }
        return list;
    }

    public static boolean isEffective(DynamicObject entry, Date beginDate, Date endDate) {
        // Only the entry's dates are truncated to the day; beginDate and endDate are passed
        // through as given.
        Date beginTime = DateUtils.trunc(entry.getDate("startdate"), "yyyy-MM-dd");
        Date endTime = DateUtils.trunc(entry.getDate("enddate"), "yyyy-MM-dd");
        Date[] date = DateUtils.getIntersectionDate(beginTime, endTime, beginDate, endDate);
        // A null or empty intersection means no overlap, so the entry is not effective.
        if (date != null && date.length > 0) {
            return true;
        }
        return false;
    }

    public static boolean isEffectiveForCollection(DynamicObject entry, Date beginDate, Date endDate) {
        Date beginTime = DateUtils.trunc(entry.getDate("entryentity.startdate"), "yyyy-MM-dd");
        Date endTime = DateUtils.trunc(entry.getDate("entryentity.enddate"), "yyyy-MM-dd");
        Date[] date = DateUtils.getIntersectionDate(beginTime, endTime, beginDate, endDate);
        if (date != null && date.length > 0) {
            return true;
        }
        return false;
    }
    /**
     * 校验是否有效
     * @param entry
     * @param beginDate
     * @param endDate
     * @return
     */
    public static boolean validateIsEffective(DynamicObject entry, Date beginDate, Date endDate) {
        // This is the same day-truncated overlap check as isEffectiveForCollection, reading the
        // flattened entryentity fields.
        Date beginTime = DateUtils.trunc(entry.getDate("entryentity.startdate"), "yyyy-MM-dd");
        Date endTime = DateUtils.trunc(entry.getDate("entryentity.enddate"), "yyyy-MM-dd");
        Date[] date = DateUtils.getIntersectionDate(beginTime, endTime, beginDate, endDate);
        if (date != null && date.length > 0) {
            return true;
        }
        return false;
    }

}
