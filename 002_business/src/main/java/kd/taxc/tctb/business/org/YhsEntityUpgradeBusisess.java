/*
 * Migrates stamp-duty entry rows in t_tctb_yhs_entry from the tax rate table that ended before
 * 2022-07-01 to the single current one, then records a new version snapshot for each parent that
 * changed. sqlUpdate first validates both tables via checkDataAndGetNewTaxRates and reads a
 * snapshot of all entries. For each entry it re-reads the current row and, by period and old item
 * name, skips it, deletes it, re-points its tax rate id, cuts it off at the period boundary
 * through setExpiry, or cuts it off and adds a row on the mapped new item. When adding that row,
 * getAndUpdateSamePeriodTaxRate merges duplicate rows on the new item. The three name lists and
 * YHS_MAP choose the branch, while the loop-local idSeqMap and fidSet feed new sequence numbers
 * and recordYhsVersion; every write is a direct SQL statement through DBUtils.
 */
package kd.taxc.tctb.business.org;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.taxc.common.util.DBUtils;
import kd.taxc.common.util.DateUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Holds only static data and methods; sqlUpdate is the one public entry point, and the three name
 * lists are disjoint groups of old zh_CN item names that pick how an entry is migrated.
 */
public class YhsEntityUpgradeBusisess {

    //替换id
    private static List<String> ID_REPLACE = new ArrayList<String>();
    //失效并新增
    private static List<String> EXPIRE_ADD = new ArrayList<String>();
    //失效
    private static List<String> EXPIRE = new ArrayList<String>();

    /**
     * Maps an old item name to the new item name looked up in the new table; two old construction
     * names map to one target, which getAndUpdateSamePeriodTaxRate handles by extending a single
     * shared row.
     */
    private static LinkedHashMap<String, String> YHS_MAP = new LinkedHashMap<String, String>();
    static {
        // Names are compared with FNAME values read for locale zh_CN, so a match needs the loaded
        // text to equal those stored names exactly apart from case.
        ID_REPLACE.add(ResManager.loadKDString("借款合同", "YhsEntityUpgradeBusisess_0", "taxc-tctb-business", new Object[0]));
        ID_REPLACE.add(ResManager.loadKDString("技术合同", "YhsEntityUpgradeBusisess_1", "taxc-tctb-business", new Object[0]));
        ID_REPLACE.add(ResManager.loadKDString("财产保险合同", "YhsEntityUpgradeBusisess_2", "taxc-tctb-business", new Object[0]));

        EXPIRE.add(ResManager.loadKDString("仓储保管合同", "YhsEntityUpgradeBusisess_3", "taxc-tctb-business", new Object[0]));
        EXPIRE.add(ResManager.loadKDString("产权转移书据", "YhsEntityUpgradeBusisess_4", "taxc-tctb-business", new Object[0]));
        EXPIRE.add(ResManager.loadKDString("营业账簿（其他账簿）", "YhsEntityUpgradeBusisess_5", "taxc-tctb-business", new Object[0]));
        EXPIRE.add(ResManager.loadKDString("权利、许可证照", "YhsEntityUpgradeBusisess_6", "taxc-tctb-business", new Object[0]));

        EXPIRE_ADD.add(ResManager.loadKDString("购销合同", "YhsEntityUpgradeBusisess_7", "taxc-tctb-business", new Object[0]));
        EXPIRE_ADD.add(ResManager.loadKDString("加工承揽合同", "YhsEntityUpgradeBusisess_8", "taxc-tctb-business", new Object[0]));
        EXPIRE_ADD.add(ResManager.loadKDString("建设工程勘察设计合同", "YhsEntityUpgradeBusisess_9", "taxc-tctb-business", new Object[0]));
        EXPIRE_ADD.add(ResManager.loadKDString("建筑安装工程承包合同", "YhsEntityUpgradeBusisess_10", "taxc-tctb-business", new Object[0]));
        EXPIRE_ADD.add(ResManager.loadKDString("货物运输合同", "YhsEntityUpgradeBusisess_11", "taxc-tctb-business", new Object[0]));
        EXPIRE_ADD.add(ResManager.loadKDString("财产租赁合同", "YhsEntityUpgradeBusisess_12", "taxc-tctb-business", new Object[0]));
        EXPIRE_ADD.add(ResManager.loadKDString("营业账簿（记载资金的账簿）", "YhsEntityUpgradeBusisess_13", "taxc-tctb-business", new Object[0]));

        YHS_MAP.put(ResManager.loadKDString("购销合同", "YhsEntityUpgradeBusisess_7", "taxc-tctb-business", new Object[0]), ResManager.loadKDString("买卖合同", "YhsEntityUpgradeBusisess_14", "taxc-tctb-business", new Object[0]));
        YHS_MAP.put(ResManager.loadKDString("加工承揽合同", "YhsEntityUpgradeBusisess_8", "taxc-tctb-business", new Object[0]), ResManager.loadKDString("承揽合同", "YhsEntityUpgradeBusisess_15", "taxc-tctb-business", new Object[0]));
        YHS_MAP.put(ResManager.loadKDString("建设工程勘察设计合同", "YhsEntityUpgradeBusisess_9", "taxc-tctb-business", new Object[0]), ResManager.loadKDString("建设工程合同", "YhsEntityUpgradeBusisess_16", "taxc-tctb-business", new Object[0]));
        YHS_MAP.put(ResManager.loadKDString("建筑安装工程承包合同", "YhsEntityUpgradeBusisess_10", "taxc-tctb-business", new Object[0]), ResManager.loadKDString("建设工程合同", "YhsEntityUpgradeBusisess_16", "taxc-tctb-business", new Object[0]));
        YHS_MAP.put(ResManager.loadKDString("货物运输合同", "YhsEntityUpgradeBusisess_11", "taxc-tctb-business", new Object[0]), ResManager.loadKDString("运输合同", "YhsEntityUpgradeBusisess_17", "taxc-tctb-business", new Object[0]));
        YHS_MAP.put(ResManager.loadKDString("财产租赁合同", "YhsEntityUpgradeBusisess_12", "taxc-tctb-business", new Object[0]), ResManager.loadKDString("租赁合同", "YhsEntityUpgradeBusisess_18", "taxc-tctb-business", new Object[0]));
        YHS_MAP.put(ResManager.loadKDString("营业账簿（记载资金的账簿）", "YhsEntityUpgradeBusisess_13", "taxc-tctb-business", new Object[0]), ResManager.loadKDString("营业账簿", "YhsEntityUpgradeBusisess_19", "taxc-tctb-business", new Object[0]));
    }


