/*
 * Runs a formula editor dialog where the user builds an expression and a matching readable
 * description for a provision rule data source. Operator buttons, a function-picker dialog and an
 * "add_formula" grid cell each append a token. Every such edit writes both fields, so the
 * description mirrors the expression token by token. When the dialog opens, it either restores its
 * state from a "compositejson" custom parameter or presets the table passed in as a parameter. On
 * OK, the whole data entity is serialized to JSON and returned to the parent together with the
 * caller's row index and a description cut to 255 characters.
 */
package kd.taxc.tctb.formplugin.provision;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.botp.FormulaEditHelper;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.function.FunctionTypes;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.func.FuncSettingHelper;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.taxc.bdtaxr.common.constant.EntityV3Constant;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.utils.FilterBuilderUtils;

public class ProvistonRuleDataSourceEditPlugin extends AbstractFormPlugin implements CellClickListener {
    private static final String OK = "btnok";
    private static final String CANCEL = "btncancel";
    private static final String TAX_TYPE = "taxtype";
    private static final String CLEAR = "clr";
    private static final String BACKSPACE = "backspace";
    /**
     * Keys from ADD to RIGHT are operator buttons; clickCompareButton maps each of them to the
     * symbol it inserts.
     */
    private static final String ADD = "btnadd";
    private static final String SUBTRACTION = "btnsubtraction";
    private static final String MULTIPLICATION = "btnmultiplication";
    private static final String DIVISON = "btndivison";
    private static final String EQUAL = "btnequal";
    private static final String NOT_EQUAL = "btnnotequal";
    private static final String LESS_THAN = "btnlessthen";
    private static final String MORE_THAN = "btnmorethen";
    private static final String LESS_EQUAL = "btnlessequal";
    private static final String MORE_EQUAL = "btnmoreequal";
    private static final String AND = "btnand";
    private static final String OR = "btnor";
    private static final String LEFT = "btnleft";
    private static final String RIGHT = "btnright";
    /**
     * Per-row field that tells which base data the amount field points at: "tpo_col_member" for
     * tables listed in EntityV3Constant.ENTITY_V3, and "tctb_datasource_entry" for all others.
     */
    protected static final String KEY_BASEDATATYPE = "basedatatype";

    public static final String ENTRYENTITY = "entryentity";

    public static final String DESCRIPTION = "description";

    public static final String EXPRESSION = "expression";

    public static final String TABLE = "table";

    public static final String BTNFUNCTION = "btnfunction";

