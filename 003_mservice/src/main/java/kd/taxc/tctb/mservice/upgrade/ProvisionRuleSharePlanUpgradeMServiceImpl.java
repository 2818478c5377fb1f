/*
 * Before an upgrade's SQL script runs, creates preset shared provision-rule plans from conditions
 * supplied by a subclass. Each condition is processed in turn. First, a query checks whether
 * matching system rules are already shared; if so, the whole run stops. Next, the matching preset
 * rule ids and the organisations of existing plan shares are collected. Finally, a plan header,
 * its zh_CN name row, rule entries and org entries are inserted. The outcome message and flag are
 * kept in instance fields that beforeExecuteSqlWithResult copies into the returned UpgradeResult.
 */
package kd.taxc.tctb.mservice.upgrade;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * Subclasses must supply getUpgradeConditions. The query and insert steps are protected, so a
 * subclass can replace any one of them while doUpgrade keeps the order of the steps.
 */
public abstract class ProvisionRuleSharePlanUpgradeMServiceImpl implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(ProvisionRuleSharePlanUpgradeMServiceImpl.class);

    /**
     * The placeholder order here must match the parameter arrays built in
     * generateProvisionRuleSharePlan: id, number, name, status, creator, modifier, enable, create
     * time, modify time, master id.
     */
    private static String SHAREPLAN_INSERTSQL = "INSERT INTO t_tctb_jtgz_shareplan (fid,fnumber,fname,fstatus,fcreatorid,fmodifierid,fenable,fcreatetime,fmodifytime,fmasterid) VALUES (?,?,?,?,?,?,?,?,?,?)";
    private static String SHAREPLANLANGAGE_INSERTSQL = "INSERT INTO t_tctb_jtgz_shareplan_l (fpkid,fid,flocaleid,fname) VALUES (?,?,?,?)";
    private static String RULES_INSERTSQL = "INSERT INTO t_tctb_jtgzshare_rules (fid,fentryid,fseq,frule) VALUES (?,?,?,?)";
    private static String ORGS_INSERTSQL = "INSERT INTO t_tctb_jtgzshare_orgs (fid,fentryid,fseq,forg) VALUES (?,?,?,?)";

    /**
     * Held per instance and mutated on each call, so one instance returns the same UpgradeResult
     * object every time it runs.
     */
    private UpgradeResult result = new UpgradeResult();

    private boolean success = true;

    private List<ProvisionRuleUpgradeCondition> upgradeConditions = null;

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // doUpgrade runs before anything is stored. If it throws, the exception leaves this method
        // and no result is returned.
        result.setLog(doUpgrade());
        result.setSuccess(success);
        return result;
    }

    protected String doUpgrade() {

        try {
            logger.info("共享计提规则数据升级，开始执行");
            long start = System.currentTimeMillis();

            // Kept in a field as well as used locally. A null or empty list ends the run with a
            // failure message and writes nothing.
            upgradeConditions = getUpgradeConditions();
            if (upgradeConditions == null || upgradeConditions.size() == 0) {
                logger.info("共享计提规则数据升级，升级失败，原因：升级条件为空");
                return ResManager.loadKDString("共享计提规则数据升级，升级失败，原因：升级条件为空",
                    "ProvisionRuleSharePlanUpgradeMServiceImpl_0", "taxc-tctb-mservice");
            }

            // A return inside this loop ends the whole run, so conditions after the one that stops
            // or fails are never processed.
            for (ProvisionRuleUpgradeCondition upgradeCondition : upgradeConditions) {

                // 是否满足中止条件
                boolean stopCondition = getStopCondition(upgradeCondition);
                if (stopCondition) {
                    logger.info("共享计提规则数据升级，升级中止，原因：满足终止条件");
                    return ResManager.loadKDString("共享计提规则数据升级，升级中止，原因：满足终止条件",
                        "ProvisionRuleSharePlanUpgradeMServiceImpl_1", "taxc-tctb-mservice");
                }

                // 获取预设计提规则id
                List<Long> ruleIds = getPresetRuleIds(upgradeCondition);
                // Without preset rules a plan would have no rule entries, so the run ends here
                // instead of inserting an empty plan.
                if (ruleIds.size() == 0) {
                    logger.info("共享计提规则数据升级，升级失败，原因：未找到预设计提规则");
                    return ResManager.loadKDString("共享计提规则数据升级，升级失败，原因：未找到预设计提规则",
                        "ProvisionRuleSharePlanUpgradeMServiceImpl_2", "taxc-tctb-mservice");
                }

                // 获取计提方案组织
                List<Long> orgIds = getSharePlanOrgIds(upgradeCondition);
                if (orgIds.size() == 0) {
                    logger.info("共享计提规则数据升级，升级失败，原因：未找到计提共享组织");
                    return ResManager.loadKDString("共享计提规则数据升级，升级失败，原因：未找到计提共享组织",
                        "ProvisionRuleSharePlanUpgradeMServiceImpl_3", "taxc-tctb-mservice");
                }

                // 生成数据
                generateProvisionRuleSharePlan(orgIds, ruleIds, upgradeCondition);
            }

            logger.info("共享计提规则数据升级，总体耗时：" + (System.currentTimeMillis() - start));
            return ResManager.loadKDString("升级成功", "ProvisionRuleSharePlanUpgradeMServiceImpl_4", "taxc-tctb-mservice");

        } catch (Throwable e) {
            logger.error("共享计提规则数据升级，异常报错" + e.getMessage());
            throw e;
        }
    }

    /**
     * 获取升级条件
     */
    protected abstract List<ProvisionRuleUpgradeCondition> getUpgradeConditions();

    /**
     * 通过升级条件判断是否应该执行后续升级
     */
    protected boolean getStopCondition(ProvisionRuleUpgradeCondition upgradeCondition) {
        // Joins rule-share rows to system rules (fissystem = '1') and then to their provision
        // items, so only shares of preset rules can trigger the stop.
        SqlBuilder selectSql = new SqlBuilder();
        selectSql.append(" select 1 from t_tctb_jtgzshare_rules sharerules", new Object[0]);
        selectSql.append(" inner join t_tctb_jtgz_rules rules on sharerules.frule = rules.fid  ", new Object[0]);
        selectSql.append(" inner join t_itp_proviston_item items on rules.fprovistonitem = items.fid", new Object[0]);
        selectSql.append(" where rules.fissystem = '1'", new Object[0]);
        selectSql.append(" and ", new Object[0]);
        // The tax-type filter is always applied. The tax-system filter below is added only when
        // that list is non-empty, so an empty list means any tax system.
        selectSql.appendIn("items.ftaxtype", upgradeCondition.getTaxtype().toArray());

        if (upgradeCondition.getTaxsystem().size() > 0) {
            selectSql.append(" and ", new Object[0]);
            selectSql.appendIn("items.ftaxsystem", upgradeCondition.getTaxsystem().toArray());
        }

        // Only the first row matters. The handler answers true as soon as one exists and never
        // reads the remaining rows.
        boolean stopCondition = DB.query(DBRoute.of("taxc"), selectSql, new ResultSetHandler<Boolean>() {

            @Override
            public Boolean handle(ResultSet resultSet) throws Exception {
                if (resultSet.next()) {
                    return true;
                }
                return false;
            }
        });

        return stopCondition;
    }

    /**
     * 获得预设计提规则id
     */
    protected List<Long> getPresetRuleIds(ProvisionRuleUpgradeCondition upgradeCondition) {
        // Uses the same filters as getStopCondition but without the share join, returning every
        // matching preset rule whether shared or not.
        SqlBuilder selectSql = new SqlBuilder();
        selectSql.append(" select rules.fid as ruleid from t_tctb_jtgz_rules rules ", new Object[0]);
        selectSql.append(" inner join t_itp_proviston_item items on rules.fprovistonitem = items.fid", new Object[0]);
        selectSql.append(" where rules.fissystem = '1'", new Object[0]);
        selectSql.append(" and ", new Object[0]);
        selectSql.appendIn("items.ftaxtype", upgradeCondition.getTaxtype().toArray());

        if (upgradeCondition.getTaxsystem().size() > 0) {
            selectSql.append(" and ", new Object[0]);
            selectSql.appendIn("items.ftaxsystem", upgradeCondition.getTaxsystem().toArray());
        }

        // No ORDER BY is given, so the row order is whatever the database returns, and that order
        // later becomes each rule entry's fseq.
        List<Long> presetRuleIds = DB.query(DBRoute.of("taxc"), selectSql, new ResultSetHandler<List<Long>>() {
            @Override
            public List<Long> handle(ResultSet resultSet) throws Exception {
                List<Long> ruleIds = new ArrayList<Long>(10);
                while (resultSet.next()) {
                    ruleIds.add(resultSet.getLong("ruleid"));
                }
                return ruleIds;
            }
        });

        return presetRuleIds;
    }

    /**
     * 获取计提共享组织
     */
    protected List<Long> getSharePlanOrgIds(ProvisionRuleUpgradeCondition upgradeCondition) {
        // Reads org ids from existing plan shares (the jtfashare tables), not rule shares. The
        // condition's tax types, systems and areas filter the linked provision plans.
        SqlBuilder selectSql = new SqlBuilder();
        selectSql.append(" select shareorgs.forg as orgid  from t_tctb_jtfashare shareplan ", new Object[0]);
        selectSql.append(" inner join t_tctb_jtfashare_rules sharerules on shareplan.fid = sharerules.fid ",
            new Object[0]);
        selectSql.append(" inner join t_tctb_jtfashare_orgs shareorgs on shareplan.fid = shareorgs.fid", new Object[0]);
        selectSql.append(" inner join t_itp_proviston_plan rules on sharerules.frule = rules.fid", new Object[0]);
        selectSql.append(" where ", new Object[0]);
        selectSql.appendIn("rules.ftaxtype", upgradeCondition.getTaxtype().toArray());

        if (upgradeCondition.getTaxsystem().size() > 0) {
            selectSql.append(" and ", new Object[0]);
            selectSql.appendIn("rules.ftaxsystem", upgradeCondition.getTaxsystem().toArray());
        }
        // Tax area is filtered only in this query. An empty taxarea list leaves the area
        // unrestricted.
        if (upgradeCondition.getTaxarea().size() > 0) {
            selectSql.append(" and ", new Object[0]);
            selectSql.appendIn("rules.ftaxarea", upgradeCondition.getTaxarea().toArray());
        }

        // A set is used because one organisation can appear under several matching plans or rules,
        // and each org must become only one entry.
        Set<Long> sharePlanOrgIds = DB.query(DBRoute.of("taxc"), selectSql, new ResultSetHandler<Set<Long>>() {
            @Override
            public Set<Long> handle(ResultSet resultSet) throws Exception {
                Set<Long> orgIds = new HashSet<Long>(10);
                while (resultSet.next()) {
                    orgIds.add(resultSet.getLong("orgid"));
                }
                return orgIds;
            }
        });

        // Copied to a list for indexed access when building entries. The order comes from the
        // HashSet, so org fseq values follow no fixed order.
        return new ArrayList<>(sharePlanOrgIds);
    }

    /**
     * 构建计提规则共享方案
     */
    protected void generateProvisionRuleSharePlan(List<Long> orgIds, List<Long> ruleIds,
        ProvisionRuleUpgradeCondition upgradeCondition) {
        // 生成计提共享方案id
        Long id = DB.genLongId("t_tctb_jtgz_shareplan");
        // 生成计提共享方案数据
        String number = upgradeCondition.getNumber();
        String name = upgradeCondition.getName();
        // Status "C" and enable "1" are fixed literals. Every generated plan gets the same values.
        String status = "C";
        String enable = "1";
        // The current request user is recorded as both creator and modifier.
        Long createId = RequestContext.get().getCurrUserId();
        // Modify time is left null, and the master id reuses the new plan id, so the plan is its
        // own master.
        Object[] shareplanInsertParams = {id, number, name, status, createId, createId, enable, new Date(), null, id};
        DB.execute(DBRoute.of("taxc"), SHAREPLAN_INSERTSQL, shareplanInsertParams);

        // 生成计提共享方案多语言数据
        String pkid = DB.genStringId("t_tctb_jtgz_shareplan_l");
        // Only a zh_CN language row is written, and it repeats the header name.
        Object[] shareplanLanguageInsertParams = {pkid, id, "zh_CN", upgradeCondition.getName()};
        DB.execute(DBRoute.of("taxc"), SHAREPLANLANGAGE_INSERTSQL, shareplanLanguageInsertParams);

        // 生成计提共享方案规则数据
        long[] shareRuleIds = DB.genLongIds("t_tctb_jtgzshare_rules", ruleIds.size());
        // Entry ids are generated in one batch sized to ruleIds, so index i pairs shareRuleIds[i]
        // with ruleIds.get(i).
        List<Object[]> rulesInsertParamsList = new ArrayList<Object[]>(ruleIds.size());
        Object[] rulesInsertParams = null;
        // fseq is the zero-based position. For example, rules [r1, r2, r3] give rows (id, e0, 0,
        // r1), (id, e1, 1, r2) and (id, e2, 2, r3), where e0 to e2 are the generated entry ids.
        for (int i = 0, size = ruleIds.size(); i < size; i++) {
            rulesInsertParams = new Object[] {id, shareRuleIds[i], i, ruleIds.get(i)};
            rulesInsertParamsList.add(rulesInsertParams);
        }
        // Every rule entry of this plan is inserted in a single batch call.
        DB.executeBatch(DBRoute.of("taxc"), RULES_INSERTSQL, rulesInsertParamsList);

        // 生成计提共享方案组织数据
        long[] shareOrgIds = DB.genLongIds("t_tctb_jtgzshare_orgs", orgIds.size());
        List<Object[]> orgsInsertParamsList = new ArrayList<Object[]>(orgIds.size());
        Object[] orgsInsertParams = null;
        // Builds org entries the same way as rule entries: the generated entry id at index i, fseq
        // i, and the org id at i.
        for (int i = 0, size = orgIds.size(); i < size; i++) {
            orgsInsertParams = new Object[] {id, shareOrgIds[i], i, orgIds.get(i)};
            orgsInsertParamsList.add(orgsInsertParams);
        }
        DB.executeBatch(DBRoute.of("taxc"), ORGS_INSERTSQL, orgsInsertParamsList);
    }

    /**
     * 预设计提规则共享方案构建需要的数据
     */
    public static class ProvisionRuleUpgradeCondition {

        String number;
        String name;
        List<Long> taxtype;
        List<Long> taxsystem;
        List<Long> taxarea;

        /**
         * The lists start empty rather than null because the queries call size() and toArray() on
         * them. Anything passed to the setters must also be non-null.
         */
        public ProvisionRuleUpgradeCondition() {
            taxtype = new ArrayList<>(10);
            taxsystem = new ArrayList<>(10);
            taxarea = new ArrayList<>(10);
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<Long> getTaxtype() {
            return taxtype;
        }

        public void setTaxtype(List<Long> taxtype) {
            this.taxtype = taxtype;
        }

        public List<Long> getTaxsystem() {
            return taxsystem;
        }

        public void setTaxsystem(List<Long> taxsystem) {
            this.taxsystem = taxsystem;
        }

        public List<Long> getTaxarea() {
            return taxarea;
        }

        public void setTaxarea(List<Long> taxarea) {
            this.taxarea = taxarea;
        }

    }
}
