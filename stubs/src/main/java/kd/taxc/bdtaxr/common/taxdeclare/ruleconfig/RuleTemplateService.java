// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): the advanced settings of a rule row are edited in
// their own page (bdtaxr_advancedconf), opened on the row's settings; it returns them to the plug-in's callback
// "setadvancedconf".
package kd.taxc.bdtaxr.common.taxdeclare.ruleconfig;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.taxc.bdtaxr.common.taxdeclare.dto.AdvanceConfDto;

public class RuleTemplateService {

    public static void operationConfigClick(AdvanceConfDto dto, BeforeDoOperationEventArgs args, EntryGrid entryGrid, DynamicObject amountField,
            long tableId, IFormView view, int focusRow, String entryKey, AbstractFormPlugin plugin) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bdtaxr_advancedconf");
        parameter.setCustomParam("advancedconfjson", dto.getAdvancedConfJson());
        parameter.setCustomParam("datatype", dto.getDataType());
        parameter.setCustomParam("vatrate", dto.getVatRate());
        parameter.setCustomParam("jsbl", dto.getJsbl());
        parameter.setCustomParam("yzvatrate", dto.getYzVatRate());
        parameter.setCustomParam("exratejson", dto.getConvertExrateJson());
        parameter.setCustomParam("fieldname", amountField.getString("fieldname"));
        parameter.setCustomParam("tableid", tableId);
        parameter.setCustomParam("entry", entryKey);
        parameter.setCustomParam("row", focusRow);
        parameter.setCloseCallBack(new CloseCallBack(plugin, "setadvancedconf"));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(parameter);
    }
}
