/*
 * Registers the uniqueness check so that it runs on the save operation, before data for the
 * tax-period setting is saved.
 */
package kd.taxc.tctb.opplugin.taxyear;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * 应纳所属期设置-保存操作插件
 */
public class TaxYearSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {

        TaxYearUniqueValidator validator = new TaxYearUniqueValidator();

        e.getValidators().add(validator);
    }
}
