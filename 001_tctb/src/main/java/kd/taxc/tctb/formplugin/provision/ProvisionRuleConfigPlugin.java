/*
 * Backs a provision-rule setup form in which the header data source chooses an entity, and the
 * filter grid offers that entity's fields that are listed with where state "1" in the data source
 * entry table, relabelled with their business names. Each entry row is either plain (a table plus
 * an amount field) or composite. Composite rows are set through a modal data source page, and
 * their presence decides whether the amount field, data type and data direction columns are
 * required. The "setting" and "setadvancedconf" operations route the focused row to that page, the
 * superclass settings page or RuleTemplateService. A saved filter JSON is restored after columns
 * are rebuilt. Templates whose issystem value is "1" hide the operation columns and never open
 * configuration pages.
 */
package kd.taxc.tctb.formplugin.provision;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.CompareTypeDto;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.EntityV3Constant;
import kd.taxc.bdtaxr.common.taxdeclare.dto.AdvanceConfDto;
import kd.taxc.bdtaxr.common.taxdeclare.ruleconfig.RuleTemplateService;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.formplugin.accessconfig.AbstractAccessConfigPlugin;

public class ProvisionRuleConfigPlugin extends AbstractAccessConfigPlugin implements BeforeF7SelectListener, CellClickListener {

    /**
     * Key of the filter grid control that initFilterCondition rebuilds, setDataFilter fills and
     * buildFilterJson reads.
     */
    private static final String Key_filtergridap = "filtergridap";
    public static final String KEY_DATASOURCE = "datasource";

