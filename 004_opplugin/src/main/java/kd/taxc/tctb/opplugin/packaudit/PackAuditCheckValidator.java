/*
 * Blocks an operation on records whose organization already has a pack audit task, so that the
 * operation cannot run while such a task exists. The check is skipped when the operation carries a
 * sourceType variable equal to "tam", or when pack audit is not enabled. The organization field is
 * looked up from the entity key and the error text from the operation key, both through
 * PackAuditCheckEnum. All organizations are queried in one batch before each record is checked.
 */
package kd.taxc.tctb.opplugin.packaudit;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.common.util.StringUtil;
import kd.taxc.enums.PackAuditCheckEnum;
import kd.taxc.tctb.business.packaudit.PackAuditTaskBusiness;

public class PackAuditCheckValidator extends AbstractValidator{

	@Override
	public void validate() {
		// Operations started with sourceType "tam" skip the whole check.
		if(getOption().containsVariable("sourceType")) {
			String sourceType = getOption().getVariableValue("sourceType");
			if(!StringUtil.isEmpty(sourceType) && "tam".equals(sourceType))
				return;
		}
		boolean isPackAudit = PackAuditTaskBusiness.isPackAudit();
		if(!isPackAudit){
			return;
		}
		// Every record's organization id is read through the entity-specific field, so one batch
		// query covers them all.
		List<Long> orgIds = Stream.of(this.dataEntities).map(v->v.getDataEntity().getLong(this.getOrgField())).collect(Collectors.toList());
		DynamicObject[] tasks = PackAuditTaskBusiness.queryPackAuditTaskByOrgIds(orgIds);
		List<Long> existTaskOrgIds = Stream.of(tasks).map(v->v.getLong("org.id")).collect(Collectors.toList());
		for(ExtendedDataEntity dataEntity:dataEntities){
			// A record fails if any returned task shares its organization; for example, records
			// for orgs 1 and 2 with a task only on org 2 flag just the second.
			if(existTaskOrgIds.contains(dataEntity.getDataEntity().getLong(this.getOrgField()))){
				addErrorMessage(dataEntity,this.getErrorMessage());
			}
		}
	}

	/**
	 * 获取实体对应的组织字段
	 * @return
	 */
	protected String getOrgField(){
		return PackAuditCheckEnum.EntityOrgEnum.getEnum(this.getEntityKey()).getOrg();
	}
	/**
	 * 获取操作对应提示信息
	 * @return
	 */
	protected String getErrorMessage(){
		return PackAuditCheckEnum.OperateMessageEnum.getEnum(getOperateKey()).getOpMessage();
	}
}
