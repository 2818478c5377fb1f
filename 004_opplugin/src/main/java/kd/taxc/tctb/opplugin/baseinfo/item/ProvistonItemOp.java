/*
 * Checks provision items before an operation runs, using two validators registered on the same
 * event. The first checks that each item's tax system is among the currently valid tax systems.
 * Only if it is, the first validator then checks that the item's tax type is valid under that
 * system. The second validator acts only during an import whose importtype is override or
 * overridenew. It rejects rows whose number matches a stored itp_proviston_item flagged as system
 * preset. Both report errors per data entity through addErrorMessage.
 */
package kd.taxc.tctb.opplugin.baseinfo.item;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.util.TaxValidGetUtils;

public class ProvistonItemOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity extendedDataEntity : this.dataEntities) {
                    DynamicObject currobj = extendedDataEntity.getDataEntity();
                    DynamicObject taxsystem = currobj.getDynamicObject("taxsystem");
                    DynamicObject taxtype = currobj.getDynamicObject("taxtype");
                    // The valid tax system list is fetched inside the loop, so it is queried once
                    // per entity rather than once per batch.
                    List<Long> validTaxationsys = TaxValidGetUtils.getValidTaxationsys();
                    if (!validTaxationsys.contains(taxsystem.getLong("id"))) {
                        addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("不存在可用的税收制度:%s", "ProvistonItemOp_3", "taxc-tctb-opplugin", new Object[0]), taxsystem.get("name")));
                    } else {
                        // The tax type check sits in the else branch because the valid tax types
                        // are looked up by the tax system id, which is only meaningful once that
                        // system has passed.
                        List<Long> validTaxType = TaxValidGetUtils.getValidTaxType(taxsystem.getLong("id"));
                        if (!validTaxType.contains(taxtype.getLong("id"))) {
                            addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("税收制度%1$s下不存在可用的税种%2$s", "ProvistonItemOp_1", "taxc-tctb-opplugin", new Object[0]), taxsystem.get("name"), taxtype.getString("name")));
                        }
                    }
                }
            }
        });

        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                Map<String, String> variables = this.getOption().getVariables();
                // Only the override and overridenew import modes run this check; ordinary saves
                // and other import types skip it entirely.
                if (variables.containsKey("importtype") && ("override".equals(variables.get("importtype")) || "overridenew".equals(variables.get("importtype")))) {
                    for (ExtendedDataEntity extendedDataEntity : this.dataEntities) {
                        DynamicObject currobj = extendedDataEntity.getDataEntity();
                        String number = currobj.getString("number");
                        // Looks up the stored item by number, loading only the systemset field. A
                        // null result means no stored item has that number, so the row passes.
                        DynamicObject dbItem = BusinessDataServiceHelper.loadSingle("itp_proviston_item", "systemset", new QFilter[]{new QFilter("number", "=", number)});
                        if (dbItem != null) {
                            // The systemset value is compared case-insensitively to "1"; any other
                            // value, including blank, lets the overwrite proceed.
                            if ("1".equalsIgnoreCase(dbItem.getString("systemset")))
                                addErrorMessage(extendedDataEntity, ResManager.loadKDString("系统预设的数据不允许修改", "ProvistonItemOp_2", "taxc-tctb-opplugin", new Object[0]));
                        }
                    }
                }
            }
        });
    }
}
