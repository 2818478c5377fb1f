/*
 * Backs a grid of rule data-source rows and, for the "setadvancedconf" operation, gathers the
 * focused row's table, amount field, data type and rate values into an AdvanceConfDto for
 * RuleTemplateService. The "setting" operation is handed to the base access-config plugin instead.
 * Both operations read the same focused row of the "entryentity" grid. The grid also gets this
 * plugin as its cell-click listener, though the click handlers here do nothing.
 */
package kd.taxc.tctb.formplugin.provision;

import java.math.BigDecimal;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.taxc.bdtaxr.common.constant.EntityV3Constant;
import kd.taxc.bdtaxr.common.taxdeclare.dto.AdvanceConfDto;
import kd.taxc.bdtaxr.common.taxdeclare.ruleconfig.RuleTemplateService;
import kd.taxc.bdtaxr.formplugin.accessconfig.AbstractAccessConfigPlugin;

public class ProvisionRuleDataSourceConfigPlugin extends AbstractAccessConfigPlugin implements BeforeF7SelectListener, CellClickListener {

    /**
     * Key of the entry grid; it is also passed on to RuleTemplateService so the advanced-config
     * result can be written back to that grid.
     */
    public static final String ENTRYENTITY = "entryentity";

    public static final String DATASOURCE = "datasource";
    @Override
    public void initialize() {
        super.initialize();
        EntryGrid entry = getView().getControl(ENTRYENTITY);
        // Registers for cell clicks only when the grid control is found on the view.
        if (null != entry) {
            entry.addCellClickListener(this);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Only operations whose source is a Donothing are handled, and the base class handles just
        // the "setting" key.
        if (args.getSource() instanceof Donothing) {
            String key = ((Donothing) args.getSource()).getOperateKey();
            EntryGrid entryentity = getControl(ENTRYENTITY);
            int focusRow = entryentity.getEntryState().getFocusRow();
            if ("setting".equals(key)){
                super.beforeDoOperation(args);
            } else if ("setadvancedconf".equals(key)) {
                DynamicObject tableValue = (DynamicObject) this.getModel().getValue("table", focusRow);
                DynamicObject amountfield = (DynamicObject)this.getModel().getValue("amountfield", focusRow);
                // With no amount field chosen on the focused row, no advanced-config dialog is
                // opened and the operation goes on unchanged.
                if(amountfield == null) {
                    return;
                }
                // The id is read into a local before amountfield may be reassigned, so the lambda
                // below can use it as an effectively final value.
                long entryId = amountfield.getLong("id");
                // V3 tables expose a single "column" field instead of the selected amount field
                if (EntityV3Constant.ENTITY_V3.containsKey(tableValue.getString("entityname"))) {
                    Optional<DynamicObject> first = tableValue.getDynamicObjectCollection("entryentity")
                            .stream().filter(o -> "column".equals(o.getString("fieldname")))
                            .findFirst();
                    if (first.isPresent()) {
                        amountfield = first.get();
                    }
                } else {
                    // Swaps the selected value for the matching field row of the table itself,
                    // found by id; if none matches, the selected value is kept.
                    Optional<DynamicObject> first = tableValue.getDynamicObjectCollection("entryentity")
                            .stream().filter(o -> entryId == o.getLong("id")).findFirst();
                    if (first.isPresent()) {
                        amountfield = first.get();
                    }
                }

                String advancedconfjson = (String) this.getModel().getValue("advancedconfjson", focusRow);
                String datatype = (String) this.getModel().getValue("datatype", focusRow);
                // Defaults for data types not listed below: a rate of 0 and a proportion of 1. For
                // example, "gjqs" reads only jsbl, so vatrate and yzvatrate stay 0.
                BigDecimal vatrate = BigDecimal.ZERO;
                BigDecimal jsbl = BigDecimal.ONE;
                BigDecimal yzvatrate = BigDecimal.ZERO;
                if ("jsflqs".equals(datatype) || "cysldsqs".equals(datatype) || "sehshsj".equals(datatype)) {
                    vatrate = (BigDecimal) this.getModel().getValue("vatrate", focusRow);
                } else if ("gjqs".equals(datatype)) {
                    jsbl = (BigDecimal) this.getModel().getValue("jsbl", focusRow);
                } else if ("yjjsflqs".equals(datatype)) {
                    vatrate = (BigDecimal) this.getModel().getValue("vatrate", focusRow);
                    yzvatrate = (BigDecimal) this.getModel().getValue("yzvatrate", focusRow);
                } else if ("hsjhsse".equals(datatype) || "bhsjhsse".equals(datatype)) {
                    vatrate = (BigDecimal) this.getModel().getValue("vatrate", focusRow);
                }

                AdvanceConfDto advanceConfDto = new AdvanceConfDto(advancedconfjson, datatype, vatrate, jsbl, yzvatrate);
                // only forms that carry an exchange rate field pass it on
                if (this.getModel().getDataEntityType().getAllFields().containsKey("exratejson")) {
                    String exratejson = (String) this.getModel().getValue("exratejson", focusRow);
                    advanceConfDto.setConvertExrateJson(exratejson);
                }

                // Hands the dialog to the shared service together with the table id, view, focused
                // row, grid key and this plugin.
                RuleTemplateService.operationConfigClick(advanceConfDto, args, entryentity, amountfield, tableValue.getLong("id"), this.getView(), focusRow, ENTRYENTITY, this);
            }
        }
    }

    /**
     * Empty override, so the base class version is not called.
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {

    }

    @Override
    public void cellClick(CellClickEvent cellClickEvent) {

    }
    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {

    }
}