    /**
     * Compare-type ids matched against CompareTypeDto.getId() when a column's compareTypes list is
     * trimmed in buildFilterColumn.
     */
    private static final String EQUAL = "67";
    private static final String CONTAIN = "59";
    private static final String NOT_CONTAIN = "58";
    public static final String ENTRYENTITY = "entryentity";
    public static final String DATASOURCE = "datasource";
    public static final String DATASOURCETEXT = "datasourcetext";

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Operations whose source is not a Donothing are not handled here and are not passed to
        // the superclass either.
        if (args.getSource() instanceof Donothing) {
            String key = ((Donothing) args.getSource()).getOperateKey();
            EntryGrid entryentity = this.getControl(ENTRYENTITY);
            int focusRow = entryentity.getEntryState().getFocusRow();
            // The composite value is cast to a primitive boolean, so the focused row must hold a
            // non-null flag before either operation key is checked.
            boolean composite = (boolean) this.getModel().getValue("composite", focusRow);
            // For composite rows "setting" opens the data source page in view mode with no close
            // callback, so nothing comes back to closedCallBack; plain rows use the superclass
            // handling.
            if ("setting".equals(key)) {
                if (composite) {
                    this.openDataSourceConfigPage(focusRow, null, false);
                } else {
                    super.beforeDoOperation(args);
                }
            } else if ("setadvancedconf".equals(key)) {
                DynamicObject tableValue = (DynamicObject) this.getModel().getValue("table", focusRow);
                DynamicObject amountfield = (DynamicObject) this.getModel().getValue("amountfield", focusRow);
                // Without a selected amount field the advanced configuration is not opened.
                if (amountfield == null) {
                    return;
                }
                // The id is captured in a local because amountfield is reassigned below and so
                // cannot be read inside the lambda.
                long entryId = amountfield.getLong("id");
                // 应纳税所得额单独的字段名称是column
                if (EntityV3Constant.ENTITY_V3.containsKey(tableValue.getString("entityname"))) {
                    Optional<DynamicObject> first = tableValue.getDynamicObjectCollection(ENTRYENTITY).stream().filter(o -> "column".equals(o.getString("fieldname"))).findFirst();
                    if (first.isPresent()) {
                        amountfield = first.get();
                    }
                } else {
                    Optional<DynamicObject> first = tableValue.getDynamicObjectCollection(ENTRYENTITY).stream().filter(o -> entryId == o.getLong("id")).findFirst();
                    if (first.isPresent()) {
                        amountfield = first.get();
                    }
                }
                String advancedconfjson = (String) this.getModel().getValue("advancedconfjson", focusRow);
                String datatype = (String) this.getModel().getValue("datatype", focusRow);
                // Defaults are vatrate 0, jsbl 1 and yzvatrate 0, and the data type decides which
                // row values replace them. For example, "gjqs" reads only jsbl, so vatrate and
                // yzvatrate reach the DTO as zero. "yjjsflqs" reads both rates.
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
                // 判断是否包含汇率
                if (this.getModel().getDataEntityType().getAllFields().containsKey("exratejson")) {
                    String exratejson = (String) this.getModel().getValue("exratejson", focusRow);
                    advanceConfDto.setConvertExrateJson(exratejson);
                }

                // The table id and the entry key are passed so the service can locate the row it
                // configures.
                RuleTemplateService.operationConfigClick(advanceConfDto, args, entryentity, amountfield, tableValue.getLong("id"), this.getView(), focusRow, ENTRYENTITY, this);
            }
        }
    }

    /**
     * 创建新表单执行此方法
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // New forms start with the current request's organization.
        this.getModel().setValue("org", RequestContext.get().getOrgId());
        // 按是否结构化设置数据来源文本及字段必填
        loadEntryData();
    }

    @Override
    public void afterBindData(EventObject e) {
        // Filter columns must be built for the stored data source first, so the saved condition
        // from filterjson_tag is applied to a grid that already knows the entity's fields.
        DynamicObject datasource = this.getModel().getDataEntity().getDynamicObject(KEY_DATASOURCE);
        if (datasource != null) {
            initFilterCondition(datasource.getLong("id"), datasource.getString("entityname"));
        } else {
            initFilterCondition(null, null);
        }
        String filterjson = this.getModel().getDataEntity().getString("filterjson_tag");
        if (StringUtils.isNotBlank(filterjson)) {
            setDataFilter(filterjson);
        }

        // 按是否结构化设置数据来源文本及字段必填
        loadEntryData();

        //判断是否为系统模版，是则隐藏操作列
        if (isSystem()) {
            this.getView().setVisible(false, new String[]{"operationcolumnap"
                    , "operationfadvancedconf"
            });
        }

        // Resets the changed flag after the binding writes above, so opening a saved rule does not
        // leave the form marked as modified.
        this.getModel().setDataChanged(false);
    }

    // 按是否结构化设置各分录行的数据来源文本及字段必填
    private void loadEntryData() {
        // Value writes are bracketed by beginInit and endInit. The grid is refreshed once
        // afterwards, and only when rows exist.
        int count = this.getModel().getEntryRowCount(ENTRYENTITY);
        getModel().beginInit();
        for (int i = 0; i < count; i++) {
            Object value = this.getModel().getValue("composite", i);
            // Rows whose composite value is null are skipped, so they get neither text nor a
            // required setting.
            if (value != null) {
                // Parsing the string form accepts a Boolean or a "true"/"false" string; any other
                // value counts as false.
                Boolean composite = Boolean.parseBoolean(String.valueOf(value));
                List<String> fields = Arrays.asList("amountfield", "datatype", "datadirection");
                // Required flags apply to whole column controls, so the loop always converges:
                // with any composite row both branches set false, and with none every row sets
                // true.
                if (composite) {
                    String compositejson = (String) this.getModel().getValue("compositejson", i);
                    // On composite rows the source text shows compositejson, which closedCallBack
                    // fills with the page's description; an empty value leaves the text as it was.
                    if (StringUtils.isNotEmpty(compositejson)) {
                        this.getModel().setValue(DATASOURCETEXT, compositejson, i);
                    }
                    // 设置必填为非必填
                    setMustInput(false, fields);
                } else {
                    DynamicObject table = (DynamicObject) this.getModel().getValue("table", i);
                    if (table != null) {
                        // Plain rows show the business name of their table.
                        this.getModel().setValue(DATASOURCETEXT, table.getString("bizname"), i);
                    }
                    // 设置为非必填为必填（必填按整列设置，有结构化行时保持非必填）
                    setMustInput(!hasComposite(), fields);
                }
            }
        }
        getModel().endInit();
        if (count > 0) {
            this.getView().updateView(ENTRYENTITY);
        }
    }

    /**
     * Applies the same column-wide required rule as loadEntryData for one changed row; a null flag
     * leaves the columns untouched.
     */
    private void setMustInputByComposite(int rowIndex) {
        Object value = this.getModel().getValue("composite", rowIndex);
        if (value == null) {
            return;
        }
        Boolean composite = Boolean.parseBoolean(String.valueOf(value));
        List<String> fields = Arrays.asList("amountfield", "datatype", "datadirection");
        if (composite) {
            // 设置必填为非必填
            setMustInput(false, fields);
        } else {
            // 设置为非必填为必填（必填按整列设置，有结构化行时保持非必填）
            setMustInput(!hasComposite(), fields);
        }
    }

    // 分录中是否有结构化行
    private boolean hasComposite() {
        // Reads every entry row; a null flag becomes the string "null" and counts as not
        // composite.
        return this.getModel().getEntryEntity(ENTRYENTITY).stream().anyMatch(row -> Boolean.parseBoolean(String.valueOf(row.get("composite"))));
    }

    /**
     * Fields with no control on the form are skipped.
     */
    private void setMustInput(Boolean mustInput, List<String> fields) {
        for (String field : fields) {
            FieldEdit control = getControl(field);
            if (null != control) {
                control.setMustInput(mustInput);
            }
        }
    }

    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        // A copy is always enabled, non-system and owned by the current organization, so copying a
        // system template yields an editable rule.
        this.getModel().setValue("enable", "1");
        this.getModel().setValue("issystem", "0");
        this.getModel().setValue("org", RequestContext.get().getOrgId());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        // Only the first change in the change set is used for the row index.
        ChangeData changeData = e.getChangeSet()[0];
        // A new data source rebuilds the filter columns and deletes every entry row, since rows
        // were set up against the previous source.
        if (KEY_DATASOURCE.equals(propertyName)) {
            DynamicObject newValue = (DynamicObject) e.getChangeSet()[0].getNewValue();
            if (newValue != null) {
                initFilterCondition(newValue.getLong("id"), newValue.getString("entityname"));
            } else {
                initFilterCondition(null, null);
            }
            this.getModel().deleteEntryData(ENTRYENTITY);
        } else if ("composite".equals(propertyName)) {
            // Toggling composite clears the row's amount field and advanced configuration, because
            // they belong to the other kind of row.
            int rowIndex = changeData.getRowIndex();
            this.setMustInputByComposite(rowIndex);
            // 是否结构化字段点击的时候清理相关数据
            this.getModel().setValue("amountfield", null, rowIndex);
            this.getModel().setValue("advancedconf", null, rowIndex);
        } else {
            // Changes to the data source or composite flag are handled fully here and never reach
            // the superclass.
            super.propertyChanged(e);
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        // Each new entry row defaults its table to the header data source; with no header source
        // it stays empty.
        if (e.getEntryProp().getName().equals(ENTRYENTITY)){
            //新增行时默认取主数据来源
            DynamicObject datasource = this.getModel().getDataEntity().getDynamicObject(DATASOURCE);
            if (null != datasource) {
                // Only the first added row's index is used.
                int row = e.getRowDataEntities()[0].getRowIndex();
                this.getModel().setValue("table", datasource.getLong("id"), row);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        String key = ((Control) source).getKey();
        // Clicking the source text opens the page in edit mode with a callback keyed
        // DATASOURCETEXT, and only for composite rows; clicks on plain rows do nothing here.
        if (DATASOURCETEXT.equalsIgnoreCase(key)) {
            EntryGrid entryGrid = this.getView().getControl(ENTRYENTITY);
            int row = entryGrid.getEntryState().getFocusRow();

            Object value = this.getModel().getValue("composite", row);
            if (value != null && Boolean.parseBoolean(String.valueOf(value))) {
                CloseCallBack closeCallBack = new CloseCallBack(this, DATASOURCETEXT);
                this.openDataSourceConfigPage(row, closeCallBack, true);
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TextEdit dataSourceTextEdit = this.getControl(DATASOURCETEXT);
        // Registration makes clicks on the source text arrive in click above.
        dataSourceTextEdit.addClickListener(this);
    }

    @Override
    public void cellClick(CellClickEvent cellClickEvent) {
    }

    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        // The page returns "row" as a string index, plus "description" and "compositejson". The
        // description is stored as both the display text and compositejson. The raw JSON goes to
        // compositejson_tag, which openDataSourceConfigPage passes back to the page next time.
        // Values are set on the row entity directly, so the cell is refreshed explicitly.
        if (DATASOURCETEXT.equals(actionId)) {
            Object returnData = evt.getReturnData();
            if (returnData != null) {
                Map<String, String> returnMap = (Map<String, String>) returnData;
                int rowIndex = Integer.parseInt(returnMap.get("row"));
                DynamicObject entryRowEntity = this.getModel().getEntryRowEntity(ENTRYENTITY, rowIndex);
                entryRowEntity.set("compositejson", returnMap.get("description"));
                entryRowEntity.set("compositejson_tag", returnMap.get("compositejson"));
                entryRowEntity.set(DATASOURCETEXT, returnMap.get("description"));
                this.getView().updateView(DATASOURCETEXT, rowIndex);
            }

        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        super.beforeF7Select(beforeF7SelectEvent);
    }

    /**
     * 构造过滤条件json
     *
     * @return 过滤条件json
     */
    private String buildFilterJson() {
        // Returns "" when the grid has no rows. Otherwise the condition is serialized through a
        // DynamicFormModel domain binder into a map and then a JSON string, which is the format
        // setDataFilter reads back.
        FilterGrid filterGrid = this.getControl(Key_filtergridap);

        FilterCondition filterCondition = filterGrid.getFilterGridState().getFilterCondition();
        if (CollectionUtils.isEmpty(filterCondition.getFilterRow())) {
            return "";
        }
        String modelType = "DynamicFormModel";
        DomainModelBinder binder = new DomainModelBinder(DomainModelType.getDomainModelType(modelType, false));
        DcJsonSerializer ser = new DcJsonSerializer(binder);
        Map<String, Object> filterConditionMap = ser.serializeToMap(filterCondition, null);
        return SerializationUtils.toJsonString(filterConditionMap);
    }

    /**
     * 数据源选中后，过滤控件初始化为对应的实体的元数据
     */
    private void initFilterCondition(Long entityid, String entityNumber) {
        // Existing filter rows are cleared first, so conditions from a previous entity never
        // survive a data source change.
        FilterGrid filterGrid = this.getControl(Key_filtergridap);
        FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
        FilterCondition fc = filterGridState.getFilterCondition();
        fc.getFilterRow().clear();
        if (entityid != null && StringUtils.isNotBlank(entityNumber)) {
            EntityTypeUtil entityTypeUtil = new EntityTypeUtil();
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
            // For gl_balance, aliases are set on the listed properties of the loaded entity type
            // before its filter columns are read.
            if ("gl_balance".equals(entityNumber)) {
                ((DynamicProperty) entityType.getFields().get("org")).setAlias("forgid");
                ((DynamicProperty) entityType.getFields().get("booktype")).setAlias("fbooktypeid");
                ((DynamicProperty) entityType.getFields().get("period")).setAlias("FPERIODID");
                ((DynamicProperty) entityType.getFields().get("endperiod")).setAlias("FENDPERIODID");
                ((DynamicProperty) entityType.getFields().get("accounttable")).setAlias("faccounttableid");
                ((DynamicProperty) entityType.getFields().get("account")).setAlias("FACCOUNTID");
                ((DynamicProperty) entityType.getFields().get("assgrp")).setAlias("fassgrpid");
                ((DynamicProperty) entityType.getFields().get("currency")).setAlias("FCURRENCYID");
                ((DynamicProperty) entityType.getFields().get("measureunit")).setAlias("FMEASUREUNITID");
            }

            // For ENTITY_V3 entities, fetchitemtype and fetchitem get aliases equal to their
            // names, and only when both fields exist.
            if (EntityV3Constant.ENTITY_V3.containsKey(entityNumber)) {
                if (entityType.getFields().containsKey("fetchitemtype") && entityType.getFields().containsKey("fetchitem")) {
                    ((DynamicProperty) entityType.getFields().get("fetchitemtype")).setAlias("fetchitemtype");
                    ((DynamicProperty) entityType.getFields().get("fetchitem")).setAlias("fetchitem");
                }
            }

            List<Map<String, Object>> list = entityTypeUtil.getFilterColumns(entityType);

            // Only data source entry rows of this table whose wherestate is "1" decide which
            // columns are kept.
            QFilter tableIdQfilter = new QFilter("tableid", "=", entityid);
            QFilter wherestateQfilter = new QFilter("wherestate", "=", "1");
            DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(
                    "tctb_datasource_entry", "fieldname,bizsubname,fieldsubname"
                    , new QFilter[]{tableIdQfilter, wherestateQfilter});
            Map<String, String> replaceMap = new HashMap<>();
            List<Map<String, Object>> filterColumns = new ArrayList<>();
            // Every metadata column is tested against every data source row, and buildFilterColumn
            // decides whether and how to keep it.
            list.stream().forEach(filterColumn -> {
                String type = (String) filterColumn.get("type");
                String fieldName = (String) filterColumn.get("fieldName");
                dynamicObjects.stream().forEach(dynamicObject -> {
                    String bizsubname = dynamicObject.getString("bizsubname");
                    buildFilterColumn(entityNumber, replaceMap, filterColumns, filterColumn, type, fieldName, dynamicObject, bizsubname);
                });
            });

            // The grid offers only the columns buildFilterColumn kept, so a table with no matching
            // data source rows gets an empty column list.
            filterGrid.setFilterColumns(filterColumns);
            filterGrid.setEntityNumber(entityNumber);
        } else {
            // Without a data source, the grid gets no columns and no entity number.
            filterGrid.setFilterColumns(new ArrayList<>());
            filterGrid.setEntityNumber(null);
        }
        this.getView().updateView(Key_filtergridap);
    }

    /**
     * 过滤条件列表特殊处理
     * @param entityNumber 实体编码
     * @param replaceMap 替换map
     * @param filterColumns 过滤字段
     * @param filterColumn 过滤字段
     * @param type 类型
     * @param fieldName 字段全名
     * @param dynamicObject 数据源分录
     * @param bizsubname 分录业务名称
     */
    private void buildFilterColumn(String entityNumber, Map<String, String> replaceMap, List<Map<String, Object>> filterColumns, Map<String, Object> filterColumn, String type, String fieldName, DynamicObject dynamicObject, String bizsubname) {
        // Basedata and enum columns match when their name equals the row's fieldname, or has
        // exactly two dot-separated parts with the first equal to it. For example, "org.name"
        // matches "org", but "org.a.b" does not.
        if("basedata".equals(type)|| "enum".equals(type)){
            if (fieldName.equals(dynamicObject.getString("fieldname"))||(fieldName.split("\\.").length == 2 && fieldName.split("\\.")[0].equals(dynamicObject.getString("fieldname")))) {
                String oldCaption = (String) filterColumn.get("fieldCaption");
                // For tccit_invest_dispose the caption becomes its first dot part, or its second
                // for transtype. and assetlosstype. fields. The column is dropped if a kept column
                // already has that caption. For example, "A.B" on a transtype. field becomes "B".
                if (entityNumber.equals("tccit_invest_dispose") ){
                    String newCaption = !fieldName.startsWith("transtype.") && !fieldName.startsWith("assetlosstype.") ? oldCaption.split("\\.")[0] : oldCaption.split("\\.")[1];
                    boolean anyMatch = filterColumns.stream().anyMatch(s -> s.get("fieldCaption").equals(newCaption));
                    if (!anyMatch){
                        filterColumn.put("fieldCaption", newCaption);
                        filterColumns.add(filterColumn);
                    }
                } else if (fieldName.startsWith("row.")) {
                    // 以longnumber或fullname结尾的字段不放出
                    boolean anyMatch = fieldName.endsWith(".longnumber") || fieldName.endsWith(".fullname");
                    if (!anyMatch) {
                        // 只保留等于
                        ((List) filterColumn.get("compareTypes")).removeIf(dto -> !((String) ((CompareTypeDto) dto).getId()).equals(EQUAL));
                        filterColumns.add(filterColumn);
                    }
                } else {
                    // These two asset fields are left out even when a data source row matches.
                    if ("assetdata.assetclass".equals(filterColumn.get("fieldName")) || "assetdata.assetcode".equals(filterColumn.get("fieldName"))) {
                        // 资产类型和资产编码不作为过滤条件
                        return;
                    }
                    String newCaption= oldCaption;
                    // Captions beginning with either localized entry prefix lose their first four
                    // characters.
                    if (newCaption.startsWith(ResManager.loadKDString("分录体","ProvisionRuleConfigPlugin_1","taxc-tctb-formplugin",new Object[0]))
                            || newCaption.startsWith(ResManager.loadKDString("单据体","ProvisionRuleConfigPlugin_2","taxc-tctb-formplugin",new Object[0]))) {
                        newCaption= newCaption.substring(4);
                    }
                    // For the two invoice entities, the taxrate column is dropped when the
                    // NO_TAXRATE custom parameter is "true"; otherwise its caption becomes the
                    // localized tax rate text.
                    if ((entityNumber.equals("sim_vatinvoice") || entityNumber.equals("sim_vatinvoice_vehicles")) && "taxrate".equals(dynamicObject.getString("fieldname"))) {
                        // 传入NO_TAXRATE时不放出税率
                        if (Objects.equals(this.getView().getFormShowParameter().getCustomParam("NO_TAXRATE"), "true")) {
                            return;
                        }
                        newCaption = ResManager.loadKDString("税率","ProvisionRuleConfigPlugin_3","taxc-tctb-formplugin",new Object[0]);
                    }
                    filterColumn.put("fieldCaption", newCaption);
                    // Records each old-to-new caption pair.
                    replaceMap.put(oldCaption, newCaption);
                    filterColumns.add(filterColumn);
                }
            }
        } else {
            // Other types match when the column name starts with the row's fieldname. A column
            // already added is skipped, and its caption is replaced by the row's business
            // sub-name.
            if (fieldName.startsWith(dynamicObject.getString("fieldname")) && !filterColumns.contains(filterColumn)) {
                replaceMap.put((String) filterColumn.get("fieldCaption"), bizsubname);
                filterColumn.put("fieldCaption", bizsubname);
                // Account dimension columns of gl_voucher or gl_balance keep only CONTAIN and
                // NOT_CONTAIN comparisons.
                if (fieldName.equals("assgrp") && ("gl_voucher".equals(entityNumber) || "gl_balance".equals(entityNumber))) {
                    // 核算维度只保留包含和不包含
                    ((List) filterColumn.get("compareTypes")).removeIf(dto -> !((String) ((CompareTypeDto) dto).getId()).equals(CONTAIN)
                            && !((String) ((CompareTypeDto) dto).getId()).equals(NOT_CONTAIN));
                }
                // The ruleCode custom parameter must be present here. For the first rule code only
                // the enum item with value "1" remains, for the second only "2", and any other
                // code keeps all items.
                if (fieldName.equals("swczsyss") && "tccit_invest_dispose".equals(entityNumber)) {
                    Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
                    // 按规则编码只保留对应的枚举项
                    if (customParams.get("ruleCode").equals("RULE-CIT-HJ-SRTZ-TZZCCZSY")) {
                        ((List) filterColumn.get("items")).removeIf(s -> !((ValueMapItem) s).getValue().equals("1"));
                    } else if (customParams.get("ruleCode").equals("RULE-CIT-HJ-ZCTZ-ZCSS-01")) {
                        ((List) filterColumn.get("items")).removeIf(s -> !((ValueMapItem) s).getValue().equals("2"));
                    }
                }
                filterColumns.add(filterColumn);
            }
        }
    }

    /**
     * 构造并设置过滤条件控件
     *
     * @param dataFilter 过滤条件json串
     */
    private void setDataFilter(String dataFilter) {
        // Reverses buildFilterJson: the JSON becomes a map, which a serializer aware of
        // FilterCondition and SimpleFilterRow turns back into a condition for the grid.
        Map<String, Object> filterConditionMap = (Map<String, Object>) SerializationUtils.fromJsonString(dataFilter, Map.class);

        List<IDataEntityType> dts = new ArrayList<>();
        dts.add(OrmUtils.getDataEntityType(FilterCondition.class));
        dts.add(OrmUtils.getDataEntityType(SimpleFilterRow.class));
        DcJsonSerializer ser = new DcJsonSerializer(dts);
        FilterCondition filterCondition = (FilterCondition) ser.deserializeFromMap(filterConditionMap, null);
        FilterGrid filterGrid = this.getControl(Key_filtergridap);
        filterGrid.SetValue(filterCondition);
    }

    /**
     * Passes the row index, the row's stored compositejson_tag and the header data source id to
     * the modal page. The callback is null for the view-only "setting" path.
     */
    private void openDataSourceConfigPage(int row, CloseCallBack closeCallBack, boolean isEdit) {
        //系统模版不打开配置页面
        if (isSystem()) {
            return;
        }
        FormShowParameter formshowParameter = new FormShowParameter();
        formshowParameter.setFormId("tctb_jtgz_datasource_form");
        formshowParameter.setCustomParam("row", row);
        formshowParameter.setStatus(isEdit ? OperationStatus.EDIT : OperationStatus.VIEW);
        formshowParameter.setCustomParam("compositejson", this.getModel().getValue("compositejson_tag", row));
        formshowParameter.setCloseCallBack(closeCallBack);

        DynamicObject datasource = this.getModel().getDataEntity().getDynamicObject(DATASOURCE);
        if (null != datasource) {
            formshowParameter.setCustomParam("table", datasource.getLong("id"));
        }

        formshowParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(formshowParameter);
    }

    /**
     * Blocks the superclass settings page for system templates; all other rules open it unchanged.
     */
    @Override
    protected void openSettingPage(int rowIndex, long entityId, String entityNumber, String entityfield, String conditionjson, String actionId) {
        //系统模版不打开设置页面
        if (isSystem()) {
            return;
        }
        super.openSettingPage(rowIndex, entityId, entityNumber, entityfield, conditionjson, actionId);
    }

    //判断是否为系统模版
    private boolean isSystem() {
        // A value of "1" in any letter case marks a system template; null or anything else does
        // not.
        Object value = this.getModel().getValue("issystem");
        if (value != null && "1".equalsIgnoreCase(value.toString())) {
            return true;
        }
        return false;
    }

    /**
     * An empty filter shows a notification and leaves filterjson_tag unchanged; otherwise the JSON
     * is stored where afterBindData reads it.
     */
    private void buildEntryData() {
        String json = this.buildFilterJson();
        if (EmptyCheckUtils.isEmpty(json)) {
            this.getView().showTipNotification(ResManager.loadKDString("请填写规则启用条件","ProvisionRuleConfigPlugin_4","taxc-tctb-formplugin",new Object[0]));
            return;
        }
        this.getModel().setValue("filterjson_tag", json);
    }
}
