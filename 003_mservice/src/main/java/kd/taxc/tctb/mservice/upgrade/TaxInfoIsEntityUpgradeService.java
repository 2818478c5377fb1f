/*
 * Marks tax main records that are not yet initialised as both initialised and entities, when their
 * number matches an org whose pattern type is "1" or "2". update collects the matching ids and
 * runs a single UPDATE. Any exception sets the result to failed and its message becomes the log
 * text.
 */
package kd.taxc.tctb.mservice.upgrade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.common.util.DBUtils;
import kd.taxc.common.util.StringUtil;

import org.apache.commons.lang.StringUtils;

public class TaxInfoIsEntityUpgradeService implements IUpgradeService
{

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName)
    {
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        String msg = update(result);
        result.setLog(ResManager.loadKDString(msg, "TaxInfoIsEntityUpgradeService_0", "TaxInfoIsEntityUpgradeService_0"));
        return result;
    }

    /**
     * 将未初始化且组织为实体的税务数据标记为实体
     *
     * @return string
     */
    public static String update(UpgradeResult result)
    {
        try
        {
            // A record counts as not initialised when fisinitial is null, '0' or empty.
            List<Map<String, Object>> nullDatas = DBUtils.query(
                    " SELECT FNUMBER,FID FROM t_tctb_tax_main WHERE fisinitial IS NULL OR fisinitial='0' OR fisinitial='' ");
            if (null != nullDatas && nullDatas.size() > 0)
            {
                List<Object> targetIds = new ArrayList<>();
                for (Map<String, Object> data : nullDatas)
                {
                    if (isEntityByOrg((String) data.get("FNUMBER")))
                    {
                        targetIds.add(data.get("FID"));
                    }
                }
                if (targetIds.size() > 0)
                {
                    // The ids are joined into a quoted list, for example ids 5 and 7 give IN
                    // ('5','7'); no update runs when nothing matches.
                    String updateSql = " UPDATE t_tctb_tax_main SET fisinitial='1',fisentity='1' WHERE fid IN ('" + StringUtils.join(targetIds.toArray(), "','") + "')";
                    DBUtils.execute(updateSql);
                }
            }
            return ResManager.loadKDString("更新是否实体开关成功", "TaxInfoIsEntityUpgradeService_1", "taxc-tctb-mservice");
        } catch (Exception e)
        {
            // The exception message is also returned, so it becomes the log as well as the error
            // info.
            result.setSuccess(false);
            result.setErrorInfo(e.getLocalizedMessage());
            return e.getLocalizedMessage();
        }
    }


    /**
     * Looks up the org whose number equals the record's FNUMBER, loading only orgpattern. An empty
     * number, no matching org or a missing pattern gives false, and only the first match is
     * checked.
     */
    private static boolean isEntityByOrg(String number)
    {
        if (StringUtil.isEmpty(number))
        {
            return false;
        }
        DynamicObject[] orgObj =
                BusinessDataServiceHelper.load("bos_org",
                        "orgpattern", new QFilter[] { new QFilter("number", "=", number) });
        if (orgObj.length > 0)
        {
            DynamicObject pattern = orgObj[0].getDynamicObject("orgpattern");
            if (null != pattern)
            {
                String patternType = pattern.getString("patterntype");
                return patternType.equals("1") || patternType.equals("2");
            }
        }
        return false;
    }
}