    /**
     * Period codes held in FPERIOD, compared case-insensitively; the monthly code is written
     * inline as "month".
     */
    private static final String SEASON = "season";

    private static final String HALFYEAR = "halfyear";

    private static final String YEAR = "year";

    public static void sqlUpdate() {
        // Throws before any write when the old or new table is missing or not unique, or when the
        // old table lacks a listed name.
        Long newTaxRatesId = checkDataAndGetNewTaxRates();
        //查询新的印花税税目数据
        Object[] params = new Object[]{newTaxRatesId};
        // Only leaf items of the new table with zh_CN names are candidates; their names drive
        // matching and their ids mark entries already migrated.
        String newTaxEntryStr = " SELECT a.FID FID,a.FENTRYID FENTRYID,a.FNUMBER FNUMBER,b.FNAME FNAME FROM t_tpo_tcsd_taxrateentry a,t_tpo_tcsd_taxrateentry_l b WHERE  a.FENTRYID = b.FENTRYID and b.FLOCALEID = 'zh_CN'  and  a.FID  = ? and a.FISLEAF = '1' ;";
        List<Map<String, Object>> newTaxEntryList = DBUtils.query(newTaxEntryStr, params);
        List<Long> newTaxEntryIds = newTaxEntryList.stream().map(m -> (Long) m.get("FENTRYID")).collect(Collectors.toList());

        //截止时间
        Date lastDay = DateUtils.stringToDate("20220630", "yyyyMMdd");
        // Snapshot of every entry across all parents; the inner join leaves out entries whose tax
        // rate has no zh_CN name row. The snapshot seeds sequence counts, but each entry's fields
        // are re-read below.
        String yhsEntrySql = " SELECT a.FID FID ,a.FENTRYID FENTRYID,a.FSEQ FSEQ,a.FPERIOD FPERIOD,a.FHDRATE FHDRATE,a.FTAXRATEID FTAXRATEID,a.FEFFECTIVEDATE FEFFECTIVEDATE,a.FEXPIRYDATE FEXPIRYDATE,a.FISVERIFY FISVERIFY,b.FNAME FNAME from  t_tctb_yhs_entry a, t_tpo_tcsd_taxrateentry_l b WHERE  a.FTAXRATEID = b.FENTRYID and b.FLOCALEID ='zh_CN';";
        List<Map<String, Object>> yhsentityList = DBUtils.query(yhsEntrySql);
        // idSeqMap holds the last FSEQ used per parent for inserted rows; fidSet collects parents
        // changed in this run for versioning.
        HashMap<Long, Integer> idSeqMap = new HashMap<Long, Integer>();
        HashSet<Long> fidSet = new HashSet<Long>();
        boolean isUpdate = false;
        for (Map<String, Object> yhsentity : yhsentityList) {
            isUpdate = false;
            Long fid = (Long) yhsentity.get("FID");
            Long fentryid = (Long) yhsentity.get("FENTRYID");

            // Re-read by entry id because earlier iterations on the same parent may already have
            // changed this row's dates or tax rate or deleted it; a deleted row returns nothing
            // and is skipped.
            String yhsEntrySqlByFentryId = String.format("  SELECT TOP 1,0 a.FID FID ,a.FENTRYID FENTRYID,a.FSEQ FSEQ,a.FPERIOD FPERIOD,a.FHDRATE FHDRATE,a.FTAXRATEID FTAXRATEID,a.FEFFECTIVEDATE FEFFECTIVEDATE,a.FEXPIRYDATE FEXPIRYDATE,a.FISVERIFY FISVERIFY,b.FNAME FNAME from  t_tctb_yhs_entry a, t_tpo_tcsd_taxrateentry_l b WHERE  a.FTAXRATEID = b.FENTRYID and b.FLOCALEID ='zh_CN' and a.FENTRYID = %S; ", fentryid);
            List<Map<String, Object>> yhsentityListByFentryId = DBUtils.query(yhsEntrySqlByFentryId);
            if (CollectionUtils.isEmpty(yhsentityListByFentryId)) {
                continue;
            }
            yhsentity = yhsentityListByFentryId.get(0);
            String period = (String) yhsentity.get("FPERIOD");
            Object fhdrate = yhsentity.get("FHDRATE");
            Long ftaxrateid = (Long) yhsentity.get("FTAXRATEID");
            Date effectivedate = (Date) yhsentity.get("FEFFECTIVEDATE");
            Date expirydate = (Date) yhsentity.get("FEXPIRYDATE");
            Object fisverify = yhsentity.get("FISVERIFY");

            String taxRateName = (String) yhsentity.get("FNAME");

            // Seeds the parent's sequence with its snapshot entry count, e.g. a parent with 5
            // entries gives its first inserted row FSEQ 6 and the next one 7.
            if (!idSeqMap.containsKey(fid)) {
                List<Map<String, Object>> fidEntries = yhsentityList.stream().filter(m -> fid.compareTo((Long) m.get("FID")) == 0).collect(Collectors.toList());
                idSeqMap.put(fid, fidEntries.size());
            }

            //如果分录已经是新的部分 或者 在本次修改截止时间之前就失效了 那么就不需要处理了
            if (newTaxEntryIds.contains(ftaxrateid) || isExpiry(expirydate, lastDay)) {
                continue;
            } else {
                //如果生效日期在失效日期之后就删除掉
                if (ftaxrateid != null && effectivedate != null && (expirydate == null || effectivedate.compareTo(expirydate) <= 0)) {
                    // Monthly and half-yearly entries are only ended at the cutoff, whatever their
                    // item name; they get neither an id replacement nor a successor row.
                    if ("month".equalsIgnoreCase(period) || HALFYEAR.equalsIgnoreCase(period)) {
                        isUpdate = setExpiry(yhsentity, lastDay);

                        if (isUpdate) {
                            fidSet.add(fid);
                        }
                    } else {
                        //需要替换id的做替换
                        if (ID_REPLACE.contains(taxRateName)) {
                            // Matches the new leaf by identical name, ignoring case; zero or
                            // several matches stop the run with an exception.
                            List<Map<String, Object>> newTaxRate = newTaxEntryList.stream().filter(m -> taxRateName.equalsIgnoreCase((String)m.get("FNAME"))).collect(Collectors.toList());
                            if (newTaxRate.size() != 1) {
                                throw new KDBizException(ResManager.loadKDString("id替换，新的税目表不唯一",
                                        "YhsEntityUpgradeBusisess_20", "taxc-tctb-business", new Object[0]));
                            }
                            // Only the tax rate id changes; dates, period and sequence stay as
                            // they were.
                            DBUtils.execute(String.format("UPDATE t_tctb_yhs_entry SET FTAXRATEID =  %S WHERE FENTRYID = %S ;", newTaxRate.get(0).get("FENTRYID"), fentryid));
                            isUpdate = true;
                        } else if (EXPIRE.contains(taxRateName)) {
                            //需要失效的直接失效
                            isUpdate = setExpiry(yhsentity, lastDay);
                        } else if (EXPIRE_ADD.contains(taxRateName)) {
                            //需要失效并且新增的先失效再新增
                            if (setExpiry(yhsentity, lastDay)) {
                                isUpdate = true;
                                // YHS_MAP.get cannot return null here because every EXPIRE_ADD
                                // name is a key of the map.
                                List<Map<String, Object>> newTaxRate = newTaxEntryList.stream().filter(m -> YHS_MAP.get(taxRateName).equalsIgnoreCase((String)m.get("FNAME"))).collect(Collectors.toList());
                                if(newTaxRate.size() != 1) {
                                    throw new KDBizException(ResManager.loadKDString("新增新税目，新的税目表不唯一",
                                            "YhsEntityUpgradeBusisess_21", "taxc-tctb-business", new Object[0]));
                                }
                                Long newTaxrateid = (Long) newTaxRate.get(0).get("FENTRYID");
                                String newTaxRateName = (String) newTaxRate.get(0).get("FNAME");
                                // Passes expirydate as read before setExpiry ran, so a successor
                                // or merged row carries the old row's original end date, not the
                                // cutoff.
                                ImmutablePair<List<Map<String, Object>>, Boolean> updateSamePeriodTaxRate = getAndUpdateSamePeriodTaxRate(fid, newTaxrateid, expirydate, newTaxRateName, isUpdate, fisverify);
                                List<Map<String, Object>> sameTaxRateEntries = updateSamePeriodTaxRate.getLeft();
                                isUpdate = updateSamePeriodTaxRate.getRight();
                                // Inserts only when the parent has no row yet on the new item with
                                // the same verify flag; otherwise the existing row is reused.
                                if(CollectionUtils.isEmpty(sameTaxRateEntries)) {
                                    String insertSql = " INSERT INTO t_tctb_yhs_entry(FID,FENTRYID,FSEQ,FPERIOD,FHDRATE,FTAXRATEID,FEFFECTIVEDATE,FEXPIRYDATE,FISVERIFY) values (?,?,?,?,?,?,?,?,?) ;";
                                    // Successors start right after the cutoff setExpiry applied: a
                                    // year entry ended 2021-12-31 continues from 2022-01-01, a
                                    // season entry ended 2022-06-30 from 2022-07-01; other periods
                                    // keep the old effective date.
                                    if (SEASON.equalsIgnoreCase(period)) {
                                        effectivedate = DateUtils.stringToDate("20220701", "yyyyMMdd");
                                    } else if (YEAR.equalsIgnoreCase(period)) {
                                        effectivedate = DateUtils.stringToDate("20220101", "yyyyMMdd");
                                    }
                                    Integer nextSeq = idSeqMap.get(fid) + 1;
                                    idSeqMap.put(fid, nextSeq);
                                    List<Object[]> parmList = new ArrayList<Object[]>(1);
                                    // The new row copies period, rate, verify flag and original
                                    // expiry of the old row, with a fresh id from
                                    // DBUtils.getLongId.
                                    Object[] param =  new Object[]{fid, DBUtils.getLongId("t_tctb_yhs_entry"), nextSeq, period, fhdrate, newTaxrateid, effectivedate, expirydate, fisverify};
                                    parmList.add(param);
                                    DBUtils.executeBatch(insertSql, parmList);
                                }
                            }
                        }
                        if (isUpdate) {
                            fidSet.add(fid);
                        }
                    }
                } else {
                    //生效时间大于失效时间的删除掉
                    DBUtils.execute(String.format("DELETE FROM  t_tctb_yhs_entry WHERE FENTRYID = %S ;", fentryid));
                    isUpdate = true;
                    fidSet.add(fid);
                    continue;
                }
            }
        }

        //处理版本信息
        recordYhsVersion(fidSet);
    }

