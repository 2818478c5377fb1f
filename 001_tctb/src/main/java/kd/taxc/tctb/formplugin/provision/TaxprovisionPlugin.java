/*
 * Backs the tax provision bill form: it fills default organisations on a new bill, hides a control
 * when the taxes entry is empty, and reacts to finished operations. beforeBindData runs only for a
 * bill not yet stored in itp_proviston_taxes. It sets taxorg and accountorg from the login
 * organisation, adjusted by the user's permitted organisations and by the organisations flagged as
 * accounting ones. After a successful "seepapers" operation, it finds the linked declaration
 * record and opens its page in a new main tab. After a successful audit or unaudit, it hands the
 * bill's id and the operation key to TaxprovisionTaxesBusiness.sendMessage.
 */
package kd.taxc.tctb.formplugin.provision;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.enums.ProvisionHyperlinkParamsEnum;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;
import kd.taxc.tctb.business.provision.TaxProvisionBusiness;
import kd.taxc.tctb.business.provision.TaxprovisionTaxesBusiness;

import org.apache.commons.collections4.CollectionUtils;

public class TaxprovisionPlugin extends AbstractBillPlugIn {

    private static final String DELETE_CONFIRM = "deleteConfirm";
    private static final String AUDIT = "audit";
    private static final String UNAUDIT = "unaudit";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Object pkValue = this.getModel().getDataEntity().getPkValue();
        // Looks up the current primary key in storage; a null result means the bill is new, so
        // only new bills get default organisations and saved ones keep theirs.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("itp_proviston_taxes", "id", new QFilter[]{new QFilter("id", "=", pkValue)});
        if (dynamicObject == null){
            long orgId = RequestContext.get().getOrgId();//获取当前登陆人组织
            // The accounting organisation is chosen apart from the tax organisation, though both
            // start from the login organisation.
            long accorgId = orgId;//获取当前登陆人组织
            //加权限控制
            HasPermOrgResult allPermOrgs = PermissionUtils.getAllPermOrgs(this.getView(), "47150e89000000ac");
            boolean hasAllOrgPerm = allPermOrgs.hasAllOrgPerm();
            // Accounting organisations are those with fisaccounting = "1"; this list is the pool
            // for accountorg.
            DynamicObject[] orgs = BusinessDataServiceHelper.load("bos_org", "id", new QFilter[]{new QFilter("fisaccounting", "=", "1")});
            List<Long> orgIds = Arrays.stream(orgs).map(o -> o.getLong("id"))
                    .collect(Collectors.toList());
            if(!hasAllOrgPerm) {
                List<Long> hasPermOrgs =  allPermOrgs.getHasPermOrgs();
                // An unpermitted login organisation is replaced by the first permitted one; with
                // an empty permission list the login organisation stays.
                if(!hasPermOrgs.contains(orgId)&&hasPermOrgs.size()>0){
                    orgId = hasPermOrgs.get(0);
                }
                if (orgIds!=null&&orgIds.size()>0) {
                    // Narrows the accounting pool to permitted organisations in place. Example:
                    // accounting [1,2,3], permitted [2,5], login 5 gives taxorg 5 and accountorg
                    // 2.
                    orgIds.retainAll(hasPermOrgs);
                    if(!orgIds.contains(accorgId)&&orgIds.size()>0){
                        accorgId = orgIds.get(0);
                    }
                }
            }else{
                // With permission on all organisations only the accounting check applies, and
                // taxorg stays the login organisation.
                if(!orgIds.contains(accorgId)&&orgIds.size()>0){
                    accorgId = orgIds.get(0);
                }
            }
            this.getModel().setValue("taxorg", orgId);
            this.getModel().setValue("accountorg", accorgId);
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        DynamicObjectCollection taxesentryentity = this.getModel().getDataEntity().getDynamicObjectCollection("taxesentryentity");
        // CollectionUtils.isEmpty is true for both a null and an empty collection.
        if(CollectionUtils.isEmpty(taxesentryentity)){
            this.getView().setVisible(false,new String[]{"jtmx"});
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if ("seepapers".equalsIgnoreCase(args.getOperateKey()) && args.getOperationResult().isSuccess()){
            // The primary key is cast to Long and unboxed, so it must be a non-null Long here.
            openDraftPageOrDeclarePage((Long) this.getModel().getDataEntity().getPkValue(), true);

        }
        if(args.getOperationResult() != null
                && args.getOperationResult().isSuccess()
                && (AUDIT.equalsIgnoreCase( args.getOperateKey() ) || UNAUDIT.equalsIgnoreCase( args.getOperateKey() ))){
            // Message sending is limited to successful audit and unaudit operations, with this
            // bill as the only id.
            TaxprovisionTaxesBusiness.sendMessage(new Object[]{this.getModel().getDataEntity().getPkValue()}, args.getOperateKey());
        }
    }


    private void openDraftPageOrDeclarePage(long pkId, boolean openDraftPage) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(pkId,"itp_proviston_taxes");
        // The declaration record is matched by its billno against the provision bill's
        // entitynumber.
        QFilter qFilter = new QFilter("billno", "=", dynamicObject.getString("entitynumber"));
        String table = "tpo_declare_main_tsd";
        String number = dynamicObject.getString("entitytype.number");
        MultiTableEnum[] multiTableEnums = MultiTableEnum.values();
        for(MultiTableEnum tableEnum : multiTableEnums){
            // The default table tpo_declare_main_tsd is kept unless the entity type number equals
            // some MultiTableEnum declare main table; then that number is the table.
            if(tableEnum.getDeclareMainTable().equalsIgnoreCase(number)){
                table = number;
                break;
            }
        }
        // Loads all fields of the chosen table, because the form parameter built below reads from
        // this record.
        DynamicObject declareMain = BusinessDataServiceHelper.loadSingle(table,MetadataUtil.getAllFieldString(table), new QFilter[]{qFilter});
        if(declareMain == null){
            getView().showErrorNotification(ResManager.loadKDString("您要读取的计提底稿任务数据在系统中不存在，可能已经被删除。",
                    "TaxprovisionPlugin_0", "taxc-tctb-formplugin", new Object[0]));
            return;
        }
        FormShowParameter param;
        //通过模板类型判断调转的单据类型
        String templatetype = declareMain.getString("templatetype.number");
        // When the template type reference yields no number, a direct query for the templatetype
        // column by the record id is used instead.
        if (EmptyCheckUtils.isEmpty(templatetype)) {
            DynamicObject queryObject = TaxProvisionBusiness.queryOneEntityData(table, "templatetype", declareMain.getLong("id"));
            templatetype = queryObject.getString("templatetype");
        }
        // The template type decides which enum entry builds the parameters, and so which form
        // opens.
        ProvisionHyperlinkParamsEnum hyperlinkParamsEnum = ProvisionHyperlinkParamsEnum.getEnumByTemplateType(templatetype);
        param = hyperlinkParamsEnum.createFormShowParameter(declareMain);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().showForm(param);
    }

    
}
