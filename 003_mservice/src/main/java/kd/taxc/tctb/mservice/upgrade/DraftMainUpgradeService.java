/*
 * Upgrade step that sets the edit flag on income-tax draft headers (drafttype qysdsjb or qysdsnb)
 * that have nonzero adjustment detail rows. beforeExecuteSqlWithResult runs update() and reports
 * its outcome in an UpgradeResult. update() reads adjust-detail rows with raw SQL, matches them in
 * memory to drafts by org and period start/end, then sets fismodified = 1 on all matched draft ids
 * in one statement.
 */
package kd.taxc.tctb.mservice.upgrade;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.common.util.DBUtils;

/**
 * <p>升级草稿主表的是否有编辑标识</p>
 *
 */
public class DraftMainUpgradeService implements IUpgradeService {

    private static final String DRAFTMAIN_ISMODIFIED_DATA_UPGRADE_SUCCESS = "DRAFTMAIN ISMODIFIED DATA Upgrade SUCCESS!";
    private static final String CHECK_DRAFT_EDIT = "select fid FROM t_tctb_draft_main where fismodified = '1'";
    /**
     * Only adjustment rows whose adjusted amount is nonzero count as edits to a draft.
     */
    private static final String QUERY_ADJUST_DETAIL = "select fid,fruleid,fentrytype,ftitlename,fitemname,famount,fadjustamount,ftotalamount,forgid,fskssqq,fskssqz,fitemnumber,ftaxorgid,fadjustexplain FROM t_tccit_adjust_detail where fadjustamount != 0 ";
    /**
     * The %s placeholder is filled with a comma-joined list of numeric draft ids.
     */
    private static final String UPDATE_DRAFT_MAIN = "update t_tctb_draft_main set fismodified = 1 where fid in (%s)";

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        boolean success = true;
        String info;
        String log;
        // Info and log default to the success text and are replaced only when update() throws.
        info = log = DRAFTMAIN_ISMODIFIED_DATA_UPGRADE_SUCCESS;
        try {
            update();
        } catch (Exception e) {
            // The error text is the stack frames alone, one per line, and the exception's message
            // is not included.
            info = getStackTraceMessage(e);
            log = info;
        }
        result.setLog(log);
        result.setSuccess(success);
        result.setEl("");
        result.setErrorInfo(info);
        return result;
    }

    private void update() {
        // 检查目标表是否有数据
        List<Map<String, Object>> checkTargetData = DBUtils.query(CHECK_DRAFT_EDIT);
        // If any draft is already flagged, the whole step is skipped, so running the upgrade again
        // changes nothing.
        if (!CollectionUtils.isEmpty(checkTargetData)) {
            return;
        }
        // 查询源表数据
        List<Map<String, Object>> sourceData = DBUtils.query(QUERY_ADJUST_DETAIL);
        if (CollectionUtils.isEmpty(sourceData)) {
            return;
        }

        QFilter draftTypeFilter = new QFilter("drafttype", "in", Arrays.asList("qysdsjb", "qysdsnb"));
        DynamicObjectCollection draftCollect = QueryServiceHelper.query("tctb_draft_main",
                "id,org,startdate,enddate", new QFilter[]{draftTypeFilter});

        Set<Long> draftIdSet = new HashSet<>();
        for (Map<String, Object> sourceEntry : sourceData) {
            // A draft matches when its org, start date and end date all equal the row's FORGID,
            // FSKSSQQ and FSKSSQZ values. Only the first match per row is taken, and the set
            // merges rows that hit the same draft.
            draftCollect.stream().filter(d -> d.get("org").equals(sourceEntry.get("FORGID"))
                            && d.get("startdate").equals(sourceEntry.get("FSKSSQQ"))
                            && d.get("enddate").equals(sourceEntry.get("FSKSSQZ")))
                    .findFirst()
                    .ifPresent(dynamicObject -> draftIdSet.add(dynamicObject.getLong("id")));
        }
        // An empty set is skipped, because it would leave the IN list empty.
        if (!CollectionUtils.isEmpty(draftIdSet)) {
            DBUtils.execute(String.format(UPDATE_DRAFT_MAIN, StringUtils.join(draftIdSet.toArray(), ",")));
        }
    }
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
