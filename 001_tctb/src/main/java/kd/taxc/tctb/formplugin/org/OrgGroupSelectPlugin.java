/*
 * Checks the organisation tree that the user builds in the right-hand tree of a selection form,
 * then passes the top-level nodes back to the parent view. validate allows only one named
 * top-level organisation, requires it to have children, and limits tree depth by the tax type read
 * from the parent model. For the "sljsjj" tax type, traverse calls verify on every node, and
 * verify checks that organisation's tax main record and the dates of its other-tax entries. For
 * "qysds", verifyCit and goClickValidatorResult reject organisations whose first category row has
 * the codes "jmqy" and "hdzs".
 */
package kd.taxc.tctb.formplugin.org;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.common.plugin.AbstractOrgGroupSelectPlugin;
import kd.taxc.common.util.DateUtils;
import kd.taxc.common.util.StringUtil;
import kd.taxc.tctb.business.taxcmain.TaxcMainBusiness;

public class OrgGroupSelectPlugin extends AbstractOrgGroupSelectPlugin {

    /**
     * Key of the right-hand tree, used by validate and verifyCit to fetch its root.
     */
    private final static String TREE_RIGHT = "tree_right";

    /**
     * Searches depth first and returns true as soon as any leaf's level is above maxLevle; inner
     * nodes are never compared because their leaves are always deeper. For example, with maxLevle
     * 2 and a top node at level 1, a grandchild leaf reaches level 3, and 2 < 3 gives true.
     */
    public boolean exceedLevle(TreeNode node, int maxLevle, int currLevle) {
        if (node.getChildren() == null || node.getChildren().isEmpty()) {
            return maxLevle < currLevle;
        } else {
            for (TreeNode child : node.getChildren()) {
                boolean result = exceedLevle(child, maxLevle, currLevle + 1);
                if (result) {
                    return result;
                }
            }
            return false;
        }
    }

    /**
     * Pre-order walk that checks a node before its children and stops at the first failure, so the
     * user sees only one tip. Node ids are parsed with Long.valueOf, so each id must be numeric
     * text.
     */
    public boolean traverse(TreeNode node) {

        if (node.getChildren() == null || node.getChildren().isEmpty()) {
            return verify(Long.valueOf(node.getId()), node.getText());
        } else {
            if (!verify(Long.valueOf(node.getId()), node.getText())) {
                return false;
            }
            for (TreeNode child : node.getChildren()) {
                boolean result = traverse(child);
                if (!result) {
                    return false;
                }
            }
            return true;
        }

    }

