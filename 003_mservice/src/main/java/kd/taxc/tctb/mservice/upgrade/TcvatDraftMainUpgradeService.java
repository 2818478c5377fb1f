/*
 * Marks VAT declaration drafts as modified during an upgrade, before the upgrade SQL runs. The
 * upgrade hook calls the private update routine. That routine first checks t_tctb_draft_main for
 * any zzs draft that is already flagged. If none exists, it reads the distinct draft numbers from
 * the edit table and sets the modified flag on main rows whose bill number matches. Any exception
 * becomes a newline-separated stack trace, used as both the log and the error text.
 */
package kd.taxc.tctb.mservice.upgrade;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.common.util.DBUtils;

/**
 * 申报草稿管理升级
 *
 */
public class TcvatDraftMainUpgradeService implements IUpgradeService {

    private static final String DRAFTMAIN_ISMODIFIED_DATA_UPGRADE_SUCCESS = "TCVAT DRAFTMAIN ISMODIFIED DATA Upgrade SUCCESS!";
    /**
     * If this query returns any row, update stops, so a database that already has a flagged zzs
     * draft is left unchanged.
     */
    private static final String CHECK_DRAFT_EDIT = "select fid FROM t_tctb_draft_main where fismodified = '1' and fdrafttype = 'zzs'";
    private static final String QUERY_EDIT_DRAFT = "select distinct fdraftnumber from t_tcvat_draft_edit ttde";
    private static final String UPDATE_DRAFT_MAIN = "update t_tctb_draft_main set fismodified = 1 where fbillno in (%s)";


    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // Stays true even when update throws; only the log and error text change.
        boolean success = true;
        String log = DRAFTMAIN_ISMODIFIED_DATA_UPGRADE_SUCCESS;
        String info = DRAFTMAIN_ISMODIFIED_DATA_UPGRADE_SUCCESS;
        try {
            this.update();
        } catch (Exception e) {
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
     * 将存在编辑记录的增值税申报草稿标记为已修改
     */
    private void update() {
        // 已有标记为已修改的增值税草稿时不再处理
        List<Map<String, Object>> checkTargetData = DBUtils.query(CHECK_DRAFT_EDIT);
        if (!CollectionUtils.isEmpty(checkTargetData)) {
            return;
        }
        // 查询有编辑记录的草稿编号
        List<Map<String, Object>> sourceData = DBUtils.query(QUERY_EDIT_DRAFT);
        if (CollectionUtils.isEmpty(sourceData)) {
            return;
        }
        Set<String> draftNumberSet = new HashSet<>(sourceData.size());
        for (Map<String, Object> sourceEntry : sourceData) {
            // Each number is wrapped in single quotes so the joined set forms the SQL IN list, for
            // example A1 and B2 give 'A1','B2'; the set drops duplicates.
            draftNumberSet.add("'" + sourceEntry.get("FDRAFTNUMBER") + "'");
        }
        // 根据草稿编号更新修改标记
        if (!CollectionUtils.isEmpty(draftNumberSet)) {
            DBUtils.execute(String.format(UPDATE_DRAFT_MAIN, StringUtils.join(draftNumberSet.toArray(), ",")));
        }
    }


    /**
     * 抛出异常的时候,获异常栈的信息并返回
     *
     * @param e 异常
     * @return 堆栈信息
     */
    private String getStackTraceMessage(Exception e) {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] stackArray = e.getStackTrace();
        for (int i = 0; i < stackArray.length; i++) {
            StackTraceElement element = stackArray[i];
            sb.append(element).append('\n');
        }
        return sb.toString();
    }
}
