/*
 * Holds fixed settings for three jobs, each tying a lookup key to a job name, an app id, a task
 * class name and a callback id. Callers find an entry by key through getEnumByKey and then read
 * its values with the plain getters.
 */
package kd.taxc.tctb.formplugin.util.enums;

public enum JobInfoEnum {

	UPDATE_VOUCHERDATA("update_voucherdata", "tdm-update-voucher-data", "tdm",
			"kd.taxc.tdm.mservice.upgrade.task.MergeVoucherDataTask", "taskcloseback"),
	UPDATE_ACCOUNTBALANCE("update_accountbalance", "tdm-update-account-balance", "tdm",
			"kd.taxc.tdm.mservice.upgrade.task.MergeAccountBalanceTask", "taskcloseback"),
	UPDATE_VOUCHERWRITEOFF("update_voucherwriteoff", "tdm-update-voucher-writeoff", "tdm",
			"kd.taxc.tdm.mservice.upgrade.task.UpdateVoucherDataTask", "taskcloseback");

	private String key;
	private String jobName;
	private String appId;
	private String taskClassName;
	private String callBackId;

	private JobInfoEnum(String key, String jobName, String appId, String taskClassName, String callBackId) {
		this.key = key;
		this.jobName = jobName;
		this.appId = appId;
		this.taskClassName = taskClassName;
		this.callBackId = callBackId;
	}

	public static JobInfoEnum getEnumByKey(String key) {
		for (JobInfoEnum jobInfoEnum : JobInfoEnum.values()) {
			// Matching ignores case, so "UPDATE_VOUCHERDATA" finds the first constant. A null key
			// never matches, because equalsIgnoreCase(null) is false.
			if (jobInfoEnum.getKey().equalsIgnoreCase(key)) {
				return jobInfoEnum;
			}
		}
		// Unknown and null keys both end here, so callers must check the result for null.
		return null;
	}

	public String getKey() {
		return key;
	}

	public String getJobName() {
		return jobName;
	}

	public String getAppId() {
		return appId;
	}

	public String getTaskClassName() {
		return taskClassName;
	}

	public String getCallBackId() {
		return callBackId;
	}
}
