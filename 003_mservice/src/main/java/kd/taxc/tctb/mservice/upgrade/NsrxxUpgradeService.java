/*
 * Runs UpgradeUtil.executeDataMergeTask and reports the outcome. On success the log and error info
 * both hold a fixed message. If it throws, success is set to false and both fields hold the
 * exception's stack trace text.
 */
package kd.taxc.tctb.mservice.upgrade;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.tctb.business.util.UpgradeUtil;

public class NsrxxUpgradeService  implements IUpgradeService {

	private static final String TCVAT_NSRXX_DATA_UPGRADE_SUCCESS = "T_TCVAT_NSRXX MERGE INTO T_TCTB_DECLARE_MAIN SUCCESS!";

	/**
	 * 将国税企业基本信息表【T_TCVAT_NSRXX】的数据合并到企业申报信息表，失败时记录堆栈信息
	 */
	@Override
	public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		UpgradeResult result = new UpgradeResult();
		boolean success = true;
		String log = TCVAT_NSRXX_DATA_UPGRADE_SUCCESS;
		String info = TCVAT_NSRXX_DATA_UPGRADE_SUCCESS;

		try {
			// 合并数据
			UpgradeUtil.executeDataMergeTask();
		} catch (Exception e) {
			success = false;
			log = getStackTraceMessage(e);
			info = log;
		}

		result.setLog(log);
		result.setSuccess(success);
		result.setEl("");
		result.setErrorInfo(info);

		return result;
	}

	/**
	 * Builds the exception's toString followed by one line per stack frame of that exception only;
	 * cause chains are not appended.
	 */
	private String getStackTraceMessage(Exception e) {
		StringBuilder sb = new StringBuilder();
		sb.append(e).append('\n');
		StackTraceElement[] stackArray = e.getStackTrace();
		for (int i = 0; i < stackArray.length; i++) {
			StackTraceElement element = stackArray[i];
			sb.append(element).append('\n');
		}
		return sb.toString();
	}

}
