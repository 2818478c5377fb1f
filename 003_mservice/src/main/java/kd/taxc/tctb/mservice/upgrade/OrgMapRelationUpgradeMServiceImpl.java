/*
 * Backfills tax-organization mapping rows in t_tctb_orgmap_taxorg whose fmasterid is 0 or null. It
 * joins each row to its group header in t_tctb_orgmapentity for the creator, modifier, times and
 * group number. Rows are grouped by fid, and the collected groups are flushed through
 * executeUpdate each time 300 distinct groups pile up, then once more for the rest. executeUpdate
 * gets numbers from the tctb_orgmaprelation code rule, in one batch per group or one at a time as
 * fallback. It then batch-updates number, status, audit fields, master id and enable flag.
 */
package kd.taxc.tctb.mservice.upgrade;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.taxc.common.metadata.MetadataUtil;
import kd.taxc.common.util.StringUtil;

public class OrgMapRelationUpgradeMServiceImpl implements IUpgradeService {
	private static final Log logger = LogFactory.getLog(OrgMapRelationUpgradeMServiceImpl.class);
	/**
	 * Instance state, so repeated calls on one instance return the same result object.
	 */
	private UpgradeResult result = new UpgradeResult();
	private boolean success = true;

	@Override
	public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		result.setLog(doUpgrade());
		result.setSuccess(success);
		return result;
	}

	protected String doUpgrade(){
		try {
			logger.info("升级税务组织映射关系，开始执行");
			long start =System.currentTimeMillis();
			SqlBuilder selectSql = new SqlBuilder();
			selectSql.append(" select a.fid as fid,a.fentryid as fentryid,");
			selectSql.append(" b.fcreatorid as fcreatorid,b.fmodifierid as fmodifierid,b.fcreatetime as fcreatetime,b.fmodifytime as fmodifytime,b.fnumber as fgroupnumber");
			selectSql.append(" from t_tctb_orgmap_taxorg a inner join t_tctb_orgmapentity b on a.fid = b.fid");
			selectSql.append(" where a.fmasterid=0 or a.fmasterid is null");
			//数据集合
			Map<Long, List<RowDataInfo>> rowDataMap = new HashMap<>(64);
			//每300条数据执行一次更新
			final int maxExecuteCount = 300;
			// Counts every row read, including rows later skipped for lack of a number, so the
			// reported count can exceed the rows updated.
			int count = 0;
			Long id = null;
			try (DataSet dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("taxc"), selectSql)) {
				for (Row row : dataSet) {
					id = row.getLong("fid");
					if(!rowDataMap.containsKey(id)){
						rowDataMap.put(id,new ArrayList<>());
					}
					//按同一组的加到一个List后面处理编码
					rowDataMap.get(id).add(new RowDataInfo(row));
					// The limit is on distinct group ids, not rows. The query has no ORDER BY, so
					// rows of a group seen after a flush start a new list and are numbered in a
					// separate call.
					if(rowDataMap.size() == maxExecuteCount){
						executeUpdate(rowDataMap);
						//更新完后清空
						rowDataMap.clear();
					}
					count += 1;
				}
				//数量不足时，不进入循环，直接执行更新
				if(!rowDataMap.isEmpty()){
					executeUpdate(rowDataMap);
				}
			}
			logger.info("升级税务组织映射关系，总体耗时："+ (System.currentTimeMillis()-start));
			return String.format(ResManager.loadKDString("升级成功：%s", "OrgMapRelationUpgradeMServiceImpl_0", "taxc-tctb-mservice", new Object[0]), count);
		} catch (Throwable t) {
			logger.error("升级税务组织映射关系，异常报错"+ t.getMessage());
			throw t;
		}
	}

	/**
	 * For each group the first row serves as the template for one batch number request sized to
	 * the group. Example: a group of 3 rows with 3 numbers returned gets numbers[0..2] in order.
	 * If only 2 come back, or null, each row asks for its own number. All rows that got a number
	 * then go in one batch update.
	 */
	protected void executeUpdate(Map<Long, List<RowDataInfo>> rowDataMap){
		List<RowDataInfo> rowDataInfoList = null;
		String[] numbers = null;
		Long groupId = null;
		RowDataInfo rowDataInfo = null;
		String number = null;

		List<Object[]> updateParams = new ArrayList<>(64);
		boolean isBatchRuleNumber = false;
		for (Map.Entry<Long, List<RowDataInfo>> entry : rowDataMap.entrySet()) {
			groupId = entry.getKey();
			rowDataInfoList = entry.getValue();
			if(rowDataInfoList.size() == 0){
				continue;
			}
			numbers = getBatchNumber(rowDataInfoList.get(0),rowDataInfoList.size());
			//编码的数量如果与row的数量不相等，则只处理单条的
			if(numbers == null || numbers.length != rowDataInfoList.size()){
				isBatchRuleNumber = false;
				logger.error(String.format("批量获取编码规则失败：%s", String.valueOf(groupId)));
			} else {
				isBatchRuleNumber = true;
			}
			int size = rowDataInfoList.size();
			for (int i = 0; i < size; i++) {
				rowDataInfo = rowDataInfoList.get(i);
				//批量获取的编码，获取成功后，直接按顺序进行处理；批量获取失败后，仍然使用单条获取,注意如果编码也为空时，也要逐条获取
				if(numbers != null && isBatchRuleNumber) {
					rowDataInfo.setNumber(numbers[i]);
				} else {
					number = getNumber(rowDataInfo);
					if (StringUtil.isEmpty(number)) {
						logger.error(String.format("获取编码规则失败：%s", String.valueOf(groupId)));
						// A row left without a number is not updated, keeps fmasterid 0 or null
						// and is selected again on the next run.
						continue;
					}
					rowDataInfo.setNumber(number);
				}
				updateParams.add(rowDataInfo.toArray());
			}
		}

		if (updateParams.size() > 0){
			StringBuilder updateSql = new StringBuilder();
			updateSql.append(" update t_tctb_orgmap_taxorg ");
			// Setting fmasterid to fentryid takes the row out of the select filter, so updated
			// rows are not processed twice. Placeholder order matches RowDataInfo.toArray.
			updateSql.append(" set fnumber = ?,fstatus = 'C',fcreatorid = ?,fmodifierid = ?,fcreatetime=?,fmodifytime=?,fmasterid=fentryid,fenable='1'");
			updateSql.append(" where fentryid = ?");
			DB.executeBatch(new DBRoute("taxc"),updateSql.toString(),updateParams);
		}
	}

	/**
	 * Builds an unsaved tctb_orgmaprelation object carrying only its group (id and number) so the
	 * code rule can draw on group fields; returns null when that entity's metadata cannot be
	 * loaded.
	 */
	protected String getNumber(RowDataInfo info) {
		if(!metaIsExist("tctb_orgmaprelation")){
			return null;
		}
		DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("tctb_orgmaprelation");
		DynamicObject group = BusinessDataServiceHelper.newDynamicObject("tctb_orgmapentity");
		group.set("id",info.getId());
		group.set("number",info.getGroupNumber());
		dynamicObject.set("group",group);
		// 通过业务单据获取编码规则
		CodeRuleInfo codeRule = CodeRuleServiceHelper.getCodeRule(dynamicObject.getDataEntityType().getName(), dynamicObject, null);
		return CodeRuleServiceHelper.getNumber(codeRule, dynamicObject);
	}
	/**
	 * 按分组批量获取编码，元数据不存在时返回null
	 */
	protected String[] getBatchNumber(RowDataInfo info, int count) {
		if(!metaIsExist("tctb_orgmaprelation")){
			return null;
		}
		DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("tctb_orgmaprelation");
		DynamicObject group = BusinessDataServiceHelper.newDynamicObject("tctb_orgmapentity");
		group.set("id",info.getId());
		group.set("number",info.getGroupNumber());
		dynamicObject.set("group",group);
		// The caller compares the returned length with count and falls back to single numbers on a
		// mismatch.
		return CodeRuleServiceHelper.getBatchNumber(dynamicObject.getDataEntityType().getName(), dynamicObject, null, count);
	}

	/**
	 * Any exception from the metadata lookup counts as "not present"; this runs once per group and
	 * once per singly numbered row.
	 */
	protected Boolean metaIsExist(String entityName){
		try{
			MetadataUtil.getEntityById(entityName);
			return Boolean.TRUE;
		}catch (Exception e){
			return Boolean.FALSE;
		}
	}

	/**
	 * 每行的信息，用于获取编码
	 */
	public static class RowDataInfo {
		private Long id;
		private Long entryID;
		private Long creatorID;
		private Long modifierID;
		private Date createTime;
		private Date modifyTime;
		private String number;
		private String groupNumber;

		/**
		 * number stays null until executeUpdate sets it.
		 */
		public RowDataInfo(Row row){
			id = row.getLong("fid");
			entryID = row.getLong("fentryid");
			creatorID = row.getLong("fcreatorid");
			modifierID = row.getLong("fmodifierid");
			createTime = row.getDate("fcreatetime");
			modifyTime = row.getDate("fmodifytime");
			groupNumber = row.getString("fgroupnumber");
		}

		/**
		 * Order matches the update placeholders: number, creator, modifier, create time, modify
		 * time, then entry id for the where clause.
		 */
		public Object[] toArray(){
			Object[] objects = new Object[6];
			objects[0] = this.number;
			objects[1] = this.creatorID;
			objects[2] = this.modifierID;
			objects[3] = this.createTime;
			objects[4] = this.modifyTime;
			objects[5] = this.entryID;
			return objects;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public Long getId() {
			return id;
		}
		public String getGroupNumber() {return groupNumber;}
	}
}