    /**
     * Runs three checks in order, and each failure shows a tip naming orgName and returns false:
     * an enabled "qtsf" category entry, an other-tax entry whose collect rate is the item numbered
     * "0089", and a matching entry whose validity covers the parent's declaration dates.
     */
    public boolean verify(Long orgId, String orgName) {
        // 所有企业都需要校验 其他税费-纳税主体设置（qtsf）登记税种
        QFilter orgFilter = new QFilter("orgid", "=", orgId);
        orgFilter.and(new QFilter("taxationsys", "=", TaxationsysMappingEnum.CHN.getId()));
        DynamicObject taxMainInfo = BusinessDataServiceHelper.loadSingle("tctb_tax_main", "categoryentryentity.taxtype,categoryentryentity.enable", orgFilter.toArray());
        // A missing tax main record becomes an empty collection, so qtsf stays 0 and the first
        // check fails without an exception.
        DynamicObjectCollection categoryEntryEntitys = taxMainInfo == null ? new DynamicObjectCollection() : taxMainInfo.getDynamicObjectCollection("categoryentryentity");
        int qtsf = 0;
        for (DynamicObject categoryEntryEntity : categoryEntryEntitys) {
            if (StringUtil.equalsIgnoreCase(categoryEntryEntity.getString("taxtype"), "qtsf")) {
                qtsf = 1;
                // An entry whose enable value is "0" fails at once, even if another "qtsf" entry
                // later in the list is enabled.
                if (StringUtil.equalsIgnoreCase(categoryEntryEntity.getString("enable"), "0")) {
                    getView().showTipNotification(ResManager.loadKDString("%s企业请先在基础设置-纳税主体信息中完善税务信息", "OrgGroupSelectPlugin_0", "taxc-tctb-formplugin", new Object[]{orgName}));
                    return false;
                }
            }
        }
        if (qtsf == 0) {
            getView().showTipNotification(ResManager.loadKDString("%s企业请先在基础设置-纳税主体信息中完善税务信息", "OrgGroupSelectPlugin_0", "taxc-tctb-formplugin", new Object[]{orgName}));
            return false;
        }

        // 其他税费缴纳表中征收投放率id
        QFilter taxcateFilter = new QFilter("number", "=", "0089"); // 水利建设基金number 0089
        DynamicObject waterConstructionFund = BusinessDataServiceHelper.loadSingle("tpo_zspm", "id", taxcateFilter.toArray());
        String waterConstructionFundID = waterConstructionFund.getString("id");
        // 其他税费缴纳（其他税费缴纳表qtsfentity）
        // 征收投放率id collectrate有效期起effectivestart 有效期止effectiveend
        DynamicObject qtsfInfo = BusinessDataServiceHelper.loadSingle("tctb_tax_main", "qtsfentity.collectrate,qtsfentity.effectivestart,qtsfentity.effectiveend", orgFilter.toArray());
        DynamicObjectCollection zspms = qtsfInfo.getDynamicObjectCollection("qtsfentity");
        int contain = 0;
        List<DynamicObject> waterConFundZspm = new ArrayList<>();
        for (DynamicObject zspm : zspms) {
            // Compares ids as strings, ignoring case, so the loaded item id and the entry's
            // collect-rate id must have the same text form.
            if (StringUtil.equalsIgnoreCase(zspm.getDynamicObject("collectrate").getString("id"), waterConstructionFundID)) {
                contain = 1;
                waterConFundZspm.add(zspm);
            }
        }
        if (contain == 0) {
            getView().showTipNotification(ResManager.loadKDString("%s请先在基础设置-纳税主体信息-其他税费中维护水利建设基金", "OrgGroupSelectPlugin_1", "taxc-tctb-formplugin", new Object[]{orgName}));
            return false;
        }
        // Set to 1 if any one matching entry covers the parent's period. Entries that fail do not
        // reset it.
        int valid = 0;
        for (DynamicObject zspm : waterConFundZspm) {
            // 有效期起
            Date effectivestart = zspm.getDate("effectivestart");
            // 有效期止
            Date effectiveend = zspm.getDate("effectiveend");
            // 父页面申报开始日期
            Date effectdate = (Date) this.getView().getParentView().getModel().getValue("effectdate");
            // 父页面申报结束日期
            Date invaliddate = (Date) this.getView().getParentView().getModel().getValue("invaliddate");

            // An entry with an end date needs the parent's end date as well, and
            // DateUtils.isEffectiveDate decides whether the two ranges fit.
            if (effectiveend != null && invaliddate != null && DateUtils.isEffectiveDate(effectdate, invaliddate, effectivestart, effectiveend)) {
                valid = 1;
            } else if (effectiveend == null && effectdate != null && (effectivestart.before(effectdate) || effectivestart.getTime() == effectdate.getTime())) {
                valid = 1;
            }

        }
        if (valid == 0) {
            getView().showTipNotification(ResManager.loadKDString("汇总方案的【有效期起】【有效期止】不被包含于%s的其他税费卡片-水利建设基金的【有效期起】【有效期止】", "OrgGroupSelectPlugin_2", "taxc-tctb-formplugin", new Object[]{orgName}));
            return false;
        }
        return true;

    }