    //检查数据 并且获取新的印花税税目数据id
    private static Long checkDataAndGetNewTaxRates() {
        // Tables are told apart by FENDDATE against 2022-07-01: the old one ends before it, the
        // new one after it or never; a table ending exactly on that date matches neither query.
        Object[] params = new Object[]{DateUtils.stringToDate("20220701", "yyyyMMdd")};
        String oldSql = " SELECT FID FROM t_tpo_tcsd_taxrate WHERE  FENDDATE < ? ;";
        List<Map<String, Object>> tcsdTaxrates = DBUtils.query(oldSql, params);
        if (tcsdTaxrates == null || tcsdTaxrates.size() != 1) {
            throw new KDBizException(ResManager.loadKDString("2022年6月30号过期的印花税税目数据不存在或者不唯一",
                    "YhsEntityUpgradeBusisess_22", "taxc-tctb-business", new Object[0]));
        }
        Long fid = (Long) tcsdTaxrates.get(0).get("FID");
        //该数据：一定有需要替换id的；一定有需要失效并新增的；一定有需要失效的；
        String oldTaxEntrySql = String.format(" SELECT b.FNAME FNAME,a.FISLEAF FISLEAF FROM t_tpo_tcsd_taxrateentry a, t_tpo_tcsd_taxrateentry_l b WHERE a.FENTRYID = b.FENTRYID and  a.FID = %S and a.FISLEAF = '1'  and b.FLOCALEID = 'zh_CN' ; ", fid);
        List<Map<String, Object>> oldTaxEntry = DBUtils.query(oldTaxEntrySql);
        List<String> oldNameList = oldTaxEntry.stream().map(m -> (String)m.get("FNAME")).distinct().collect(Collectors.toList());
        // Each name in all three lists must be among the old table's leaf names, so a missing name
        // stops the migration before any entry is touched.
        if(!oldNameList.containsAll(ID_REPLACE)) {
            throw new KDBizException(ResManager.loadKDString("需要id替换的旧税目不存在",
                    "YhsEntityUpgradeBusisess_23", "taxc-tctb-business", new Object[0]));
        }
        if(!oldNameList.containsAll(EXPIRE_ADD)) {
            throw new KDBizException(ResManager.loadKDString("需要失效并新增的旧税目不存在",
                    "YhsEntityUpgradeBusisess_24", "taxc-tctb-business", new Object[0]));
        }
        if(!oldNameList.containsAll(EXPIRE)) {
            throw new KDBizException(ResManager.loadKDString("需要失效的旧税目不存在",
                    "YhsEntityUpgradeBusisess_25", "taxc-tctb-business", new Object[0]));
        }

        params = new Object[]{DateUtils.stringToDate("20220701", "yyyyMMdd")};
        String newTpoTcsdTaxratesSql = " SELECT FID FROM t_tpo_tcsd_taxrate WHERE  FENDDATE > ? or FENDDATE is  null ;";
        List<Map<String, Object>> newTpoTcsdTaxrates = DBUtils.query(newTpoTcsdTaxratesSql, params);
        if (newTpoTcsdTaxrates != null && newTpoTcsdTaxrates.size() == 1) {
            return (Long) newTpoTcsdTaxrates.get(0).get("FID");
        } else {
            throw new KDBizException(ResManager.loadKDString("2022年6月30号之后的印花税税目数据不存在或者不唯一",
                    "YhsEntityUpgradeBusisess_26", "taxc-tctb-business", new Object[0]));
        }
    }