    /**
     * Custom-parameter key whose value is returned unchanged to the parent on OK.
     */
    public static final String ROW = "row";



    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(OK, CANCEL);
        this.addClickListeners(BTNFUNCTION, CLEAR, BACKSPACE);
        // Registers the operator buttons; their clicks reach the final else branch of click.
        this.addClickListeners(ProvistonRuleDataSourceEditPlugin.ADD, ProvistonRuleDataSourceEditPlugin.SUBTRACTION, ProvistonRuleDataSourceEditPlugin.MULTIPLICATION, ProvistonRuleDataSourceEditPlugin.DIVISON,
                ProvistonRuleDataSourceEditPlugin.EQUAL, ProvistonRuleDataSourceEditPlugin.NOT_EQUAL, ProvistonRuleDataSourceEditPlugin.LESS_THAN, ProvistonRuleDataSourceEditPlugin.MORE_THAN,
                ProvistonRuleDataSourceEditPlugin.LESS_EQUAL, ProvistonRuleDataSourceEditPlugin.MORE_EQUAL, ProvistonRuleDataSourceEditPlugin.AND, ProvistonRuleDataSourceEditPlugin.OR,
                ProvistonRuleDataSourceEditPlugin.LEFT,ProvistonRuleDataSourceEditPlugin.RIGHT);
        EntryGrid entry = this.getView().getControl(ENTRYENTITY);
        if (null != entry) {
            entry.addCellClickListener(this);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctlSource = (Control) evt.getSource();
        // Keys are compared ignoring case.
        if (StringUtils.equalsIgnoreCase(ctlSource.getKey(), BTNFUNCTION)) {
            this.showFuncSetting();
        } else if (StringUtils.equalsIgnoreCase(ctlSource.getKey(), CLEAR)) {
            // Clear empties both fields and moves both cursors back to position 0, keeping the
            // expression and the description in step.
            this.getModel().setValue(ProvistonRuleDataSourceEditPlugin.EXPRESSION, "");
            FormulaEditHelper.setCursorIndex(getView(),ProvistonRuleDataSourceEditPlugin.EXPRESSION, 0);
            this.getModel().setValue(ProvistonRuleDataSourceEditPlugin.DESCRIPTION, "");
            FormulaEditHelper.setCursorIndex(getView(),ProvistonRuleDataSourceEditPlugin.DESCRIPTION, 0);
        } else if (StringUtils.equalsIgnoreCase(ctlSource.getKey(), BACKSPACE)) {
            // Backspace is applied to both fields so that the description stays aligned with the
            // expression.
            FormulaEditHelper.backSpaceExpression(getView(), BACKSPACE, ProvistonRuleDataSourceEditPlugin.EXPRESSION);
            FormulaEditHelper.backSpaceExpression(getView(), BACKSPACE, ProvistonRuleDataSourceEditPlugin.DESCRIPTION);
        } else if (OK.equalsIgnoreCase(ctlSource.getKey())) {
            // Clears the model's changed flag before the view is closed below.
            this.getModel().setDataChanged(false);
            // return the whole form data to the parent as json
            Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            // The binder is set up the same way as in afterCreateNewData: non-database properties
            // and default values are included, so the JSON can be read back there.
            DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(dataEntity.getDynamicObjectType());
            binder.setOnlyDbProperty(false);
            binder.setSerializeDefaultValue(true);
            DcJsonSerializer jser = new DcJsonSerializer(binder);
            String jsonString = jser.serializeToString(dataEntity, null);
            Map<String, String> returnMap = new HashMap<String, String>();
            // If the caller passed no row, String.valueOf yields the text "null".
            returnMap.put(ROW, String.valueOf(customParams.get(ROW)));
            returnMap.put("compositejson", jsonString);
            String description = this.getModel().getDataEntity().getString(DESCRIPTION);
            // An empty description is left out of the returned map entirely.
            if (StringUtil.isNotEmpty(description)) {
                // description is cut to at most 255 characters
                if (description.length() > 255) {
                    description = description.substring(0, 255);
                }
                returnMap.put("description", description);
            }
            this.getView().returnDataToParent(returnMap);
            this.getView().close();
        } else if (CANCEL.equalsIgnoreCase(ctlSource.getKey())) {
            this.getView().close();
        } else {
            // Any other click key is treated as an operator button; keys not known to
            // clickCompareButton insert nothing.
            this.clickCompareButton(ctlSource.getKey());
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();

        // The table parameter is used only when there is no saved JSON to restore.
        Object table = customParams.get(TABLE);

        Object entryData = customParams.get("compositejson");

        if (EmptyCheckUtils.isNotEmpty(entryData)) {
            // restore previously saved data from json
            MainEntityType entityType = EntityMetadataCache.getDataEntityType("tctb_jtgz_datasource_form");
            DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(entityType);
            binder.setOnlyDbProperty(false);
            binder.setSerializeDefaultValue(true);
            DcJsonSerializer jser = new DcJsonSerializer(binder);
            DynamicObject savedData = (DynamicObject) jser.deserializeFromString((String) entryData, null);
            this.getModel().setValue(DESCRIPTION, savedData.getString(DESCRIPTION));
            this.getModel().setValue(EXPRESSION, savedData.getString(EXPRESSION));

            DynamicObjectCollection entries = savedData.getDynamicObjectCollection(ENTRYENTITY);
            // Existing entry rows are removed first, so restored rows replace them rather than
            // being added after them.
            this.getModel().deleteEntryData(ENTRYENTITY);
            for (DynamicObject entry : entries) {
                int rowIndex = this.getModel().createNewEntryRow(ENTRYENTITY);
                // The table is set first and read back, because its entity name decides the row's
                // basedatatype; amountfield is copied only after that choice is made.
                this.getModel().setValue(TABLE, entry.get(TABLE), rowIndex);
                DynamicObject tableObj = (DynamicObject) getModel().getValue(TABLE, rowIndex);
                if(EntityV3Constant.ENTITY_V3.containsKey(tableObj.getString("entityname"))) {
                    getModel().setValue(KEY_BASEDATATYPE, "tpo_col_member", rowIndex);
                }else {
                    getModel().setValue(KEY_BASEDATATYPE, "tctb_datasource_entry", rowIndex);
                }
                this.getModel().setValue("amountfield", entry.get("amountfield"), rowIndex);
                this.getModel().setValue("absolute", entry.get("absolute"), rowIndex);
                this.getModel().setValue("datatype", entry.get("datatype"), rowIndex);
                this.getModel().setValue("datadirection", entry.get("datadirection"), rowIndex);
                this.getModel().setValue("filtercondition", entry.get("filtercondition"), rowIndex);
                this.getModel().setValue("conditionjson", entry.get("conditionjson"), rowIndex);
                this.getModel().setValue("advancedconf", entry.get("advancedconf"), rowIndex);
                this.getModel().setValue("advancedconfjson", entry.get("advancedconfjson"), rowIndex);
            }
        } else {
            // With neither saved JSON nor a table parameter, the new data is left as created.
            if (table != null) {
                this.getModel().setValue(TABLE, table);
                DynamicObject tableObj = (DynamicObject) getModel().getValue(TABLE);
                if(EntityV3Constant.ENTITY_V3.containsKey(tableObj.getString("entityname"))) {
                    getModel().setValue(KEY_BASEDATATYPE, "tpo_col_member");
                }else {
                    getModel().setValue(KEY_BASEDATATYPE, "tctb_datasource_entry");
                }
            }
        }

    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();

        Object table = customParams.get(TABLE);

        // Uses the index of the first row carried by the event.
        int row = e.getRowDataEntities()[0].getRowIndex();
        // Without a table parameter, the added row keeps its default values.
        if (table != null) {
            this.getModel().setValue(TABLE, table, row);

            DynamicObject tableObj = (DynamicObject) getModel().getValue(TABLE, row);
            if (EntityV3Constant.ENTITY_V3.containsKey(tableObj.getString("entityname"))) {
                getModel().setValue(KEY_BASEDATATYPE, "tpo_col_member", row);
            } else {
                getModel().setValue(KEY_BASEDATATYPE, "tctb_datasource_entry", row);
            }
        }
    }

    @Override
    public void cellClick(CellClickEvent cellClickEvent) {
        String fieldkey = cellClickEvent.getFieldKey();
        int row = cellClickEvent.getRow();
        // Only a click on the "add_formula" cell appends a token; other cells are ignored.
        if ("add_formula".equals(fieldkey)) {
            DynamicObject table = (DynamicObject) this.getModel().getValue(TABLE, row);
            if (table != null) {
                // The table's entity metadata supplies the name used in the expression and the
                // display name used in the description.
                MainEntityType mainEntityType = EntityMetadataCache
                        .getDataEntityType(table.getString("entityname"));
                // For V3 tables the token always refers to the table's "column" field row,
                // whatever amount field the row holds.
                if (EntityV3Constant.ENTITY_V3.containsKey(table.getString("entityname"))) {
                    Optional<DynamicObject> first = table.getDynamicObjectCollection("entryentity")
                            .stream().filter(o -> "column".equals(o.getString("fieldname")))
                            .findFirst();
                    if (first.isPresent()) {
                        // The entity that owns the field is needed because only that entity's
                        // getProperty resolves it.
                        EntityType entityType = queryEntityType(table.getString("entityname"),
                                first.get().getString("fieldname"));
                        if (entityType != null) {
                            String fieldNumber = entityType
                                    .getProperty(first.get().getString("fieldname")).getName();

                            Object conditionjson = this.getModel().getValue("conditionjson", row);
                            if (EmptyCheckUtils.isNotEmpty(conditionjson)) {
                                this.getView().getModel().setValue(EXPRESSION,
                                        this.getModel().getValue(EXPRESSION) + ""
                                                + mainEntityType.getName() + "." + fieldNumber
                                                + "|" + FilterBuilderUtils.buildFilterDesc(
                                                        String.valueOf(this.getModel().getValue(
                                                                "conditionjson", row)),
                                                        table.getString("entityname")));
                                // Places the expression cursor after the appended token.
                                FormulaEditHelper.setCursorIndex(getView(), EXPRESSION,
                                        this.getModel().getValue(EXPRESSION).toString().length());

                                String fieldName = entityType
                                        .getProperty(first.get().getString("fieldname"))
                                        .getDisplayName().getLocaleValue();
                                this.getView().getModel().setValue(DESCRIPTION,
                                        this.getModel().getValue(DESCRIPTION) + "\u3010"
                                                + mainEntityType.getDisplayName() + "." + fieldName
                                                + "|"
                                                + this.getModel().getValue("filtercondition", row)
                                                + "\u3011");
                                FormulaEditHelper.setCursorIndex(getView(), DESCRIPTION,
                                        this.getModel().getValue(DESCRIPTION).toString().length());
                            } else {
                                this.getView().getModel().setValue(EXPRESSION,
                                        this.getModel().getValue(EXPRESSION) + ""
                                                + mainEntityType.getName() + "." + fieldNumber);
                                FormulaEditHelper.setCursorIndex(getView(), EXPRESSION,
                                        this.getModel().getValue(EXPRESSION).toString().length());
                                String fieldName = entityType
                                        .getProperty(first.get().getString("fieldname"))
                                        .getDisplayName().getLocaleValue();
                                this.getView().getModel().setValue(DESCRIPTION, this.getModel().getValue(DESCRIPTION)
                                        + "\u3010" + mainEntityType.getDisplayName() + "."
                                        + fieldName + "\u3011");
                                FormulaEditHelper.setCursorIndex(getView(), DESCRIPTION,
                                        this.getModel().getValue(DESCRIPTION).toString().length());
                            }

                        }
                    }
                } else {
                    // For other tables a chosen amount field is required; without one, nothing is
                    // appended.
                    DynamicObject amountField = (DynamicObject) this.getModel().getValue("amountfield", row);
                    if(amountField != null) {
                        long entryId = amountField.getLong("id");
                        // Finds the table's own field row whose id matches the chosen amount
                        // field, to get its field name.
                        Optional<DynamicObject> first = table.getDynamicObjectCollection("entryentity").stream().filter(o -> entryId == o.getLong("id")).findFirst();
                        if(first.isPresent()) {
                            EntityType entityType = queryEntityType(table.getString("entityname"),
                                    first.get().getString("fieldname"));
                            if(entityType != null) {
                                String fieldNumber = entityType
                                        .getProperty(first.get().getString("fieldname")).getName();
                                // The "|" filter part is always appended here; a null
                                // conditionjson is passed to buildFilterDesc as an empty string.
                                this.getView().getModel().setValue(EXPRESSION, this.getModel().getValue(EXPRESSION)
                                        + "" + mainEntityType.getName() + "." + fieldNumber
                                        + "|" + FilterBuilderUtils.buildFilterDesc(
                                                Objects.toString(this.getModel().getValue("conditionjson", row), ""),
                                        table.getString("entityname")));
                                FormulaEditHelper.setCursorIndex(getView(), EXPRESSION,
                                        this.getModel().getValue(EXPRESSION).toString().length());

                                String fieldName = entityType
                                        .getProperty(first.get().getString("fieldname"))
                                        .getDisplayName().getLocaleValue();
                                // A null filtercondition becomes an empty string, so the
                                // description token ends in "|" followed by the closing bracket.
                                this.getView().getModel().setValue(DESCRIPTION, this.getModel().getValue(DESCRIPTION)
                                        + "\u3010" + mainEntityType.getDisplayName() + "." + fieldName + "|"
                                        + Objects.toString(this.getModel().getValue("filtercondition", row), "") + "\u3011");
                                FormulaEditHelper.setCursorIndex(getView(), DESCRIPTION, this.getModel().getValue(DESCRIPTION).toString().length());

                            }
                        }
                    }

                }
            }
        }

    }

    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Only the function dialog's callback is handled; a blank return leaves both fields
        // unchanged.
        if (StringUtils.equals(closedCallBackEvent.getActionId(), BTNFUNCTION)) {
            if (StringUtils.isBlank(closedCallBackEvent.getReturnData())) {
                return;
            }
            this.receiveFuncSetting((String) closedCallBackEvent.getReturnData());
        }
    }

