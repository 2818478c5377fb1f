/*
 * Holds the upgrade steps for tax main data. executeInitSyncTask gives version 1 to each enabled
 * tax card that has no row yet in t_tctb_tax_ver_normal, either for one tax main or for all of
 * them. executeDataMergeTask copies rows from t_tcvat_nsrxx into t_tctb_declare_main whose FID is
 * not there yet. TaxVersionUtil uses OWN_VERSION_TAXTYPES as well, so both classes skip the same
 * tax types.
 */
package kd.taxc.tctb.business.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.common.util.DBUtils;

/**
 * 纳税主体数据升级：税种卡片初始化同步、国税企业基本信息合并
 */
public class UpgradeUtil {

    /**
     * An eagerly created instance returned by getInstance. Every other member is static.
     */
    private static final UpgradeUtil INSTANCE = new UpgradeUtil();

    /** 有单独版本表的税种（印花税、其他收费、环境保护税），不记入通用税种版本 */
    public static final List<String> OWN_VERSION_TAXTYPES = Arrays.asList("yhs", "qtsf", "hjbhs");

    /**
     * Any existing row for the organization and tax type counts, whatever its version.
     */
    private static final String VERSION_EXISTS = "SELECT FID FROM t_tctb_tax_ver_normal WHERE FORG = ? AND FTAXTYPE = ?";

    /**
     * FVER is fixed at 1 in the SQL, so it is not among the bound parameters.
     */
    private static final String VERSION_INSERT = "INSERT INTO t_tctb_tax_ver_normal (FID, FORG, FTAXTYPE, FVER, FMODIFIER, FMODIFYDATE) VALUES (?, ?, ?, 1, ?, ?)";

    private static final String NSRXX_MERGE = "INSERT INTO t_tctb_declare_main (FID, FORG, FTYPE) SELECT n.FID, n.FORG, n.FTYPE FROM t_tcvat_nsrxx n"
            + " WHERE NOT EXISTS (SELECT 1 FROM t_tctb_declare_main d WHERE d.FID = n.FID)";

    private UpgradeUtil() {
    }

    public static UpgradeUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 所有纳税主体的税种卡片初始化同步
     */
    public static void executeInitSyncTask() {
        DynamicObject[] taxMains = BusinessDataServiceHelper.load("tctb_tax_main",
                "orgid,categoryentryentity.taxtype,categoryentryentity.enable", null);
        for (DynamicObject taxMain : taxMains) {
            executeInitSyncTask(taxMain.getDynamicObjectCollection("categoryentryentity"));
        }
    }

    /**
     * 一个纳税主体的税种卡片初始化同步：已启用、尚无版本的税种卡片生成初始版本（版本号 1）
     *
     * @param categories 纳税主体的税种卡片分录
     */
    public static void executeInitSyncTask(DynamicObjectCollection categories) {
        // The organization id is taken from the collection's parent, so a null collection or one
        // without a parent is ignored.
        if (categories == null || categories.getParent() == null) {
            return;
        }
        long orgId = categories.getParent().getLong("orgid.id");
        for (DynamicObject category : categories) {
            String taxType = category.getString("taxtype");
            if (taxType == null || OWN_VERSION_TAXTYPES.contains(taxType) || !"1".equals(category.getString("enable"))) {
                continue;
            }
            // A tax type that already has a version row is left alone, so running this again adds
            // nothing.
            if (DBUtils.query(VERSION_EXISTS, new Object[]{orgId, taxType}).isEmpty()) {
                // Each missing tax type is inserted as its own batch of one row.
                DBUtils.executeBatch(VERSION_INSERT, Collections.singletonList(new Object[]{
                        DBUtils.getLongId("t_tctb_tax_ver_normal"), orgId, taxType, RequestContext.get().getCurrUserId(), new Date()}));
            }
        }
    }

    /**
     * 将国税企业基本信息表 T_TCVAT_NSRXX 的数据合并到企业申报信息表 T_TCTB_DECLARE_MAIN，已合并的数据不再合并
     */
    public static void executeDataMergeTask() {
        DBUtils.execute(NSRXX_MERGE);
    }
}
