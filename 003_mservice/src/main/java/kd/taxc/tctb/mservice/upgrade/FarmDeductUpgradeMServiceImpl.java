/*
 * Adds a "farmdeducttype" modification entry to every VAT ('zzs') tax version in
 * t_tctb_tax_ver_normal that does not have one yet, with 'none' as the after code. The ids that
 * lack the entry are read first. A second query reads each id's fver to tell version 1 apart from
 * later versions. Entry ids are then allocated in one call, one parameter row is built per id, and
 * all rows go in one batch insert. Failures are logged and rethrown, and doUpgrade does not change
 * the success flag.
 */
package kd.taxc.tctb.mservice.upgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.common.util.DBUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 为增值税版本补充农产品核定扣除的修改项，默认为不适用
 */
public class FarmDeductUpgradeMServiceImpl implements IUpgradeService {
	private static final Log logger = LogFactory.getLog(FarmDeductUpgradeMServiceImpl.class);
	/**
	 * Instance fields, so repeated calls on one instance fill and return the same UpgradeResult.
	 */
	UpgradeResult result = new UpgradeResult();
	boolean success = true;

	@Override
	public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName){
		result.setLog(doUpgrade());
		result.setSuccess(success);
		return result;
	}

	private String doUpgrade(){
		// 使用 ? 占位符方式，使用批量更新
		List<Object[]> params = new ArrayList<>(64);

		// Picks VAT versions with no entry titled 'farmdeducttype', so running the upgrade again
		// inserts nothing for versions already done.
		String selectNeedInsertSql = " select distinct fid from t_tctb_tax_ver_normal where ftaxtype = 'zzs' "
								   + "and fid not in (select fid from t_tctb_tax_ver_normal_e where fmodifycontexttitleysjbs = 'farmdeducttype') ";

		// Four placeholders, filled in this order: fid, entry id, before code and before text. The
		// after text and title come from a localized resource spliced into the SQL, so that
		// resource must keep its quotes and the closing parenthesis.
		String insertSql = " insert into t_tctb_tax_ver_normal_e"
						+ " (fid, fentryid, fseq, fmodifycontexbeforecode, fmodifycontexaftercode, "
						+ "fmodifycontexttitleysjbs, fmodifycontexafter, fmodifycontexbefore, fmodifycontexttitle)"
						+ " values (?, ?, 0, ?, 'none', 'farmdeducttype', "
						+ ResManager.loadKDString("'不适用', ?, '农产品核定扣除') ", "FarmDeductUpgradeMServiceImpl_0", "taxc-tctb-mservice", new Object[0]);

		try {
			List<Object> fidList = new ArrayList<>();
			try (DataSet dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("taxc"), selectNeedInsertSql)) {
				for (Row row : dataSet) {
					fidList.add(row.get("fid"));
				}
			}

			if (ObjectUtils.isNotEmpty(fidList)) {
				SqlBuilder sqlBuilder = new SqlBuilder();
				sqlBuilder.append(" select fid, fver from t_tctb_tax_ver_normal where ftaxtype = 'zzs' and ");
				sqlBuilder.appendIn(" fid", fidList);

				// 初始版本，只在需要补数据的报表中查找
				Map<Object, Boolean> isFirst = new HashMap<>(64);
				try (DataSet dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("taxc"), sqlBuilder)) {
					for (Row row : dataSet) {
						// fver 1 marks the initial version, which has no earlier value for the
						// "before" columns.
						if (row.getLong("fver").equals(1L)) {
							isFirst.put(row.get("fid"), true);
						} else {
							isFirst.put(row.get("fid"), false);
						}
					}
				}

				// 分录id 批量获取
				long[] entryids = DBUtils.getLongIds("t_tctb_tax_ver_normal_e", fidList.size());
				int index = 0;

				logger.info("升级农产品核定扣除 开始执行");
				long start =System.currentTimeMillis();
				for (Object fid : fidList) {
					Object[] param = new Object[4];
					param[0] = fid;
					param[1] = entryids[index];
					index++;

					// 初始版本时，before标识 为空
					boolean isfirst = isFirst.get(fid);
					// An initial version gets blank before code and text; any later version gets
					// 'none' and the localized "not applicable" text.
					param[2] = isfirst ? ' ' : "none";
					param[3] = isfirst ? ' ' : ResManager.loadKDString("不适用", "FarmDeductUpgradeMServiceImpl_1", "taxc-tctb-mservice", new Object[0]);

					params.add(param);
				}

				if (ObjectUtils.isNotEmpty(params)) {
					DB.executeBatch(DBRoute.of("taxc"), insertSql, params);
				}
				logger.info("升级农产品核定扣除 总体耗时："+ (System.currentTimeMillis()-start));
			}
			// Reports the number of inserted rows, 0 when every VAT version already had the entry.
			return String.format(ResManager.loadKDString("升级成功：%s", "FarmDeductUpgradeMServiceImpl_2", "taxc-tctb-mservice", new Object[0]), params.size());
		} catch (Throwable t) {
			logger.info("升级农产品核定扣除 异常报错"+ t.getMessage());
			throw t;
		}
	}
}
