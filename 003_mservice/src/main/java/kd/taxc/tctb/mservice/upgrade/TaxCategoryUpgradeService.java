/*
 * Copies the qtsf and hjbhs settings of each tax main record into versioned history tables,
 * creating at most one version row per organization and type. doUpgrade reads every tax main id
 * and org, splits them into batches of up to 500 and passes each batch to handlerData. For each
 * batch, handlerData gathers the category enable flags, the qtsf and hjbhs entry rows, the orgs
 * that already own a version and the latest change records, then builds parameter arrays for new
 * version rows and their entry rows. saveEntryInfo writes these at the end of each batch, so later
 * batches see the earlier inserts when they reload the existing orgs.
 */
package kd.taxc.tctb.mservice.upgrade;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.common.util.DBUtils;
import kd.taxc.common.util.EmptyCheckUtils;

/**
 * <h1>升级数据</h1>
 */
public class TaxCategoryUpgradeService implements IUpgradeService {


    /**
     * Upper bound on the tax main records passed to one handlerData call; it also sizes the
     * initial list.
     */
    private static final int EXECUTE_LIMIT_SIZE = 500;
    private static final String ENABLE = "enable";
    private static final String T_TCTB_TAX_VER_QTSF = "t_tctb_tax_ver_qtsf";
    private static final String T_TCTB_TAX_VER_HJBHS = "t_tctb_tax_ver_hjbhs";
    private static final String DEFAULT_DATE = "2018-01-01 00:00:00";
    /**
     * Type codes matched against FTAXTYPE in the category table and FTYPE in the change records,
     * and written as ftaxtype in the version rows.
     */
    private static final String QTSF = "qtsf";
    private static final String HJBHS = "hjbhs";
    private static final Log logger = LogFactory.getLog(TaxCategoryUpgradeService.class);