    /**
     * Opens the function setting dialog.
     */
    private void showFuncSetting() {
        // Function types XML is taken from the custom parameter first, then from the page cache,
        // and is only built and cached when both are blank, so it is serialized at most once per
        // page.
        String funcsXML = (String) this.getView().getFormShowParameter().getCustomParam("functiontypes");
        if (StringUtils.isBlank(funcsXML)) {
            funcsXML = this.getPageCache().get("functiontypes");
            if (StringUtils.isBlank(funcsXML)) {
                FunctionTypes functionTypes = FunctionTypes.get();
                funcsXML = FunctionTypes.serializeToXML(functionTypes);
                this.getPageCache().put("functiontypes", funcsXML);
            }
        }

        String jsonNode = (String) this.getView().getFormShowParameter().getCustomParam("treenodes");
        String entityNumber = (String) this.getView().getFormShowParameter().getCustomParam("entitynumber");
        // The action id BTNFUNCTION routes the dialog's result back through closedCallBack.
        CloseCallBack closeCallBack = new CloseCallBack(this, BTNFUNCTION);
        FuncSettingHelper.show(funcsXML,entityNumber, jsonNode, (Map) null, this.getView(), closeCallBack);
    }

    /**
     * Inserts the operator of the clicked button into expression and description.
     *
     * @param compareKey key of the clicked button
     */
    private void clickCompareButton(String compareKey) {
        // Maps the button key to an index and then the index to a symbol. Example: "btnnotequal"
        // gives 5, which gives "<>". An unknown key leaves the index at -1 and the symbol empty.
        String compareValue = "";
        int compareIndex = -1;
        switch (compareKey) {
            case ProvistonRuleDataSourceEditPlugin.ADD:
                compareIndex = 0;
                break;
            case ProvistonRuleDataSourceEditPlugin.SUBTRACTION:
                compareIndex = 1;
                break;
            case ProvistonRuleDataSourceEditPlugin.MULTIPLICATION:
                compareIndex = 2;
                break;
            case ProvistonRuleDataSourceEditPlugin.DIVISON:
                compareIndex = 3;
                break;
            case ProvistonRuleDataSourceEditPlugin.EQUAL:
                compareIndex = 4;
                break;
            case ProvistonRuleDataSourceEditPlugin.NOT_EQUAL:
                compareIndex = 5;
                break;
            case ProvistonRuleDataSourceEditPlugin.LESS_THAN:
                compareIndex = 6;
                break;
            case ProvistonRuleDataSourceEditPlugin.MORE_THAN:
                compareIndex = 7;
                break;
            case ProvistonRuleDataSourceEditPlugin.LESS_EQUAL:
                compareIndex = 8;
                break;
            case ProvistonRuleDataSourceEditPlugin.MORE_EQUAL:
                compareIndex = 9;
                break;
            case ProvistonRuleDataSourceEditPlugin.AND:
                compareIndex = 10;
                break;
            case ProvistonRuleDataSourceEditPlugin.OR:
                compareIndex = 11;
                break;
            case ProvistonRuleDataSourceEditPlugin.LEFT:
                compareIndex = 12;
                break;
            case ProvistonRuleDataSourceEditPlugin.RIGHT:
                compareIndex = 13;
                break;
            default:
                break;
        }
        switch (compareIndex) {
            case 0:
                compareValue = "+";
                break;
            case 1:
                compareValue = "-";
                break;
            case 2:
                compareValue = "*";
                break;
            case 3:
                compareValue = "/";
                break;
            case 4:
                compareValue = "=";
                break;
            case 5:
                compareValue = "<>";
                break;
            case 6:
                compareValue = "<";
                break;
            case 7:
                compareValue = ">";
                break;
            case 8:
                compareValue = "<=";
                break;
            case 9:
                compareValue = ">=";
                break;
            case 10:
                compareValue = "and";
                break;
            case 11:
                compareValue = "or";
                break;
            case 12:
                compareValue = "(";
                break;
            case 13:
                compareValue = ")";
                break;
            default:
                break;
        }
        // The same symbol goes into both the expression and the description, each at its own
        // cursor.
        if (!StringUtils.isBlank(compareValue)) {
            FormulaEditHelper.insertExpression(getView(), compareKey, ProvistonRuleDataSourceEditPlugin.EXPRESSION, compareValue);
        }
        if (!StringUtils.isBlank(compareValue)) {
            FormulaEditHelper.insertExpression(getView(), compareKey, ProvistonRuleDataSourceEditPlugin.DESCRIPTION, compareValue);
        }
    }

