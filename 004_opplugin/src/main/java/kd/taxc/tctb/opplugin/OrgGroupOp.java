/*
 * Blocks deleting an organization group scheme once its member organizations are referenced
 * elsewhere. On a delete of anything other than a tctb_xorg_group bill, each entity's id, status
 * and taxtype are reloaded from storage. When status is not "1", it gathers the org ids of orgrow
 * rows with a qualifying declaration value. It then searches tcvat_nsrxx for records of those orgs
 * whose type starts with the tax type. Any match adds a fatal error for that entity and leaves the
 * other entities unaffected.
 */
package kd.taxc.tctb.opplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

public class OrgGroupOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // 增加删除校验器
        e.addValidator(new AbstractValidator() {
            public void validate() {
                String operateKey = getOperateKey();
                // Other operation keys and change bills (see isChangeBill) pass without any check.
                if ("delete".equalsIgnoreCase(operateKey) && !isChangeBill()) {
                    for (ExtendedDataEntity dataEntity : dataEntities) {
                    	   DynamicObject groupObject = dataEntity.getDataEntity();
                    	   Object pkObject = groupObject.get("id");
                    	   QFilter idFilter = new QFilter("id", "=", pkObject);
                    	   String fields = "id,status,taxtype";
                    	   // groupObject is replaced by the stored row, so status and taxtype come
                    	   // from the database rather than from the in-memory entity.
                    	   groupObject = QueryServiceHelper.queryOne(getEntityKey(), fields, new QFilter[]{idFilter});
                    	   String status = groupObject.getString("status");//单据状态
                    	   
                    	   /**
                    	    * 状态不为1时才校验方案是否被引用
                    	    */
                    	   if(!"1".equals(status)){
                    		   
                    		   String selectFields = "orgrow.orgid as orgid";
                    		   String taxtype = groupObject.getString("taxtype");//税种
                    		   QFilter declarationFilter = new QFilter("orgrow.declaration", "=", "2");
                    		   
                    		   /**
                    		    * 所得税时追加填报情况的过滤条件
                    		    */   
                    		   if("qysds".equals(taxtype)){
                    			   QFilter qysdsDeclarationFilter = new QFilter("orgrow.declaration", "=", "3");
                    			   qysdsDeclarationFilter = qysdsDeclarationFilter.or(new QFilter("orgrow.declaration", "=", "1"));
                    			   // For qysds the filter becomes declaration "2" or "3" or "1";
                    			   // every other tax type matches only "2".
                    			   declarationFilter = declarationFilter.or(qysdsDeclarationFilter);
                    		   } 
                    		   DynamicObjectCollection resultCollection = QueryServiceHelper.query(getEntityKey(), selectFields, new QFilter[]{idFilter,declarationFilter});
                    		   List<Object> orgIds = new ArrayList<>(1);
                    		   for(DynamicObject row:resultCollection){
                    			   orgIds.add(row.get("orgid"));
                    		   }
                    		   //根据组织，查询方案引用
                    		   QFilter orgFilter = new QFilter("org", "in", orgIds.stream().map(s -> Long.parseLong(String.valueOf(s))).collect(Collectors.toList()));
                    		   // This is a prefix match, so taxtype "qysds" matches any
                    		   // tcvat_nsrxx type that begins with "qysds".
                    		   QFilter typeFilter = new QFilter("type", "like", taxtype+'%');
                    		   DynamicObjectCollection references = QueryServiceHelper.query("tcvat_nsrxx", "id", new QFilter[]{orgFilter,typeFilter});
                    		   if (CollectionUtils.isNotEmpty(references)) {
                    			   this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("已使用方案不能删除", "OrgGroupOp_0", "taxc-tctb-opplugin",new Object[0]));
                    		   } 
                    	   }
                    }
                }
            }
        });
    }

	/**
	 * Returns true only when the bill entity type is named tctb_xorg_group, ignoring case; a null
	 * entity type counts as not a change bill.
	 */
	private boolean isChangeBill() {
	    if (billEntityType == null) {
	        return false;
	    } else {
	        return "tctb_xorg_group".equalsIgnoreCase(billEntityType.getName());
	    }
	}
}
