/*
 * Adds a save-time validator that rejects any mapping-object record whose selected entity lacks a
 * usable number field or name field. For each record it reads the chosen map object's id and loads
 * that entity's metadata. It adds one error message to the record when either property is missing
 * or has a blank alias. Records that pass get no message.
 */
package kd.taxc.tctb.opplugin.org.mapping;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.common.util.StringUtil;

import org.apache.commons.lang3.ObjectUtils;

/**
* @Description 映射对象保存插件
 */
public class OrgMapEntitySaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                // 定义错误标识
                boolean isError = false;
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject currentObj = dataEntity.getDataEntity();
                    // 获取映射对象Id
                    String mapObjectId = currentObj.getString("mapobject.id");
                    // The map object's id string is passed straight to the metadata cache as the
                    // entity to load.
                    MainEntityType entityType = EntityMetadataCache.getDataEntityType(mapObjectId);
                    // 基础资料设置要求：基础资料必须有“编码”、“名称”字段，且需要在基础资料中设置“编码”、“名称”的别名
                    IDataEntityProperty numberProperty = entityType.findProperty("number");
                    IDataEntityProperty nameProperty = entityType.findProperty("name");
                    // A missing property is an error. The else branches run only when both
                    // properties exist, and each then fails only on a blank alias, with the number
                    // alias checked first.
                    if (null == numberProperty || null == nameProperty) {
                        isError = true;
                    } else if (ObjectUtils.isNotEmpty(numberProperty)
                            && StringUtil.isBlank(numberProperty.getAlias())) {
                        isError = true;
                    } else if (ObjectUtils.isNotEmpty(nameProperty)
                            && StringUtil.isBlank(nameProperty.getAlias())) {
                        isError = true;
                    }
                    if (isError) {
                        addErrorMessage(dataEntity,
                                ResManager.loadKDString("基础资料设置不规范，请重新选择映射对象。", "OrgMapEntitySaveOp_0",
                                        "taxc-tctb-opplugin"));
                        // The flag is reset after reporting so the next record starts clean.
                        // Without this, one bad record would also mark every later record in the
                        // batch as an error.
                        isError = false;
                    }
                }
            }

        });
    }



}