    /**
     * Inserts the returned function into expression and description.
     *
     * @param funcSetting function text returned by the dialog
     */
    private void receiveFuncSetting(String funcSetting) {
        // The function text is inserted unchanged into both fields, so the description shows the
        // same text as the expression.
        FormulaEditHelper.insertExpression(getView(), BTNFUNCTION, ProvistonRuleDataSourceEditPlugin.EXPRESSION,
                funcSetting);
        FormulaEditHelper.insertExpression(getView(), BTNFUNCTION, ProvistonRuleDataSourceEditPlugin.DESCRIPTION,
                funcSetting);
    }

    /**
     * Returns the first entity, header or entry, from the main entity's getAllEntities map whose
     * getProperty finds fieldNumber. It returns null when the map is null or no entity has the
     * field. If several entities have a field of that name, the map's iteration order decides
     * which one is returned.
     */
    private static EntityType queryEntityType(String entityNumber, String fieldNumber) {
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        Map<String, EntityType> entityMap = mainEntityType.getAllEntities();

        // first entity (header or entry) that owns the field
        if (entityMap != null) {
            EntityType mainEntity = entityMap.get(entityNumber);
            Optional<Map.Entry<String, EntityType>> entityType = entityMap.entrySet().stream()
                    .filter(o -> o.getValue().getProperty(fieldNumber) != null).findFirst();
            if (entityType.isPresent()) {
                return entityType.get().getValue();
            } else {
                return null;
            }

        } else {
            return null;
        }
    }
}