    /**
     * State returned to the upgrade framework: the log text comes from doUpgrade and the flag from
     * success.
     */
    UpgradeResult result = new UpgradeResult();
    boolean success = true;

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // The log receives doUpgrade's message, "handler data is empty" when no tax main rows
        // exist and "handler data success" otherwise.
        result.setLog(doUpgrade());
        result.setSuccess(success);
        return result;
    }

    public static String doUpgrade() {
        logger.info("TaxCategoryUpgradeService doUpgrade start！");
        /**
         * 1. 获取所有税种主表数据
         * 2. 校验税种明细数据是否存在， 是否存在 水污染 、其他费用
         * 3. 查询税种明细数据
         * 4. 查询税种修改日志
         * 5. 根据规则匹配修改日志的范围，获取修改人和修改时间
         * 6. 将生成一条新的主表记录，qtsf_ver主表数据， hjbhs_ver主表数据， 生成所有的子表数据
         */
        String selectMainSql = "SELECT FID,FORGID FROM T_TCTB_TAX_MAIN";
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append(selectMainSql);
        DataSet data = DB.queryDataSet("TaxCategoryUpgradeService", DBRoute.of("taxc"), sqlBuilder);
        List<Map<String, Object>> taxMainInfos = new ArrayList<Map<String, Object>>(EXECUTE_LIMIT_SIZE);
        while (data.hasNext()) {
            Map<String, Object> map = new HashMap<String, Object>(8);
            Row row = data.next();
            map.put("FID", row.getLong("FID"));
            map.put("FORGID", row.getLong("FORGID"));
            taxMainInfos.add(map);
        }
        // The result set is closed before any batch runs, so all tax main ids and orgs are held in
        // memory.
        data.close();
        // With no tax main rows nothing is written and the empty message is returned.
        if (EmptyCheckUtils.isEmpty(taxMainInfos)) {
            return "handler data is empty";
        }
        // 数据的分批处理
        int count = taxMainInfos.size();
        if (count > EXECUTE_LIMIT_SIZE) {
        	// Example: 1200 rows give round = 3 and the slices [0,500), [500,1000) and
        	// [1000,1200); the last end is clamped to count.
        	int round = count / EXECUTE_LIMIT_SIZE + 1;
        	for (int i = 0; i < round; i++) {
        		int start = EXECUTE_LIMIT_SIZE * i;
        		int end = EXECUTE_LIMIT_SIZE * (i + 1);
        		if (EXECUTE_LIMIT_SIZE * (i + 1) >= count) {
        			end = count;
        		}
        		// subList is a view of taxMainInfos, so index i inside handlerData is the position
        		// within this slice, not within the full list.
        		List<Map<String, Object>> subList = taxMainInfos.subList(start, end);
        		List<Object> idList = subList.stream().map(x -> x.get("FID")).collect(Collectors.toList());
        		handlerData(idList, subList);
        	}
        } else {
        	List<Object> idList = taxMainInfos.stream().map(x -> x.get("FID")).collect(Collectors.toList());
        	handlerData(idList, taxMainInfos);
        }
        return "handler data success";
    }

    /**
     * idList holds the FIDs of taxMainInfos in the same order. The record at index i takes the
     * i-th preallocated version id for both tables, whether or not a version is created for it.
     */
    private static void handlerData(List<Object> idList, List<Map<String, Object>> taxMainInfos) {
    	// 查询外收费 & 环境保护税数据 
    	String taxMainSql = "SELECT T1.FID FID,T1.FORGID FORGID, T2.FTAXTYPE FTAXTYPE,T2.FLEVYTYPE FLEVYTYPE,T2.FDEADLINE FDEADLINE,T2.FENABLE FENABLE FROM T_TCTB_TAX_MAIN T1 LEFT JOIN T_TCTB_CATEGORYINFO T2 ON T1.FID = T2.FID WHERE T2.FTAXTYPE IN (\'qtsf\',\'hjbhs\')";
    	SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append(taxMainSql);
        sqlBuilder.append(" AND ");
        // Limits the category join to this batch's ids; only rows whose category type is qtsf or
        // hjbhs come back.
        sqlBuilder.appendIn("T1.FID", idList);
        DataSet data = DB.queryDataSet("TaxCategoryUpgradeService", DBRoute.of("taxc"), sqlBuilder);
        List<Map<String, Object>> mainlist = new ArrayList<Map<String, Object>>(idList.size() *3);
        while (data.hasNext()) {
            Map<String, Object> map = new HashMap<String, Object>(8);
            Row row = data.next();
            map.put("id", row.getLong("FID"));
            map.put("orgid", row.getLong("FORGID"));
            map.put(ENABLE, row.getString("FENABLE"));
            map.put("taxtype", row.getString("FTAXTYPE"));
            mainlist.add(map);
        }
        data.close();
        // 外收费数据
        List<Long> qtsfIdList = new ArrayList<Long>(idList.size());
        List<Long> hjbhsIdList = new ArrayList<Long>(idList.size());

        List<Map<String, Object>> qtsfEntryList = getQtsfMaps(idList, qtsfIdList);
        // 环境保护数据
        List<Map<String, Object>> hjbhsEntryList = getHjbhsMaps(idList, hjbhsIdList);
        // 查询历史版本中的机构数据
        Map<Object, Object> qtsfOrgVerMap = new HashMap<Object, Object>(idList.size());
        Map<Object, Object> hjbhsOrgVerMap = new HashMap<Object, Object>(idList.size());
        // Sets of orgs that already hold a version. When add returns false below, that org gets no
        // new version and no entries, which keeps one version per org across records and across
        // reruns.
        Set<Object> qtsfExistOrgids = getQtsfExistOrgids(qtsfOrgVerMap);
        Set<Object> hjbhsExistOrgids = getHjbhsExistOrgids(hjbhsOrgVerMap);
        // 准备多条数据批量操作
        List<Object[]> qtsfSaveList = new ArrayList<Object[]>(idList.size());
        List<Object[]> hjbhsSaveList = new ArrayList<Object[]>(idList.size());
        List<Object[]> qtsfEntrySaveList = new ArrayList<Object[]>(idList.size()*5);
        List<Object[]> hjbhsEntrySaveList = new ArrayList<Object[]>(idList.size()*5);
        // 获取变更的修改人和修改时间
        List<Map<String, Object>> recordlist = getChangeRecordList(idList);
        
        // Entry rows are grouped by their main id so that each record picks only its own entries.
        Map<Object, List<Map<String, Object>>> qtsfEntryGroupList = qtsfEntryList.stream().collect(Collectors.groupingBy(x -> x.get("id")));
        Map<Object, List<Map<String, Object>>> hjbhsEntryGroupList = hjbhsEntryList.stream().collect(Collectors.groupingBy(x -> x.get("id")));
        // 批量一次获取新版本的数据id
        long[] qtsfVerIds = DBUtils.getLongIds(T_TCTB_TAX_VER_QTSF, taxMainInfos.size());
        long[] hjbhsVerIds = DBUtils.getLongIds(T_TCTB_TAX_VER_HJBHS, taxMainInfos.size());
        for (int i = 0;i < taxMainInfos.size(); i ++) {
        	Map<String, Object> taxMainInfo = taxMainInfos.get(i);
        	long id = (long) taxMainInfo.get("FID");
        	long orgid = (Long) taxMainInfo.get("FORGID");
        	// 判断环保税是否开启，如果没有数据，默认将外收费开启
        	String qtsfEnable = "1";
        	String hjbhsEnable = "0";
        	for (Map<String, Object> main : mainlist) {
        		long mainId = (long) main.get("id");
        		if (id == mainId && Objects.equals(QTSF, main.get("taxtype"))) {
        			qtsfEnable = Objects.isNull(main.get(ENABLE)) ? "1" : (String) main.get(ENABLE);
        		} else if (id == mainId && Objects.equals(HJBHS, main.get("taxtype"))) {
        			hjbhsEnable = Objects.isNull(main.get(ENABLE)) ? "0" : (String) main.get(ENABLE);
        		}
        	}
    		// Without a matching change record, the version gets modifier 0 and a null modify
    		// date.
    		Long qtsfModifier = 0L;
    		Date qtsfModifyDate = null;
    		Long hjbhsModifier = 0L;
    		Date hjbhsModifyDate = null;
        	for (Map<String, Object> recordMap : recordlist) {
        		// 本数据变更类型操作人
            	String mainTableid = (String) recordMap.get("mainTableid");
    			// mainTableid is stored as text, so it is parsed back to long for the comparison;
    			// because records arrive sorted by date, a later match overwrites an earlier one.
    			if (id == Long.parseLong(mainTableid) && Objects.equals(QTSF, recordMap.get("type"))) {
    				qtsfModifier = (Long) recordMap.get("modifier");
            		qtsfModifyDate = (Date) recordMap.get("modifydate");
    			} else if (id == Long.parseLong(mainTableid) && Objects.equals(HJBHS, recordMap.get("type"))) {
    				hjbhsModifier = (Long) recordMap.get("modifier");
            		hjbhsModifyDate = (Date) recordMap.get("modifydate");
    			}
            }
        	// 外收费历史迁移数据操作, qtsf数据
        	long qtsfPkid = qtsfVerIds[i];
        	// Records with no qtsf entry rows get no qtsf version, and their preallocated id stays
        	// unused.
        	if (qtsfIdList.contains(id)) {
    			for (Map.Entry<Object, List<Map<String, Object>>> entry : qtsfEntryGroupList.entrySet()) {
    				List<Map<String, Object>> entryList = entry.getValue();
    				if (!Objects.equals(id, entry.getKey())) {
    					continue;
    				}
    				boolean versionCreated = false;
    				// Set.add succeeds only the first time an org is seen. A second record of the
    				// same org in this run, or an org that already has a version, is skipped
    				// together with its entries.
    				if (qtsfExistOrgids.add(orgid)) {
    					// 创建新的历史数据
    					qtsfSaveList.add(new Object[]{qtsfPkid, qtsfModifyDate, orgid, QTSF, qtsfModifier, 1, qtsfEnable});
    					qtsfOrgVerMap.put(orgid, qtsfPkid);
    					versionCreated = true;
    				}
    				if (versionCreated) {
    					for (int j = 0; j < entryList.size(); j ++) {
        					Map<String, Object> qtsfMap = entryList.get(j);
        					// Each entry gets a freshly fetched entry id and a sequence renumbered
        					// from 1, in the order the rows came back from the query.
        					qtsfEntrySaveList.add(new Object[] {qtsfOrgVerMap.get(orgid), DBUtils.getLongId(T_TCTB_TAX_VER_QTSF + "_e"), j+1, qtsfMap.get("collectrate"), qtsfMap.get("collectitem"), qtsfMap.get("taxperiod"), qtsfMap.get("amountrate"), qtsfMap.get("effectivestart"), qtsfMap.get("effectiveend"), qtsfMap.get("collectsubrate")});
        				}
    				}
    			}
    		}
        	// 环境保护收费历史数据操作，hjbhs
        	long hjbhsPkid = hjbhsVerIds[i];
        	if (hjbhsIdList.contains(id)) {
    			for (Map.Entry<Object, List<Map<String, Object>>> entry : hjbhsEntryGroupList.entrySet()) {
    				List<Map<String, Object>> entryList = entry.getValue();
    				if (!Objects.equals(id, entry.getKey())) {
    					continue;
    				}
    				boolean versionCreated = false;
    				// Only the first entry row of a record creates the hjbhs version, so that
    				// row's pollutant and flag fields are the ones stored on the version row.
    				for (Map<String, Object> hjbhsMap : entryList) {
    					if (hjbhsExistOrgids.add(orgid)) {
        					// 创建新的历史数据
    						hjbhsSaveList.add(new Object[] {hjbhsPkid, hjbhsModifyDate, orgid, HJBHS, hjbhsModifier, 1, hjbhsEnable, hjbhsMap.get("cshygc"), hjbhsMap.get("acsb"), hjbhsMap.get("cxwsjzclcs"), hjbhsMap.get("shljjzclcs"), hjbhsMap.get("pollutanttype")});
        					hjbhsOrgVerMap.put(orgid, hjbhsPkid);
        					versionCreated = true;
    					}
    				}
    				if (versionCreated) {
    					for (int j = 0; j < entryList.size(); j ++) {
        					Map<String, Object> hjbhsMap = entryList.get(j);
        					// Entry rows carry number, start date, end date and remark; the flag
        					// fields are stored only on the version row.
        					hjbhsEntrySaveList.add(new Object[] {hjbhsOrgVerMap.get(orgid), DBUtils.getLongId(T_TCTB_TAX_VER_HJBHS + "_e"), j+1, hjbhsMap.get("number"), hjbhsMap.get("startdate"), hjbhsMap.get("enddate"), hjbhsMap.get("remark")});
        				}
    				}
    			}
    		}
        }
    	
        // The inserts run once per batch, after every record in the batch has been processed.
        saveEntryInfo(qtsfSaveList, hjbhsSaveList, qtsfEntrySaveList, hjbhsEntrySaveList);
	}

	/**
	 * Loads the qtsf and hjbhs change records for the batch. FMAINTABLEID is compared as text, so
	 * the ids are converted with String.valueOf before the IN clause.
	 */
	private static List<Map<String, Object>> getChangeRecordList(List<Object> idList) {
		String changeRecordQuery  = "SELECT FENABLE,FTYPE,FMODIFIER,FMODIFYDATE,FMAINTABLEID,FTAXTYPE,FSEQ FROM T_TCTB_TAX_CHANGE_RECORD WHERE FTYPE IN(\'qtsf\',\'hjbhs\')";
        List<Object> mainTableIds = new ArrayList<Object>(idList.size());
        for (Object id : idList) {
            mainTableIds.add(String.valueOf(id));
        }
        SqlBuilder recordBuilder = new SqlBuilder();
        recordBuilder.append(changeRecordQuery);
        recordBuilder.append(" AND ");
        recordBuilder.appendIn("FMAINTABLEID", mainTableIds);
        recordBuilder.append(" ORDER BY FMODIFYDATE");
        DataSet recordData = DB.queryDataSet("TaxCategoryUpgradeService", DBRoute.of("taxc"), recordBuilder);
        List<Map<String, Object>> recordlist = new ArrayList<Map<String, Object>>(idList.size() *3);
        while (recordData.hasNext()) {
            Map<String, Object> map = new HashMap<String, Object>(8);
            Row row = recordData.next();
            String mainTableid = row.getString("FMAINTABLEID");
            map.put("mainTableid", mainTableid);
            map.put("modifier", row.getLong("FMODIFIER"));
            map.put("modifydate", row.getDate("FMODIFYDATE"));
            map.put("type", row.getString("FTYPE"));
            recordlist.add(map);
        }
        recordData.close();
		return recordlist;
	}

	/**
	 * Runs up to four batch inserts, skipping any empty list: qtsf versions, qtsf entries, hjbhs
	 * versions, then hjbhs entries. Each array's element order must match its column list.
	 */
	private static void saveEntryInfo(List<Object[]> qtsfSaveList, List<Object[]> hjbhsSaveList,
			List<Object[]> qtsfEntrySaveList, List<Object[]> hjbhsEntrySaveList) {
		if (EmptyCheckUtils.isNotEmpty(qtsfSaveList)) {
    		DBUtils.executeBatch(" INSERT INTO t_tctb_tax_ver_qtsf (fid,fmodifydate,forg,ftaxtype,fmodifier,fver,fenable) VALUES (?,?,?,?,?,?,?) ", qtsfSaveList);
    	}
        if (EmptyCheckUtils.isNotEmpty(qtsfEntrySaveList)) {
        	DBUtils.executeBatch(" INSERT INTO t_tctb_tax_ver_qtsf_e (fid,fentryid,fseq,fcollectrate,fcollectitem,ftaxperiod,famountrate,feffectivestart,feffectiveend,fcollectsubrate) VALUES (?,?,?,?,?,?,?,?,?,?) ", qtsfEntrySaveList);
		}
        if (EmptyCheckUtils.isNotEmpty(hjbhsSaveList)) {
        	DBUtils.executeBatch(" INSERT INTO t_tctb_tax_ver_hjbhs (fid,fmodifydate,forg,ftaxtype,fmodifier,fver,fenable,fcshygc,facsb,fcxwsjzclcs,fshljjzclcs,fpollutanttype) VALUES (?,?,?,?,?,?,?,?,?,?,?,?) ", hjbhsSaveList);
		}
		if (EmptyCheckUtils.isNotEmpty(hjbhsEntrySaveList)) {
			DBUtils.executeBatch(" INSERT INTO t_tctb_tax_ver_hjbhs_e (fid,fentryid,fseq,fnumber,fstartdate,fenddate,fremark) VALUES (?,?,?,?,?,?,?) ", hjbhsEntrySaveList);
		}
	}

    /**
     * Reads every existing qtsf version across all orgs, fills the org-to-version map and returns
     * the set of org values; it is called once per batch.
     */
    private static Set<Object> getQtsfExistOrgids(Map<Object, Object> qtsfOrgVerMap) {
    	String qtsfOrgQuery = "SELECT FID, FORG FROM T_TCTB_TAX_VER_QTSF";
    	List<Map<String,Object>> qtsfOrgs = DBUtils.query("taxc", qtsfOrgQuery);
    	for (Map<String, Object> qtsfOrg : qtsfOrgs) {
    		qtsfOrgVerMap.put(qtsfOrg.get("FORG"), qtsfOrg.get("FID"));
		}
    	return qtsfOrgs.stream().map(x -> x.get("FORG")).collect(Collectors.toSet());
	}

	/**
	 * Same as the qtsf variant, reading every existing hjbhs version row.
	 */
	private static Set<Object> getHjbhsExistOrgids(Map<Object, Object> hjbhsOrgVerMap) {
		String hjbhsOrgQuery = "SELECT FID, FORG FROM T_TCTB_TAX_VER_HJBHS";
    	List<Map<String,Object>> hjbhsOrgs = DBUtils.query("taxc", hjbhsOrgQuery);
    	for (Map<String, Object> hjbhsOrg : hjbhsOrgs) {
    		hjbhsOrgVerMap.put(hjbhsOrg.get("FORG"), hjbhsOrg.get("FID"));
		}
		return hjbhsOrgs.stream().map(x -> x.get("FORG")).collect(Collectors.toSet());
	}
	
	/**
	 * Loads the hjbhs entry rows for the batch and adds each row's FID to hjbhsIdList. A null flag
	 * column becomes "0" and a null pollutant type becomes a space character, so the version
	 * insert always receives a value for these columns.
	 */
	private static List<Map<String, Object>> getHjbhsMaps(List<Object> idList, List<Long> hjbhsIdList) {
		String hjbhsQuery = "SELECT FID,FENTRYID,FSEQ,FSTARTDATE,FENDDATE,FSHLJJZCLCS,FACSB,FCSHYGC,FCXWSJZCLCS,FPOLLUTANTTYPE,FNUMBER,FREMARK FROM T_TCTB_HJBHS_ENTRY WHERE ";
        List<Map<String, Object>> hjbhsEntryList = new ArrayList<Map<String, Object>>(idList.size());
        SqlBuilder hjbhsBuilder = new SqlBuilder();
        hjbhsBuilder.append(hjbhsQuery);
        hjbhsBuilder.appendIn("FID", idList);
        DataSet hjbhsData = DB.queryDataSet("TaxCategoryUpgradeService", DBRoute.of("taxc"), hjbhsBuilder);
        while (hjbhsData.hasNext()) {
            Map<String, Object> map = new HashMap<String, Object>(8);
            Row row = hjbhsData.next();
            hjbhsIdList.add(row.getLong("FID"));
            map.put("id", row.getLong("FID"));
            map.put("entryid", row.getLong("FENTRYID"));
            map.put("startdate", row.getDate("FSTARTDATE"));
            map.put("enddate", row.getDate("FENDDATE"));
            map.put("shljjzclcs", Objects.isNull(row.getString("FSHLJJZCLCS")) ? "0" : row.getString("FSHLJJZCLCS"));
            map.put("acsb", Objects.isNull(row.getString("FACSB")) ? "0" : row.getString("FACSB"));
            map.put("cshygc", Objects.isNull(row.getString("FCSHYGC")) ? "0" : row.getString("FCSHYGC"));
            map.put("cxwsjzclcs", Objects.isNull(row.getString("FCXWSJZCLCS")) ? "0" : row.getString("FCXWSJZCLCS"));
            map.put("pollutanttype", Objects.isNull(row.getString("FPOLLUTANTTYPE")) ? ' ' : row.getString("FPOLLUTANTTYPE"));
            map.put("number", row.getString("FNUMBER"));
            map.put("remark", row.getString("FREMARK"));
            hjbhsEntryList.add(map);
        }
        hjbhsData.close();
		return hjbhsEntryList;
	}

	/**
	 * Loads the qtsf entry rows for the batch and adds each row's FID to qtsfIdList. Values are
	 * copied without defaults, and FSEQ is not read because handlerData renumbers the entries.
	 */
	private static List<Map<String, Object>> getQtsfMaps(List<Object> idList, List<Long> qtsfIdList) {
		String qtsfQuery = "SELECT FID,FENTRYID,FSEQ,FCOLLECTRATE,FTAXPERIOD,FAMOUNTRATE,FEFFECTIVESTART,FEFFECTIVEEND,FCOLLECTSUBRATE,FCOLLECTITEM FROM T_TCTB_QTSF_ENTRY WHERE ";
        List<Map<String, Object>> qtsfEntryList = new ArrayList<Map<String, Object>>(idList.size());
        SqlBuilder qtsfBuilder = new SqlBuilder();
        qtsfBuilder.append(qtsfQuery);
        qtsfBuilder.appendIn("FID", idList);
        DataSet qtsfData = DB.queryDataSet("TaxCategoryUpgradeService", DBRoute.of("taxc"), qtsfBuilder);
        while (qtsfData.hasNext()) {
            Map<String, Object> map = new HashMap<String, Object>(8);
            Row row = qtsfData.next();
            qtsfIdList.add(row.getLong("FID"));
            map.put("id", row.getLong("FID"));
            map.put("entryid", row.getLong("FENTRYID"));
            map.put("collectrate", row.getLong("FCOLLECTRATE"));
            map.put("taxperiod", row.getString("FTAXPERIOD"));
            map.put("amountrate", row.getDouble("FAMOUNTRATE"));
            map.put("effectivestart", row.getDate("FEFFECTIVESTART"));
            map.put("effectiveend", row.getDate("FEFFECTIVEEND"));
            map.put("collectsubrate", row.getString("FCOLLECTSUBRATE"));
            map.put("collectitem", row.getLong("FCOLLECTITEM"));
            qtsfEntryList.add(map);
        }
        qtsfData.close();
		return qtsfEntryList;
	}

}