    @Override
    public boolean validate() {

        // 判断后面是否还有子集
        TreeNode root = getRoot(TREE_RIGHT);
        List<TreeNode> childList = root.getChildren();
        if (childList == null || childList.isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("请先添加组织。", "OrgGroupSelectPlugin_3", "taxc-tctb-formplugin", new Object[0]));
            return false;
        }
        // Keeps only nodes with both a non-blank text and a non-blank long text, so unnamed nodes
        // do not count toward the one-top-level limit.
        childList = childList.stream().filter(x -> (StringUtils.isNotBlank(x.getText()) && StringUtils.isNotBlank(x.getLongText())))
                .collect(Collectors.toList());
        if (childList.size() > 1) {
            getView().showTipNotification(ResManager.loadKDString("存在多个1级组织，请调整后再保存", "OrgGroupSelectPlugin_4", "taxc-tctb-formplugin", new Object[0]));
            return false;
        }
        String taxType = (String) getView().getParentView().getModel().getValue("taxtype");
        // Two levels by default, meaning a top organisation with direct children. The "qysds",
        // "zzs" and "sljsjj" tax types allow a third level.
        int maxlevle = 2;
        if ("qysds".equals(taxType) || "zzs".equals(taxType) || "sljsjj".equals(taxType)) {
            maxlevle = 3;
        }
        for (TreeNode node : childList) {
            if (node.getChildren() != null && !node.getChildren().isEmpty()) {
                // The top node counts as level 1, which matches the maxlevle meaning above.
                boolean result = exceedLevle(node, maxlevle, 1);
                if (result) {
                    if ("qysds".equals(taxType)) {
                        getView().showErrorNotification(ResManager.loadKDString("企业所得税汇总关系最多只允许建立三级，请调整后再保存", "OrgGroupSelectPlugin_6", "taxc-tctb-formplugin", new Object[0]));
                        return false;
                    } else if ("zzs".equals(taxType)) {
                        getView().showErrorNotification(ResManager.loadKDString("增值税汇总关系最多只允许建立三级，请调整后再保存", "OrgGroupSelectPlugin_7", "taxc-tctb-formplugin", new Object[0]));
                        return false;
                    } else if ("sljsjj".equals(taxType)) {
                        getView().showErrorNotification(ResManager.loadKDString("水利建设基金汇总关系最多只允许建立三级，请调整后再保存", "OrgGroupSelectPlugin_8", "taxc-tctb-formplugin", new Object[0]));
                        return false;
                    } else {
                        getView().showErrorNotification(ResManager.loadKDString("汇总关系最多只允许建立二级，请调整后再保存", "OrgGroupSelectPlugin_10", "taxc-tctb-formplugin", new Object[0]));
                        return false;
                    }
                }
                // For "sljsjj", the record checks also apply to the top organisation itself, not
                // only to its children.
                if ("sljsjj".equals(taxType) && !traverse(node)) {
                    return false;
                }
            } else {
                // A top organisation with no children is rejected, whatever the tax type.
                getView().showErrorNotification(ResManager.loadKDString("存在未设置下级机构的组织，请调整后再保存", "OrgGroupSelectPlugin_5", "taxc-tctb-formplugin", new Object[0]));
                return false;
            }
        }
        // 仅企业所得税校验居民企业核定征收
        if ("qysds".equals(taxType)&&!verifyCit()) {
            return false;
        }
        // Returns the filtered top-level list, which holds exactly one node at this point.
        getView().returnDataToParent(childList);
        return true;
    }

    /**
     * 纳税组织校验hook
     *
     * @param selectIds 选择的ids
     * @return java.util.Map<java.lang.String, java.lang.String> key-不通过组织id value-不通过原因
     */
    @Override
    protected Map<String, String> goClickValidatorResult(List<String> selectIds) {
        String taxType = (String) getView().getParentView().getModel().getValue("taxtype");
        Map<String, String> validatorResult = new HashMap<>(10);
        if ("qysds".equals(taxType)) {
            List orgIds = selectIds.stream().map(v -> Long.parseLong(v)).distinct().collect(Collectors.toList());
            DynamicObject[] objects = TaxcMainBusiness.loadTaxcMainQysdsByOrgIds(orgIds, TaxationsysMappingEnum.CHN.getId());
            validatorResult = Stream.of(objects).filter(obj -> {
                DynamicObjectCollection taxTypes = obj.getDynamicObjectCollection("categoryentryentity");
                if (taxTypes.size() > 0) {
                    DynamicObject taxTypeObj = taxTypes.get(0);
                    return "jmqy".equals(taxTypeObj.getString("residenttype")) && "hdzs".equals(taxTypeObj.getString("levytype"));
                }
                return false;
            })
                    .collect(Collectors.toMap(k -> k.getString("taxorg.org.id"), v -> v.getString("taxorg.org.name").concat(ResManager.loadKDString("为居民企业核定征收，不允许设置汇总方案。", "OrgGroupSelectPlugin_9", "taxc-tctb-formplugin", new Object[0]))));
        }
        return validatorResult;
    }
      /**
       * Looks at the whole tree, not just the top node, and reports every offending organisation
       * together in one error instead of stopping at the first.
       */
      private boolean verifyCit() {
        TreeNode root = getRoot(TREE_RIGHT);
        List<String> orgs = getTreeOrg(root);
        // Drops blank entries from getTreeOrg, which can include nodes without values.
        orgs = orgs.stream().filter(x -> StringUtils.isNotBlank(x))
                .collect(Collectors.toList());
        getTreeOrgMap(root);
        DynamicObject[] objects = TaxcMainBusiness.loadTaxcMainQysdsByOrgNums(orgs, TaxationsysMappingEnum.CHN.getId());
        List<String> jmqyhdzsOrgList = Stream.of(objects).filter(obj -> {
                    DynamicObjectCollection taxTypes = obj.getDynamicObjectCollection("categoryentryentity");
                    if (taxTypes.size() > 0) {
                        DynamicObject taxTypeObj = taxTypes.get(0);
                        return "jmqy".equals(taxTypeObj.getString("residenttype")) && "hdzs".equals(taxTypeObj.getString("levytype"));
                    }
                    return false;
                }).map(v -> v.getString("taxorg.org.name"))
                .collect(Collectors.toList());
        if (jmqyhdzsOrgList.size() > 0) {
            // Joins the names with '、' before the shared message, so two offending organisations
            // appear as "A、B" followed by the text.
            String message = StringUtils.join(jmqyhdzsOrgList.toArray(), '、').concat(ResManager.loadKDString("为居民企业核定征收，不允许设置汇总方案。", "OrgGroupSelectPlugin_9", "taxc-tctb-formplugin", new Object[0]));
            getView().showErrorNotification(message);
            return false;
        }
        return true;
    }

}