    /**
     * Ends an entry at its period's cutoff and writes the result, returning true when it updated
     * or deleted the row and false when the row already ended by lastDay. The effective date must
     * be non-null, which sqlUpdate checks before calling.
     */
    private static boolean setExpiry(Map<String, Object> yhsentity, Date lastDay) {
        Long fid = (Long) yhsentity.get("FID");
        Long fentryid = (Long) yhsentity.get("FENTRYID");
        String period = (String) yhsentity.get("FPERIOD");
        Long ftaxrateid = (Long) yhsentity.get("FTAXRATEID");
        Date effectivedate = (Date) yhsentity.get("FEFFECTIVEDATE");
        Date expirydate = (Date) yhsentity.get("FEXPIRYDATE");
        Object fisverify = yhsentity.get("FISVERIFY");
        boolean isNeedUpdate = expirydate == null || expirydate.compareTo(lastDay) > 0;
        boolean matchPeriod = true;

        Date newEffectivedate = effectivedate;
        Date newExpirydate = expirydate;

        if (isNeedUpdate) {
            // Year entries are cut at the last moment of 2021-12-31 and all other periods at the
            // last moment of 2022-06-30; matchPeriod turns false when the entry starts on or after
            // that boundary date.
            if (!YEAR.equalsIgnoreCase(period)) {
                newExpirydate = DateUtils.getLastDateOfDay(DateUtils.stringToDate("20220630", "yyyyMMdd"));
                matchPeriod = effectivedate.compareTo(DateUtils.stringToDate("20220630", "yyyyMMdd")) < 0;
            } else {
                newExpirydate = DateUtils.getLastDateOfDay(DateUtils.stringToDate("20211231", "yyyyMMdd"));
                matchPeriod = effectivedate.compareTo(DateUtils.stringToDate("20211231", "yyyyMMdd")) < 0;
            }
        }

        //如果结束时间大于6月30号并且生效时间不早于新的结束日期 那么就需要把生效时间调整到所在期间的开始
        if (isNeedUpdate && !matchPeriod) {
            // Example: a season entry effective 2022-06-30 with open expiry gets matchPeriod false
            // and becomes 2022-04-01 to end of 2022-06-30. A period outside these four keeps its
            // effective date.
            if (HALFYEAR.equalsIgnoreCase(period)) {
                newEffectivedate = DateUtils.stringToDate("20220101", "yyyyMMdd");
            } else if (SEASON.equalsIgnoreCase(period)) {
                newEffectivedate = DateUtils.stringToDate("20220401", "yyyyMMdd");
            } else if (YEAR.equalsIgnoreCase(period)) {
                newEffectivedate = DateUtils.stringToDate("20210101", "yyyyMMdd");
            } else if ("month".equalsIgnoreCase(period)) {
                newEffectivedate = DateUtils.stringToDate("20220601", "yyyyMMdd");
            }
        }

        if (isNeedUpdate) {
            Object[] param = new Object[]{newEffectivedate, newExpirydate, fentryid};
            Object[] queryParam = new Object[]{ftaxrateid, fisverify, fid, fentryid};
            // Siblings are other rows of the same parent with the same tax rate and verify flag as
            // this row's current tax rate.
            String querySql = " SELECT FENTRYID,FEFFECTIVEDATE,FEXPIRYDATE FROM t_tctb_yhs_entry WHERE  FTAXRATEID = ?  AND FISVERIFY = ? AND FID = ? AND FENTRYID   <>  ?;";
            List<Map<String, Object>> sameTaxEntryList = DBUtils.query(querySql, queryParam);
            boolean hasCross = false;
            if (CollectionUtils.isNotEmpty(sameTaxEntryList)) {
                for (Map<String, Object> objectMap: sameTaxEntryList) {
                    Date targetEffectiveDate = (Date) objectMap.get("FEFFECTIVEDATE");
                    Date targetExpiryDate = (Date) objectMap.get("FEXPIRYDATE");
                    // Ranges overlap when the new start is not after the sibling's end (or the
                    // sibling is open) and the new end is not before its start; e.g. 2022-04-01 to
                    // 2022-06-30 overlaps a sibling starting 2022-01-01 with open end.
                    if ((targetExpiryDate == null || !newEffectivedate.after(targetExpiryDate)) && !newExpirydate.before(targetEffectiveDate)) {
                        hasCross = true;
                    }
                }
            }
            // Without an overlap the row is shortened; with one it is deleted instead. Both cases
            // report a change.
            if (!hasCross) {
                List<Object[]> parmList = new ArrayList<Object[]>(1);
                parmList.add(param);
                DBUtils.executeBatch("UPDATE t_tctb_yhs_entry SET FEFFECTIVEDATE = ? , FEXPIRYDATE = ? WHERE FENTRYID = ? ; ", parmList);
                return true;
            } else {
                DBUtils.execute(String.format("DELETE FROM  t_tctb_yhs_entry WHERE FENTRYID = %S ;", fentryid));
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the parent's rows already on newTaxRateId with the given verify flag, keeps the first
     * in query order, deletes the rest, and returns the found list with the change flag. The list
     * is not re-read after deleting, and sqlUpdate only tests whether it is empty.
     */
    private static ImmutablePair<List<Map<String, Object>>, Boolean> getAndUpdateSamePeriodTaxRate(Long fid,  Long newTaxRateId, Date expiryDate, String newTaxRateName, Boolean isUpdate, Object fisverify) {
        String sql = String.format(" SELECT a.FID FID ,a.FENTRYID FENTRYID,a.FSEQ FSEQ,a.FPERIOD FPERIOD,a.FHDRATE FHDRATE,a.FTAXRATEID FTAXRATEID,a.FEFFECTIVEDATE FEFFECTIVEDATE,a.FEXPIRYDATE FEXPIRYDATE,a.FISVERIFY FISVERIFY,b.FNAME FNAME from  t_tctb_yhs_entry a, t_tpo_tcsd_taxrateentry_l b WHERE  a.FTAXRATEID = b.FENTRYID and b.FLOCALEID ='zh_CN' and a.FID = %S; ", fid);
        // The query joins on zh_CN names, so rows without such a name are not considered for
        // matching.
        List<Map<String, Object>> yhsentityListByFid = DBUtils.query(sql);
        List<Map<String, Object>> sameTaxRateEntries = yhsentityListByFid.stream().filter(m -> {
            Long localTaxrateid = (Long) m.get("FTAXRATEID");
            Object localIsverify = m.get("FISVERIFY");
            // Verify flags are compared by their text form, so values of different Java types
            // still match when they print the same.
            return newTaxRateId.compareTo(localTaxrateid) == 0 && localIsverify.toString().equals(fisverify.toString());
        }).collect(Collectors.toList());
        if(CollectionUtils.isEmpty(sameTaxRateEntries)) {
            return  ImmutablePair.of(sameTaxRateEntries, isUpdate);
        } else if(sameTaxRateEntries.size() > 1) {
            // Every row after the first in query order is deleted in one IN statement.
            List<Map<String, Object>> extraEntries = sameTaxRateEntries.subList(1, sameTaxRateEntries.size());
            List<Long> entryIds = extraEntries.stream().map(m -> (Long) m.get("FENTRYID")).collect(Collectors.toList());
            String entryIdsStr = StringUtils.join(entryIds.toArray(), ",");
            DBUtils.execute(String.format(" DELETE FROM  t_tctb_yhs_entry WHERE FENTRYID IN ( %S ) ;", entryIdsStr));
            isUpdate = true;
        }
        // Only for the shared construction target: the kept row's expiry is extended when the
        // passed expiry is later or open. Example: the first old construction entry, ending
        // 2022-12-31, yields a successor ending 2022-12-31; a second with open expiry then sets
        // that row's expiry to null.
        if(newTaxRateName.equalsIgnoreCase(ResManager.loadKDString("建设工程合同", "YhsEntityUpgradeBusisess_16", "taxc-tctb-business", new Object[0]))) {
            Date localExpiryDate = (Date) sameTaxRateEntries.get(0).get("FEXPIRYDATE");
            if(localExpiryDate != null && (expiryDate == null || localExpiryDate.compareTo(expiryDate) < 0)) {
                Object[] param = new Object[]{expiryDate, sameTaxRateEntries.get(0).get("FENTRYID")};
                List<Object[]> parmList = new ArrayList<Object[]>(1);
                parmList.add(param);
                DBUtils.executeBatch("UPDATE t_tctb_yhs_entry SET FEXPIRYDATE = ? WHERE FENTRYID = ? ; ", parmList);
                isUpdate = true;
            }
        }

        return ImmutablePair.of(sameTaxRateEntries, isUpdate);
    }

    /**
     * For each changed parent with exactly one t_tctb_tax_main row, inserts a version header for
     * its org and copies the parent's current entries into the version entry table under it;
     * parents with zero or several main rows are skipped.
     */
    private static void recordYhsVersion(HashSet<Long> fidSet){
        String insertYhsSql = " INSERT INTO t_tctb_tax_ver_yhs(FID,FMODIFYDATE,FORG,FTAXTYPE,FMODIFIER,FVER) values (?,?,?,?,?,?) ;";
        String insertYhsEntitySql = " INSERT INTO t_tctb_tax_ver_yhs_e(FID,FENTRYID,FSEQ,FTAXRATEID,FPERIOD,FISVERIFY,FHDRATE,FEFFECTIVEDATE,FEXPIRYDATE,FENDDATE,FSTARTDATE) values (?,?,?,?,?,?,?,?,?,?,?) ;";
        for (Long fid : fidSet) {
            String yhsMainSql = String.format(" SELECT FID ,FORGID from  t_tctb_tax_main  WHERE  FID = %S ;", fid);
            List<Map<String, Object>> taxMains = DBUtils.query(yhsMainSql);
            if(taxMains.size() == 1) {
                Long orgId = (Long)taxMains.get(0).get("FORGID");
                // The new version is the org's highest FVER plus one, so the org must already have
                // a version row; an empty result makes get(0) throw.
                String yhsVerSql = String.format(" SELECT TOP 1,0 FORG ,FVER from  t_tctb_tax_ver_yhs  WHERE  FORG = %S  ORDER BY FVER DESC;", orgId);
                List<Map<String, Object>> yhsVer = DBUtils.query(yhsVerSql);
                Long ver = (Long)yhsVer.get(0).get("FVER") + 1;
                List<Object[]> parmList = new ArrayList<Object[]>(1);
                long taxVerYhsId = DBUtils.getLongId("t_tctb_tax_ver_yhs");
                // Header values are the current time, tax type "yhs", modifier id 1 and the
                // computed version.
                Object[] param = new Object[]{taxVerYhsId, new Date(), orgId, "yhs", 1L, ver};
                parmList.add(param);
                DBUtils.executeBatch(insertYhsSql, parmList);

                // Entries are read after all migration writes, ordered by FSEQ descending, so the
                // snapshot holds their final state.
                String yhsentityListByFidSql = String.format(" SELECT  FID , FENTRYID, FSEQ, FPERIOD, FHDRATE, FTAXRATEID, FEFFECTIVEDATE, FEXPIRYDATE, FISVERIFY from  t_tctb_yhs_entry  WHERE FID =  %S ORDER BY  FSEQ DESC ;", fid);
                List<Map<String, Object>> yhsentityListByFid = DBUtils.query(yhsentityListByFidSql);
                List<Object[]> entityParmList = new ArrayList<Object[]>(2);
                for (Map<String, Object> yhsentity : yhsentityListByFid) {
                    Object[] entityParam = new Object[]{taxVerYhsId, DBUtils.getLongId("t_tctb_tax_ver_yhs_e"), yhsentity.get("FSEQ"), yhsentity.get("FTAXRATEID"), yhsentity.get("FPERIOD"),
                            yhsentity.get("FISVERIFY"), yhsentity.get("FHDRATE"), yhsentity.get("FEFFECTIVEDATE"), yhsentity.get("FEXPIRYDATE"), yhsentity.get("FENDDATE"), yhsentity.get("FSTARTDATE")};
                    entityParmList.add(entityParam);
                }
                // A parent with no rows left gets only the header, since an empty batch is not
                // executed.
                if(!yhsentityListByFid.isEmpty()){
                    DBUtils.executeBatch(insertYhsEntitySql, entityParmList);
                }
            }
        }
    }

    /**
     * True when expiry is set and its DateUtils.getDayFirst value is on or before lastDay; an open
     * expiry never counts as expired.
     */
    private static boolean isExpiry(Date expirydate, Date lastDay) {
        return expirydate != null && DateUtils.getDayFirst(expirydate).compareTo(lastDay) <= 0;
    }
}
