/*
 * Backs the tax-subject edit page. After data binding it loads the tax organization of the chosen
 * org, fills the identification fields, seeds or reorders the category cards from CATEGORY_LIST,
 * and shows or hides fields and sets their mandatory flags by the selected taxationsys. Card
 * clicks and selections open modal dialogs. Their close callbacks append qualification rows,
 * re-sort them, and repaint card backgrounds and icons. doOperate validates first, then runs the
 * operation on tctb_tax_main and writes taxpayerdetail back to bastax_taxorg. F7 lookups are
 * narrowed by filters built from the current taxationsys, and the page-cache key taxtypechange is
 * passed into every operation.
 */
package kd.taxc.tctb.formplugin.org;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.SelectRowsEvent;
import kd.bos.form.control.events.SelectRowsEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.tree.TreeFilterParameter;
import kd.taxc.bdtaxr.common.constant.tctb.TaxcMainConstant;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.common.constant.TaxConstant;
import kd.taxc.common.util.DateUtils;
import kd.taxc.common.util.EmptyCheckUtils;
import kd.taxc.common.util.StringUtil;
import kd.taxc.taxorg.validator.QuoteOrgEntityEnum;
import kd.taxc.taxorg.validator.TaxorgQuoteValidator;
import kd.taxc.tctb.business.taxcmain.TaxcMainService;
import kd.taxc.tctb.business.util.TaxInfoUtil;
import kd.taxc.tctb.common.constant.OrgConstant;
import kd.taxc.tctb.formplugin.util.TaxPayerTypeUtil;

/**
 * 模块：纳税主体
 * 说明：纳税主体新增页面编辑基本信息
 */
public class TaxInfoMain extends AbstractFormPlugin implements SelectRowsEventListener {

    /**
     * Registered as a click key and also used as the close-callback action id when an existing
     * qualification card is edited, so closedCallBack knows which card entry to deselect.
     */
    private static final String APITUDE_EDIT = "apicardentryflex1";
    /**
     * Click key and close-callback action id for category card edits; closedCallBack maps it to
     * categoryentryentity.
     */
    private static final String CATEGORY_EDIT = "category_edit";
    /**
     * Clicking this control opens the tax version change list; init hides it when the stored
     * taxationsys is not TAX_CHINA.
     */
    private static final String TAX_VER = "taxver";

    /**
     * Custom parameter compared as the string "true"; when it matches, dialogs open in VIEW status
     * and init locks fields and buttons through setEntityEnable.
     */
    private static final String IS_FORBIDDEN = "isForbidden";
    /**
     * Custom parameter read as a Boolean in afterBindData; a loaded tax organization overrides it
     * with its own istaxpayer value.
     */
    private static final String IS_ENTITY = "isEntity";
    /**
     * Decides where afterBindData takes the org id: absent means model orgid, else the orgid
     * custom parameter; present and true means the custom parameter; present and false leaves "0".
     */
    private static final String LIST_FLAG = "listFlag";

    private static final String TRUE = "true";
    /**
     * Compared against taxationsys ids read with getLong; the Long is unboxed, so the comparisons
     * are numeric.
     */
    private static final Long TAX_CHINA =1L;

    /**
     * Written to taxpayerdetail on the tax organization after a successful save or submit.
     */
    private static final String IS_TAXPAYER_DETAIL = "1";

    /**
     * Written to taxpayerdetail after a successful delete, clearing the flag.
     */
    private static final String NO_TAXPAYER_DETAIL = "";

    private static final String STATUS_ENABLE = "1";
    private static final String TAXTYPE = "taxtype";

    /**
     * Field list for bastax_taxorg loads. It includes the entry sub-fields that
     * updateTaxOrgTaxpayerdetail, afterBindData and the taxationsys change handler read and write;
     * dropping one leaves that property unloaded.
     */
    private static final String BASTAX_TAXORG_FIELD = "id,org,taxpayer,istaxpayer,unifiedsocialcode,cmborgtype," +
            "status,isvirtual,taxpayerdetail,licensestatus,org_id,cmborgtype_id,entryentity,entryentity.entry_taxpayerdetail," +
            "entryentity.entry_taxationsys,entryentity.entry_unifiedsocialcode," +
            "entryentity.entry_status,entryentity.entry_istaxpayer,entryentity.entry_taxpayer";

    // 税种卡片背景图
    private static final Map<String, String> IMAGE_MAP = new HashMap<>();
    /**
     * Matches the key validateHwsEntry builds as taxtype number, area number and hwsenable joined
     * with "-". Only a USA-CIT row in area Fed whose hwsenable string is "0" produces it.
     */
    private static final String USA_CIT = "USA-CIT-Fed-0";

    /**
     * Maps field key to localized label. checkFieldsNoTaxPayer walks it when istaxpayer is false.
     * It is a HashMap, so the order of labels in the error text follows hash order.
     */
    public static final Map<String, String> noTaxPayerFields = new HashMap<>();

    static {
        noTaxPayerFields.put("taxationsys", ResManager.loadKDString("税收制度", "TaxInfoMain_11", "taxc-tctb-formplugin"));
        noTaxPayerFields.put("financetaxperiod", ResManager.loadKDString("财务报表申报期限", "TaxInfoMain_12", "taxc-tctb-formplugin"));
    }

    // 资质分录字段
    private List<String> apitudeFields = Arrays.asList("apitudetype", "companytype", "profitmyear", "profittype", "yxsy", "apitudestartdate", "apitudeenddate", "shanghai", "issuedate", "certificateno");
    /**
     * Maps an apitudetype value to the icon path that setApitudeImg pushes to each qualification
     * card; a type not listed yields a null src.
     */
    private static Map<String, String> ICONS;

    static {
        // Keyed by taxtype; setBackground looks each category row up here, and a taxtype with no
        // entry sends a null background.
        IMAGE_MAP.put("zzs", "url(\"images/pc/cardbackground/card_zengzhishui.png?v=1.0\")");
        IMAGE_MAP.put("qysds", "url(\"images/pc/cardbackground/card_qiyesuodeshui.png?v=1.0\")");
        IMAGE_MAP.put("yhs", "url(\"images/pc/cardbackground/card_yinhuashui.png?v=1.0\")");
        IMAGE_MAP.put("xfs", "url(\"images/pc/cardbackground/swy_xfs_240_132.png?v=1.0\")");
        IMAGE_MAP.put("fjsf", "url(\"images/pc/cardbackground/card_fujiashui.png?v=1.0\")");
        IMAGE_MAP.put("fcscztdsys", "url(\"images/pc/cardbackground/swy_fcshtds_240_132.png?v=1.0\")");
        IMAGE_MAP.put("hjbhs", "url(\"images/pc/cardbackground/swy_hbs_240_132.png?v=1.0\")");
        IMAGE_MAP.put("szys", "url(\"images/pc/cardbackground/swy_szys_240_132.png?v=1.0\")");
        IMAGE_MAP.put("qtsf", "url(\"images/pc/cardbackground/swy_qtsf_240_132.png?v=1.0\")");
        IMAGE_MAP.put("tdzzs", "url(\"images/pc/cardbackground/swy_tdzzs_240_132.png?v=1.0\")");
        // ICONS is created in this same static block, so it is filled before any instance method
        // reads it.
        ICONS = new HashMap<>();
        ICONS.put("1", "/icons/pc/other/cwy_kjl_36_36.png");
        ICONS.put("2", "/icons/pc/other/swy_ckl_36_36.png");
        ICONS.put("3", "/icons/pc/other/swy_shbzl_36_36.png");
        ICONS.put("4", "/icons/pc/other/swy_qtl_36_36.png");
        ICONS.put("5", "/icons/pc/other/swy_nsxydj_36_36.png");
    }
    // 默认税种卡片数据
    private static final List<Map<String, String>> CATEGORY_LIST = new ArrayList<Map<String, String>>() {
        // Needed because the list is an anonymous ArrayList subclass, and ArrayList is
        // Serializable.
        private static final long serialVersionUID = 1L;
        {
            // Each card map's keys are written as field names on a new categoryentryentity row by
            // loadCardEntry, so every key must exist on that entry. The order of the add calls
            // below is also the display order used by sortCardEntry.
            Map<String, String> zzsCard = new HashMap<>();
            zzsCard.put("taxtype", "zzs");
            zzsCard.put("levytype", "czzs");
            zzsCard.put("deadline", "aysb");
            zzsCard.put("taxpayertype", "ybnsr");
            zzsCard.put("enable", "1");
            zzsCard.put("farmdeducttype", "none");
            Map<String, String> qysdsCard = new HashMap<>();
            qysdsCard.put("taxtype", "qysds");
            qysdsCard.put("levytype", "czzs");
            qysdsCard.put("deadline", "ajsb");
            qysdsCard.put("enable", "1");
            Map<String, String> yhsCard = new HashMap<>();
            yhsCard.put("taxtype", "yhs");
            yhsCard.put("levytype", "");
            yhsCard.put("deadline", "");
            yhsCard.put("enable", "1");
            Map<String, String> fjsfCard = new HashMap<>();
            fjsfCard.put("taxtype", "fjsf");
            // The fjsf card also carries display names taken from TaxConstant and the enable codes
            // for its sub-taxes. They are copied as field values like any other key.
            fjsfCard.put("addcswhjss", TaxConstant.getCswhjssName());
            fjsfCard.put("addjyffj", TaxConstant.getJyffjName());
            fjsfCard.put("adddfjyffj", TaxConstant.getDfjyffjName());
            fjsfCard.put("cswhjssenable", "1");
            fjsfCard.put("orgplace", "cityarea");
            fjsfCard.put("jyffjenable", "2");
            fjsfCard.put("dfjyffjenable", "3");
            fjsfCard.put("enable", "1");
            Map<String, String> fcscztdsysCard = new HashMap<>();
            fcscztdsysCard.put("taxtype", "fcscztdsys");
            fcscztdsysCard.put("fcs", TaxConstant.getFcsName());
            fcscztdsysCard.put("cztdsys", TaxConstant.getCztdsysName());
            fcscztdsysCard.put("fcsenable", "5");
            fcscztdsysCard.put("cztdsysenable", "6");
            fcscztdsysCard.put("enable", "0");
            Map<String, String> xfsCard = new HashMap<>();
            xfsCard.put("taxtype", "xfs");
            xfsCard.put("levytype", "");
            xfsCard.put("deadline", "aysb");
            xfsCard.put("enable", "0");
            Map<String, String> hjbhsCard = new HashMap<>();
            hjbhsCard.put("taxtype", "hjbhs");
            hjbhsCard.put("levytype", "");
            hjbhsCard.put("deadline", "");
            hjbhsCard.put("enable", "0");
            Map<String, String> szysCard = new HashMap<>();
            szysCard.put("taxtype", "szys");
            szysCard.put("levytype", "");
            szysCard.put("deadline", "aysb");
            szysCard.put("enable", "0");
            Map<String, String> qtsfCard = new HashMap<>();
            qtsfCard.put("taxtype", "qtsf");
            qtsfCard.put("levytype", "");
            qtsfCard.put("deadline", "");
            qtsfCard.put("enable", "0");
            Map<String, String> tdzzsCard = new HashMap<>();
            tdzzsCard.put("taxtype", "tdzzs");
            tdzzsCard.put("enable", "0");
            // List position is significant: sortCardEntry ranks rows by the index of their taxtype
            // here, and loadCardEntry appends missing cards in this order.
            add(zzsCard);
            add(qysdsCard);
            add(yhsCard);
            add(fjsfCard);
            add(fcscztdsysCard);
            add(xfsCard);
            add(hjbhsCard);
            add(szysCard);
            add(qtsfCard);
            add(tdzzsCard);
        }
    };

    @Override
    public void initialize() {
        // These four keys are the only ones click reacts to; the CardEntry lookup below must find
        // categoryentryentity, or the listener call throws.
        this.addClickListeners("newcreate", APITUDE_EDIT, CATEGORY_EDIT, TAX_VER);
        // 税种卡片增加选择事件。
        CardEntry incomecardList = this.getView().getControl("categoryentryentity");
        // Selections on the category cards reach selectRowsChange, which opens the edit dialog for
        // the chosen card.
        incomecardList.addSelectRowsListener(this);

    }

    @Override
    public void click(EventObject evt) {
        // The control key picks the action. billstatus is read once and passed to editEntry, where
        // any value other than "A" forces view mode.
        String key = ((Control) evt.getSource()).getKey();
        String billstatus = (String) this.getModel().getValue("billstatus");
        // 新增一条资质信息 dialog形式打开
        if ("newcreate".equals(key)) {
            // Opens an empty qualification dialog. The callback action id equals the form id,
            // which closedCallBack treats as an add when the dialog returns a map.
            FormShowParameter showParameter = new FormShowParameter();
            Map<String, Object> customParams = new HashMap<>(8);
            showParameter.setCustomParams(customParams);
            showParameter.setFormId("tctb_apitude_dialog");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            CloseCallBack closeCallBack = new CloseCallBack(this, "tctb_apitude_dialog");
            showParameter.setCloseCallBack(closeCallBack);
            this.getView().showForm(showParameter);
        } else if (APITUDE_EDIT.equals(key)) {
            // Editing reuses the same dialog form but with APITUDE_EDIT as the action id, so
            // closing refreshes the selection instead of appending a row.
            editEntry("apitudeentryentity", "tctb_apitude_dialog", APITUDE_EDIT, billstatus);
        } else if (CATEGORY_EDIT.equals(key)) {
            editEntry("categoryentryentity", "tctb_category_dialog", CATEGORY_EDIT, billstatus);
        } else if (TAX_VER.equals(key)) {
            openTaxVerDialog();
        }
    }

    private void openTaxVerDialog() {
        // Opens the tax version change list for the current org. orgid must be set, because its
        // value is dereferenced to read id.
        FormShowParameter showParameter = new FormShowParameter();
        Map<String, Object> customParams = new HashMap<>(8);
        customParams.put("orgid", ((DynamicObject)this.getModel().getValue("orgid")).get("id"));
        showParameter.setCustomParams(customParams);
        showParameter.setFormId("tctb_tax_ver_changlist");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    @Override
    public void selectRowsChange(SelectRowsEvent evt) {
        // Source is cast to CardEntry, so this listener must only be registered on card entries.
        CardEntry cardEntry = (CardEntry) evt.getSource();
        List<Integer> newRows = evt.getNewRows();
        // closedCallBack fires a selection change to row -1 after a dialog closes. Returning here
        // keeps that synthetic change from reopening the dialog at once.
        if (!CollectionUtils.isEmpty(newRows) && newRows.contains(-1)) {
            return;
        }
        // The taxtype value picks the dialog: seven taxtypes have their own forms, and any other
        // value, null included, falls to tctb_category_dialog.
        String taxType = (String) this.getModel().getValue(TAXTYPE);
        String billstatus = (String) this.getModel().getValue("billstatus");
        if ("categoryentryentity".equals(cardEntry.getKey())) {
            if ("fjsf".equals(taxType)) {
                editEntry("categoryentryentity", "tctb_addtional_tax_dialog", CATEGORY_EDIT, billstatus);
            } else if ("yhs".equals(taxType)) {
                editEntry("categoryentryentity", "tctb_yhs_dialog", CATEGORY_EDIT, billstatus);
            } else if ("xfs".equals(taxType)) {
                editEntry("categoryentryentity", "tctb_xfs_dialog", CATEGORY_EDIT, billstatus);
            }  else if ("fcscztdsys".equals(taxType)) {
                editEntry("categoryentryentity", "tctb_fcscztdsys_dialog", CATEGORY_EDIT, billstatus);
            }  else if ("hjbhs".equals(taxType)) {
                editEntry("categoryentryentity", "tctb_hjbhs_dialog", CATEGORY_EDIT, billstatus);
            } else if ("qtsf".equals(taxType)) {
                editEntry("categoryentryentity", "tctb_qtsf_dialog", CATEGORY_EDIT, billstatus);
            } else if ("szys".equals(taxType)) {
                editEntry("categoryentryentity", "tctb_szys_dialog", CATEGORY_EDIT, billstatus);
            } else {
                editEntry("categoryentryentity", "tctb_category_dialog", CATEGORY_EDIT, billstatus);
            }
        } else if ("apitudeentryentity".equals(cardEntry.getKey())) {
            // Qualification cards always open tctb_apitude_dialog, with APITUDE_EDIT as the
            // callback action id.
            editEntry("apitudeentryentity", "tctb_apitude_dialog",APITUDE_EDIT, billstatus);
        }
    }

    // 主体被禁用或单据非暂存状态时弹框为浏览态，否则为编辑态。
    private void editEntry(String entry, String formId, String actionid, String billstatus) {
        // Parameters come from the page that opened this form, so IS_FORBIDDEN reflects how the
        // caller launched it.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String isForbidden = (String) customParams.get(IS_FORBIDDEN);
        // The current row index is sent as the index custom parameter. Together with parentPageId,
        // the dialog can find the row it edits in this page's model.
        int index = this.getModel().getEntryCurrentRowIndex(entry);
        // 传递数据过去
        FormShowParameter showParameter = new FormShowParameter();
        // View mode applies when the caller marked the subject forbidden or billstatus is not "A";
        // a null billstatus therefore also opens read-only. The IS_FORBIDDEN flag is forwarded so
        // the dialog can react too.
        if (TRUE.equals(isForbidden) || !"A".equals(billstatus)) {
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setCustomParam(IS_FORBIDDEN, TRUE);
        }
        showParameter.setFormId(formId);
        showParameter.setParentPageId(this.getView().getPageId());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("index", index);
        // The given actionid becomes the callback action id, and closedCallBack branches on it.
        CloseCallBack closeCallBack = new CloseCallBack(this, actionid);
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // 新增资质或者修改资质
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("apitudeentryentity");
        DynamicObjectType dynamicObjectType = entryEntity.getDynamicObjectType();
        // Return data is cast to a map, so dialogs returning with these action ids must return a
        // Map or null.
        Map<String, Object> returnMap = (Map<String, Object>) closedCallBackEvent.getReturnData();
        // 新增
        if (returnMap != null && "tctb_apitude_dialog".equals(closedCallBackEvent.getActionId())) {
            // Every returned key is set as a property on the new row, so the dialog may only
            // return keys that exist on the entry type.
            DynamicObject dynamicObject = new DynamicObject(dynamicObjectType);
            for (Entry<String, Object> entry : returnMap.entrySet()) {
                dynamicObject.set(entry.getKey(), entry.getValue());
            }
            entryEntity.add(dynamicObject);
            // The appended row is re-sorted together with the others, and the entry is rebuilt.
            // The icons must be reapplied afterwards because the rows were recreated.
            sortEntry(entryEntity);
            setChildVisible();
            setApitudeImg();
        } else {
            String entry = null;
            if (CATEGORY_EDIT.equals(closedCallBackEvent.getActionId())) {
                entry = "categoryentryentity";
            } else if(APITUDE_EDIT.equals(closedCallBackEvent.getActionId())) {
                entry = "apitudeentryentity";
            }
            if (entry != null) {
                // Fires a selection change from the current row to -1 and clears the card
                // selection, so clicking the same card again counts as a new selection;
                // selectRowsChange ignores the -1.
                int index = this.getModel().getEntryCurrentRowIndex(entry);
                List<Integer> newList = new ArrayList<>();
                newList.add(-1);
                List<Integer> oldList = new ArrayList<>();
                oldList.add(index);
                CardEntry incomecardList = this.getView().getControl(entry);
                incomecardList.selectRowsChanged(newList, oldList);
                incomecardList.selectCard(-1);
            }

            // Backgrounds and yxsy-based child visibility are refreshed after every non-add close,
            // including cancelled dialogs.
            this.setBackground();
            this.setChildVisible();
        }
    }

    // 资质列表页排序
    private void sortEntry(DynamicObjectCollection entryEntity) {
        // Rows are copied first because deleteEntryData below clears the model's entry, which
        // entryEntity refers to.
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.addAll(entryEntity);
        // Comparator: rows whose companytype number is FTA001 come first; among the other rows,
        // yxsy true comes before false. Pairs where either companytype is null compare equal.
        // Example: [other/yxsy false, other/yxsy true, FTA001] becomes [FTA001, other/yxsy true,
        // other/yxsy false].
        collection.sort((o1, o2) -> {
            DynamicObject companyTypeDyo1 = o1.getDynamicObject("companytype");
            DynamicObject companyTypeDyo2 = o2.getDynamicObject("companytype");
            if(null != companyTypeDyo1 && null != companyTypeDyo2) {
                String companyType1 = o1.getDynamicObject("companytype").getString("number");
                String companyType2 = o2.getDynamicObject("companytype").getString("number");

                boolean yxsy1 = o1.getBoolean("yxsy");
                boolean yxsy2 = o2.getBoolean("yxsy");
                if("FTA001".equals(companyType1) && !"FTA001".equals(companyType2)) {
                    return -1;
                } else if(!"FTA001".equals(companyType1) && "FTA001".equals(companyType2)) {
                    return 1;
                } else if(yxsy1 && !yxsy2 && !"FTA001".equals(companyType1) && !"FTA001".equals(companyType2)) {
                    return -1;
                } else if(!yxsy1 && yxsy2 && !"FTA001".equals(companyType1) && !"FTA001".equals(companyType2)) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        });
        // The entry is emptied and rebuilt from the sorted copy. Only the properties named in
        // apitudeFields are copied back, so a new qualification field must be added to that list
        // to survive sorting.
        this.getModel().deleteEntryData("apitudeentryentity");
        if (collection.size() > 0) {
            // Values are written by position i, so row i of the rebuilt entry receives element i
            // of the sorted copy.
            int[] rows = this.getModel().batchCreateNewEntryRow("apitudeentryentity", collection.size());
            for (int i = 0; i < rows.length; i++) {
                DynamicObject object = collection.get(i);
                for (String key : apitudeFields) {
                    this.getModel().setValue(key, object.get(key), i);
                }
            }
        }
    }

    // 执行操作
    public OperationResult doOperate(String operateKey) {
        // The whole entity, entries included, is passed to the operation. orgid must be set,
        // because org is dereferenced on the next lines.
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObject org = (DynamicObject) this.getModel().getValue("orgid");
        Long orgid = org.getLong("id");
        // Validation runs before any state changes; a non-blank message is returned as a failed
        // result without touching the model or the database.
        String errors = validateOperate(operateKey, orgid, dataEntity.getLong("taxationsys.id"));
        OperationResult operationResult = new OperationResult();
        if (StringUtils.isNotBlank(errors)) {
            operationResult.setSuccess(false);
            operationResult.setMessage(errors);
            return operationResult;
        }
        // A record counts as stored only when its id is non-zero and a database row exists;
        // billStatus then comes from the database, not from the page.
        boolean stored = false;
        String billStatus = "A";
        if(dataEntity.getLong("id") != 0) {
            DynamicObject main = TaxPayerTypeUtil.getTaxMainInfoById(dataEntity.getLong("id"));
            if(Objects.nonNull(main)) {
                stored = true;
                billStatus = main.getString("billstatus");
            }
        }
        // 保存或提交时标记为已初始化
        if ("save".equals(operateKey) || "submit".equals(operateKey)) {
            // isinitial is set before the save runs, so it is persisted with the record; the
            // failure branch below reverts it for records not yet stored.
            setIsEntityDefaultValue();
        }
        OperateOption option = OperateOption.create();
        if(stored) {
            // The status check against the database billstatus applies only to stored records; new
            // records skip it.
            String errorMsg = TaxInfoUtil.validateBillstatus(operateKey,billStatus);
            if (StringUtils.isNotBlank(errorMsg)) {
                operationResult.setSuccess(false);
                operationResult.setMessage(errorMsg);
                return operationResult;
            }
        }
        // Hands the cached taxtypechange value to the operation as an option variable. The cache
        // entry is removed only after a successful audit.
        option.setVariableValue("taxtypechange", this.getPageCache().get("taxtypechange"));
        operationResult = OperationServiceHelper.executeOperate(operateKey, "tctb_tax_main", new DynamicObject[] {dataEntity}, option);
        // Post-processing by key and result: a failed save or submit of a new record resets
        // isinitial. A successful delete clears taxpayerdetail, and a successful save or submit
        // sets it to "1" and drops the cache key built from the first saved primary key.
        if(("save".equals(operateKey) || "submit".equals(operateKey)) && !operationResult.isSuccess()) {
            if (!stored) {
                this.getModel().setValue("isinitial",false);
            }
        } else if ("audit".equals(operateKey) && operationResult.isSuccess()){
            this.getPageCache().remove("taxtypechange");
        } else if ("delete".equals(operateKey) && operationResult.isSuccess()){
            updateTaxOrgTaxpayerdetail(dataEntity,orgid,NO_TAXPAYER_DETAIL);
        } else if (("save".equals(operateKey) || "submit".equals(operateKey)) && operationResult.isSuccess()){
            updateTaxOrgTaxpayerdetail(dataEntity,orgid,IS_TAXPAYER_DETAIL);
            getPageCache().remove("zzs,period," + operationResult.getSuccessPkIds().get(0).toString());
        }
        // 操作成功后刷新公司信息
        if(operationResult.isSuccess()){
            // Any successful operation refreshes the company_info area so it shows the stored
            // values.
            this.getView().updateView("company_info");
        }
        return operationResult;
    }
    // 保存或者删除纳税明细中相关税收制度所对应纳税详情信息
    // 1：是纳税人，空：非纳税人
    private void updateTaxOrgTaxpayerdetail(DynamicObject dataEntity, Long orgid,String newValue) {
        // Loads the tax organizations with id equal to orgid that have an entry for this
        // taxationsys. The header taxpayerdetail changes only for TAX_CHINA, while every matching
        // entry row gets newValue; update then persists the loaded objects.
        long taxationsysId = dataEntity.getLong("taxationsys.id");
        DynamicObject[] taxOrgs = BusinessDataServiceHelper.load("bastax_taxorg",BASTAX_TAXORG_FIELD,
                new QFilter[] { new QFilter("id", "=", orgid), new QFilter("entryentity.entry_taxationsys","=",taxationsysId) });
        for (DynamicObject taxOrg : taxOrgs) {
            // The header flag is tied to TAX_CHINA; other systems keep their flag only on their
            // entry rows.
            if(taxationsysId == TAX_CHINA) {
                taxOrg.set("taxpayerdetail", newValue);
            }
            DynamicObjectCollection entryentity = taxOrg.getDynamicObjectCollection("entryentity");
            entryentity.forEach(entry -> {
                if(taxationsysId == entry.getLong("entry_taxationsys.id")) {
                    entry.set("entry_taxpayerdetail", newValue);
                }
            });
        }
        SaveServiceHelper.update(taxOrgs);
    }

    // 保存之前执行.
    private String validateOperate(String operateKey,Long orgid,Long taxationsysId) {
        // Checks run in order and the first failure is returned: tax organization missing or
        // status "0", duplicate taxationsys for the org, missing mandatory fields, reference check
        // on delete, then the federal rule.
        String errorMsg = "";
        DynamicObject taxorg = (DynamicObject) this.getModel().getValue("taxorg");
        // The taxorg field is filled in afterBindData from bastax_taxorg, so it is null when no
        // tax organization row exists for the org.
        if(null == taxorg) {
            errorMsg = ResManager.loadKDString("税务组织信息未生成，请先同步税务组织。", "TaxInfoMain_0", "taxc-tctb-formplugin");
            return errorMsg;
        } else if ("0".equals(taxorg.getString("status"))){
            errorMsg = ResManager.loadKDString("税务组织编码 税务组织信息未启用，请先启用。", "TaxInfoMain_1", "taxc-tctb-formplugin");
            return errorMsg;
        }
        // 针对不同的纳税主体存在多套税收制度的情况下，一个纳税主体只能维护一套同样的税收制度
        if ("save".equals(operateKey) || "submit".equals(operateKey)){
            // taxationsys stays null when none is chosen. Each stored record of the org with the
            // same taxationsys id but a different primary key is a conflict. Example: stored id 10
            // with taxationsys 1, new record id 0 with taxationsys 1 gives the error.
            Long taxationsys = Objects.isNull(this.getModel().getValue("taxationsys")) ? null : Long.valueOf(this.getModel().getDataEntity(true).getLong("taxationsys.id"));
            Long id =  this.getModel().getDataEntity(true).getLong("id");
            DynamicObject[] dbMainInfos = TaxPayerTypeUtil.getTaxMainInfoByOrgid(orgid);
            if(EmptyCheckUtils.isNotEmpty(dbMainInfos)) {
                for(DynamicObject mainInfo : dbMainInfos) {
                    Long pkid = mainInfo.getLong("id");
                    if(Objects.equals(taxationsys,Long.valueOf(mainInfo.getLong("taxationsys.id")))) {
                        if (!Objects.equals(pkid,id)) {
                            errorMsg = ResManager.loadKDString("一个税收制度只能维护一个纳税主体信息。", "TaxInfoMain_2", "taxc-tctb-formplugin");
                            return errorMsg;
                        }
                    }
                }
            }
        }
        // Taxpayers are checked by TaxcMainService. Non-taxpayers are checked only against
        // noTaxPayerFields, which can return null when nothing is missing.
        if ("save".equals(operateKey) || "submit".equals(operateKey)){
            if ((boolean) this.getModel().getValue("istaxpayer")) {
                errorMsg = TaxcMainService.checkTaxPayerMustInput(this.getModel().getDataEntity(true));
            } else {
                errorMsg = checkFieldsNoTaxPayer(this.getModel().getDataEntity(true));
            }
            if (EmptyCheckUtils.isNotEmpty(errorMsg)) return errorMsg;
        }
        // Only deleting a taxationsys 1 record runs the organization reference check; a non-null
        // enum means the org is referenced, and its message is returned.
        if("delete".equals(operateKey) && taxationsysId == 1) {
            List<Long> orgIds = new ArrayList<>(8);
            orgIds.add(orgid);
            QuoteOrgEntityEnum quoteOrgEntityEnum = TaxorgQuoteValidator.validatorTaxOrgQuote(orgIds);
            if (null != quoteOrgEntityEnum) {
                return quoteOrgEntityEnum.getMessage();
            }
        }
        // Runs for every operation key, delete and audit included, and its message replaces any
        // earlier non-fatal result.
        boolean isPass = validateHwsEntry();
        if (!isPass) {
            errorMsg = ResManager.loadKDString("存在州公司所得税启用情况下，联邦公司所得税不可禁用。", "TaxInfoMain_7", "taxc-tctb-formplugin");
        }
        return errorMsg;
    }

    private String checkFieldsNoTaxPayer(DynamicObject info) {
        // Builds "请填写：" followed by the missing labels joined with full-width commas, then swaps
        // the last comma for "。"; returns null when nothing is missing.
        final StringBuilder errors = new StringBuilder();
        String start = ResManager.loadKDString("请填写：", "TaxInfoMain_10", "taxc-tctb-formplugin");
        // taxationsys is null when none is chosen, and then no field is exempted by system.
        Long taxationsys = Objects.isNull(info.getDynamicObject("taxationsys")) ? null : Long.valueOf(info.getLong("taxationsys.id"));
        for (Entry<String, String> entry : noTaxPayerFields.entrySet()) {
            // For a chosen system other than CHN, financetaxperiod is skipped, so only taxationsys
            // can be reported.
            if (Objects.nonNull(taxationsys) && !TaxationsysMappingEnum.CHN.getId().equals(taxationsys)) {
                List list = Arrays.asList("financetaxperiod","financetaxperiod");
                if (list.contains(entry.getKey())) {
                    continue;
                }
            }
            // financetaxperiod is also skipped when financialstatement is off, and any field with
            // a non-empty value is skipped. Example: with taxationsys empty and financialstatement
            // on, the message lists 税收制度 and 财务报表申报期限, in hash order.
            if ((!info.getBoolean("financialstatement") && entry.getKey().equals("financetaxperiod")) || !ObjectUtils.isEmpty(info.get(entry.getKey()))) {
                continue;
            }
            // The prefix is appended once, before the first missing label.
            if (!errors.toString().contains(start)) {
                errors.append(start);
            }
            errors.append(entry.getValue()).append('，');
        }
        if (StringUtils.isBlank(errors.toString())) {
            return null;
        }
        // Drops the trailing full-width comma before the closing full stop.
        errors.deleteCharAt(errors.length() - 1);
        errors.append("。");
        return errors.toString();
    }


    private void setIsEntityDefaultValue() {
        // isinitial must be non-null because it is unboxed; the value is only written when it is
        // currently false.
        if (!(boolean) this.getModel().getValue("isinitial")) {
            this.getModel().setValue("isinitial",true);
        }
    }

    private boolean validateHwsEntry() {
        // Returns false only for a system other than TAX_CHINA whose hws entries contain the
        // USA_CIT key and also have an enabled USA-CIT row in any area other than Fed; every other
        // case passes.
        boolean isPass = true;
        DynamicObject taxationsysObj = this.getModel().getDataEntity().getDynamicObject("taxationsys");
        if (taxationsysObj != null) {
            long taxationsysId = this.getModel().getDataEntity().getDynamicObject("taxationsys").getLong("id");
            if (taxationsysId != TAX_CHINA) {
                DynamicObject obj = this.getModel().getDataEntity(true);
                DynamicObjectCollection hwsEntry = obj.getDynamicObjectCollection("hwsentryentity");
                if (!CollectionUtils.isEmpty(hwsEntry)) {
                    // Rows missing a tax type or area are left out of the keys, so they can never
                    // produce the USA_CIT match.
                    List<String> keys = hwsEntry.stream().filter(f -> f.getDynamicObject("hwstaxtype") != null && f.getDynamicObject("hwstaxarea") != null)
                            .map(o -> o.getDynamicObject("hwstaxtype").getString("number") + "-" + o.getDynamicObject("hwstaxarea").getString("number") + "-"
                                    + o.getString("hwsenable")).collect(Collectors.toList());
                    if (!CollectionUtils.isEmpty(keys) && keys.contains(USA_CIT)) {
                        // The second pass looks for an enabled USA-CIT row outside Fed and stops
                        // at the first one.
                        for (DynamicObject entryObj : hwsEntry) {
                            String taxTypeNumber = entryObj.getDynamicObject("hwstaxtype").getString("number");
                            if ("USA-CIT".equals(taxTypeNumber)) {
                                String taxAreaNumber = entryObj.getDynamicObject("hwstaxarea").getString("number");
                                if (!"Fed".equals(taxAreaNumber) && entryObj.getBoolean("hwsenable")) {
                                    isPass = false;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return isPass;
    }

    /**
     * 页面数据绑定
     */
    @Override
    public void afterBindData(EventObject e) {
        //基础信息
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Defaults to "0" so that parseLong below has a value; an id of 0 loads no tax
        // organization.
        String orgid = "0";
        // Without LIST_FLAG, the model's org takes precedence and the custom parameter is only a
        // fallback. With LIST_FLAG true, the custom parameter is used.
        if(Objects.isNull(customParams.get(LIST_FLAG))) {
            DynamicObject org = (DynamicObject) this.getModel().getValue("orgid");
            if(Objects.isNull(org)) {
                orgid = (customParams.get("orgid") != null ) ?  (String) customParams.get("orgid") : "0";
            } else {
                orgid = String.valueOf(org.get("id"));
            }
        } else {
            if((boolean) customParams.get(LIST_FLAG)) {
                orgid = (customParams.get("orgid") != null ) ?  (String) customParams.get("orgid") : "0";
            }
        }
        String isForbidden =  (String) customParams.get(IS_FORBIDDEN);
        Boolean isEntity =  (Boolean) customParams.get(IS_ENTITY);
        // orgid must be a numeric string, or parseLong throws; customParams values are cast to
        // String, so callers must pass the org id as text.
        DynamicObject[] taxorgs = BusinessDataServiceHelper.load("bastax_taxorg",BASTAX_TAXORG_FIELD,
                new QFilter[] { new QFilter("id", "=", Long.parseLong(orgid)) });
        // getLong yields 0 when no taxationsys is set, which selects the header-only branch below.
        long taxationsysId = this.getModel().getDataEntity(true).getLong("taxationsys.id");
        String taxpayer2 = "";
        if (taxorgs != null && taxorgs.length > 0) {
            // Only the first tax organization is used. Its header istaxpayer replaces the caller's
            // isEntity, and the system-specific branch may override it again.
            DynamicObject taxorg = taxorgs[0];
            this.getModel().setValue("taxorg", taxorg);
            isEntity = taxorg.getBoolean("istaxpayer");
            StringBuilder builder = new StringBuilder();
            if (taxationsysId != 0) {
                // TAX_CHINA reads taxpayer and unified code from the header. Other systems combine
                // all entry rows of that system: codes are joined with commas, istaxpayer is true
                // if any row is, and taxpayer comes from the first non-blank row. Example: rows
                // with codes A1 and B2 give "A1,B2".
                if (taxationsysId == TAX_CHINA) {
                    taxpayer2 = taxorg.getString("taxpayer");
                    this.getModel().setValue("unifiedsocialcode2",taxorg.get("unifiedsocialcode"));
                } else {
                    DynamicObjectCollection entryentity = taxorg.getDynamicObjectCollection("entryentity");
                    Boolean istaxpayer = Boolean.FALSE;
                    for (DynamicObject entry : entryentity) {
                        if(taxationsysId == entry.getLong("entry_taxationsys.id")) {
                            builder.append(entry.getString("entry_unifiedsocialcode")).append(",");
                            if(entry.getBoolean("entry_istaxpayer")) {
                                istaxpayer = Boolean.TRUE;
                            }
                            taxpayer2 = StringUtils.isNotBlank(taxpayer2) ? taxpayer2 : entry.getString("entry_taxpayer");
                        }
                    }
                    isEntity = istaxpayer;
                    // The trailing comma is cut off; when no entry row matched, unifiedsocialcode2
                    // is left as it was.
                    if(builder.toString().endsWith(",")) {
                        this.getModel().setValue("unifiedsocialcode2",builder.toString().substring(0,builder.length() - 1));
                    }
                }
            } else {
                this.getModel().setValue("unifiedsocialcode2",taxorg.get("unifiedsocialcode"));
            }
            // taxpayer2 is written even when empty, and both derived fields are pushed to the
            // client explicitly.
            this.getModel().setValue("taxpayer2",taxpayer2);
            this.getModel().setValue("istaxpayer",isEntity);
            this.getView().updateView("unifiedsocialcode2");
            this.getView().updateView("taxpayer2");
        }
        long taxationsys = this.getModel().getDataEntity().getLong("taxationsys.id");
        // financetaxperiod is shown and mandatory for TAX_CHINA or no system, and hidden and
        // optional for any other system.
        if (taxationsys != OrgConstant.TAX_CHINA && taxationsys != 0) {
            this.setMustInput(Boolean.FALSE, Collections.singletonList("financetaxperiod"));
            this.getView().setVisible(Boolean.FALSE, new String[]{"financetaxperiod"});
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[]{"financetaxperiod"});
            this.setMustInput(Boolean.TRUE, Collections.singletonList("financetaxperiod"));
        }
        // The string id is written to the org basedata field so that the later lookups read
        // orgid.id consistently.
        this.getModel().setValue("orgid", orgid);
        Long pkid = Objects.isNull(this.getModel().getValue("id")) ? null : (Long) this.getModel().getValue("id");
        // init runs after taxorg and istaxpayer are set; it may overwrite istaxpayer again with
        // isEntity.
        this.init(pkid,orgid,isForbidden,isEntity);
        // Clears the dirty flag after all the programmatic setValue calls, so opening the page
        // does not count as an unsaved change.
        this.getModel().setDataChanged(false);
        // tripleaggrement becomes mandatory when any bank row has taxacct on; the loop stops at
        // the first such row. taxacct must be non-null, because it is unboxed.
        int bankRowCount = this.getModel().getEntryRowCount("entryentity");
        List<String> fields = new ArrayList<>();
        fields.add("tripleaggrement");
        if (bankRowCount > 0) {
            for (int i = 0; i < bankRowCount; i++) {
                if ((Boolean)this.getModel().getValue("taxacct",i)) {
                    this.setMustInput(Boolean.TRUE, fields);
                    break;
                } else {
                    this.setMustInput(Boolean.FALSE, fields);
                }
            }
        } else {
            this.setMustInput(Boolean.FALSE, fields);
        }
        // Icons are applied last because init can rebuild the entries before this point.
        setApitudeImg();
    }

    // 处理资质pageflex图标
    private void setApitudeImg() {
        // For each qualification row, the imageap1 image src is set by row position, using ICONS
        // keyed by the row's apitudetype.
        ClientViewProxy client = (ClientViewProxy) this.getView().getService(IClientViewProxy.class);
        DynamicObject dynamicObject = this.getModel().getDataEntity(true);
        int index = 0;
        for (DynamicObject object : dynamicObject.getDynamicObjectCollection("apitudeentryentity")) {
            Map<String, Object> propertiesMap = new HashMap<>();
            Map<String, Object> pmap = new HashMap<>();
            propertiesMap.put("src", ICONS.get(object.getString("apitudetype")));
            pmap.put("imageap1", propertiesMap);
            client.invokeControlMethod("apitudeentryentity", "setCustomProperties", new Object[] {index++, pmap});
        }
    }

    private void init(Long pkid, String orgid, String isForbidden, Boolean isEntity) {
        // orgid must be numeric here as well; it is parsed again for the tax_main query.
        Long orgId = Long.parseLong(orgid);
        // 查询主体信息
        DynamicObject[] taxMains = null;
        // A saved id is looked up directly. Otherwise the record is searched by org and current
        // taxationsys, where 0 means unset.
        if (EmptyCheckUtils.isNotEmpty(pkid) && pkid != 0) {
            taxMains = BusinessDataServiceHelper.load("tctb_tax_main", "id,taxationsys", new QFilter[] {new QFilter("id", "=", pkid)});
        } else {
            long taxationsysId = this.getModel().getDataEntity().getLong("taxationsys.id");
            taxMains = BusinessDataServiceHelper.load("tctb_tax_main", "id,taxationsys",
                    new QFilter[] {new QFilter("orgid", "=", orgId),new QFilter("taxationsys", "=", taxationsysId)},"taxationsys.id asc");
        }
        // 从组织获取主体信息的基础信息
        String[] selectProperties =
                new String[] {"id", "number", "name", "uniformsocialcreditcode", "frepresentative", "registeredcapital", "establishmentdate", "bankaccount", "depositbank", "taxpayertype" };
        IDataModel model = this.getModel();
        // Organization master data is fetched by id; the map supplies names, number, capital,
        // founding date, legal representative and taxpayertype.
        Map<String, String> map = TaxInfoUtil.getInfoByOrgIdFromErp(orgid, selectProperties);
        // 如果查询taxMains为空则代表纳税主体信息尚未进行初始化
        if (EmptyCheckUtils.isEmpty(taxMains)) {
            model.setValue("orgid", map.get("id"));
            model.setValue("orgnumber", map.get("number"));
            model.setValue("orgname", map.get("name"));
            model.setValue("number", map.get("number"));
            model.setValue("maincompany", map.get("name"));
            model.setValue("registeredcapital", map.get("registeredcapital"));
            model.setValue("billno",map.get("number"));
            // registertime is parsed only for a non-empty date string, so a missing founding date
            // leaves the field empty.
            if (map.get("establishmentdate") != null && !"".equals(map.get("establishmentdate"))) {
                model.setValue("registertime", DateUtils.stringToDate(map.get("establishmentdate")));
            }
            model.setValue("legalpeople", map.get("frepresentative"));
            model.setValue("others",Boolean.TRUE);
            // 加载税种卡片
            this.loadCardEntry(model);
            this.setBackground();
            String taxPayerType = map.get("taxpayertype");
            DynamicObjectCollection collection = this.getModel().getEntryEntity("categoryentryentity");
            for (int i = 0; i < collection.size(); i++) {
                DynamicObject object = collection.get(i);
                if ("zzs".equals(object.getString(TAXTYPE))) {
                    if (StringUtils.isNotBlank(taxPayerType) && Objects.equals("1", taxPayerType)) {
                        this.getModel().setValue("taxpayertype", "ybnsr", i);
                        this.getModel().setValue("deadline", "aysb", i);
                    }
                    else if (StringUtils.isNotBlank(taxPayerType) && Objects.equals("2", taxPayerType)) {
                        this.getModel().setValue("taxpayertype", "xgmnsr", i);
                        this.getModel().setValue("deadline", "ajsb", i);
                    }
                }
            }
        } else {
            // 当查询不为空，则所有的信息从本地db获取
            long taxationsys = taxMains[0].getLong("taxationsys.id");
            if (taxationsys == TAX_CHINA || taxationsys == 0) {
                this.loadCardEntry(model);
                this.setBackground();
                setChildVisible();
            }
            model.setValue("orgname",map.get("name"));
            model.setValue("orgnumber",map.get("number"));
            // 带入单据编号
            model.setValue("billno",map.get("number"));
            // The tax version button stays visible only for TAX_CHINA; an unset system also hides
            // it.
            if (taxationsys != TAX_CHINA) {
                this.getView().setVisible(false, new String[] {"taxver"});
            }
        }
        // 主体被禁用则锁定字段和按钮
        if (TRUE.equals(isForbidden)) {
            this.setEntityEnable();
        }
        // A non-null isEntity from afterBindData takes precedence over istaxpayer as stored in the
        // record.
        if(null != isEntity) {
            this.getModel().setValue("istaxpayer",isEntity);
        }
        // Mandatory flags are set last, once istaxpayer is final.
        dealHwsRelationFields(this.getModel().getDataEntity().getLong("taxationsys.id"));
    }

    private void dealHwsRelationFields(Long taxationsysId) {
        // istaxpayer must be non-null because it is unboxed. Taxpayers get all entity fields
        // mandatory; for a system other than 1, taxoffice turns optional and the hws fields turn
        // mandatory. Non-taxpayers get all of these optional except taxationsys.
        if((Boolean) this.getModel().getValue("istaxpayer")) {
            this.setMustInput(Boolean.TRUE, TaxcMainConstant.allEntityRelateFields);
            if(EmptyCheckUtils.isNotEmpty(taxationsysId) && taxationsysId != 1) {
                FieldEdit taxoffice = this.getControl("taxoffice");
                taxoffice.setMustInput(false);
                List<String> hwsEntityRelateFields = new ArrayList<>(TaxcMainConstant.hwsEntityFields.size());
                hwsEntityRelateFields.addAll(TaxcMainConstant.hwsEntityFields.keySet());
                this.setMustInput(Boolean.TRUE,hwsEntityRelateFields);
            }
        } else {
            setmustInputFalse();
            List<String> hwsEntityRelateFields = new ArrayList<>(TaxcMainConstant.hwsEntityFields.size());
            hwsEntityRelateFields.addAll(TaxcMainConstant.hwsEntityFields.keySet());
            this.setMustInput(Boolean.FALSE,hwsEntityRelateFields);
        }
    }

    private void setmustInputFalse() {
        // taxationsys is excluded so its mandatory flag is never cleared here.
        List<String> noMustInputList = new ArrayList<>(TaxcMainConstant.allEntityRelateFields.size());
        for(String field : TaxcMainConstant.allEntityRelateFields) {
            if(!Objects.equals("taxationsys",field)) {
                noMustInputList.add(field);
            }
        }
        this.setMustInput(Boolean.FALSE,noMustInputList);
    }

    @Override
    public void registerListener(EventObject e) {
        // The F7 hooks are attached only when the orgattr control exists. When it does, the other
        // five controls are expected to exist too, because they are used without null checks.
        super.registerListener(e);
        MulBasedataEdit labelMulBaseEdit = this.getView().getControl("orgattr");
        BasedataEdit taxationsysEdit = this.getView().getControl("taxationsys");
        BasedataEdit registertypeEdit = this.getView().getControl("registertype");
        BasedataEdit hwstaxtypeEdit = this.getView().getControl("hwstaxtype");
        BasedataEdit hwstaxarea = this.getView().getControl("hwstaxarea");
        BasedataEdit standardsEdit = this.getView().getControl("accountingstandards");
        if(null != labelMulBaseEdit) {
            labelMulBaseEdit.addBeforeF7SelectListener(this::beforeF7SelectListener);
            taxationsysEdit.addBeforeF7SelectListener(this::beforeF7SelectListener);
            registertypeEdit.addBeforeF7SelectListener(this::beforeF7SelectListener);
            hwstaxtypeEdit.addBeforeF7SelectListener(this::beforeF7SelectListener);
            standardsEdit.addBeforeF7SelectListener(this::beforeF7SelectListener);
            hwstaxarea.addBeforeF7SelectListener(this::beforeF7SelectListener);
        }
    }

    private void beforeF7SelectListener(BeforeF7SelectEvent event) {
        // The event is dispatched on the name of the property whose lookup is opening; each branch
        // narrows or cancels that lookup.
        if (Objects.equals("orgattr",event.getProperty().getName())) {
            ListShowParameter formShowParameter = (ListShowParameter)event.getFormShowParameter();
            formShowParameter.setCaption(ResManager.loadKDString("选择组织标签","TaxInfoMain_3","taxc-tctb-formplugin"));
            TreeFilterParameter treeFilterParameter = new TreeFilterParameter();
            // The organization label tree is limited to nodes whose longnumber starts with the
            // org-attribute001 prefix.
            treeFilterParameter.getQFilters().add(new QFilter("longnumber","like","org-attribute001%"));
            formShowParameter.setTreeFilterParameter(treeFilterParameter);
        } else if (Objects.equals("taxationsys",event.getProperty().getName())) {
            // With hws enabled, the list is limited to the taxationsys ids found in this org's tax
            // organization entries, and no filter is added when the org has no tax organization.
            // Otherwise only TAX_CHINA can be picked.
            boolean isopenFlag = TaxInfoUtil.validateHwsIsopen();
            ListShowParameter formShowParameter = (ListShowParameter)event.getFormShowParameter();
            if (isopenFlag) {
                long orgid = this.getModel().getDataEntity(true).getLong("orgid.id");
                DynamicObject[] taxOrgs = BusinessDataServiceHelper.load("bastax_taxorg",
                        "id,org,taxpayer,istaxpayer,unifiedsocialcode,cmborgtype,status,isvirtual,taxpayerdetail,licensestatus,org_id,cmborgtype_id,entryentity,entryentity.entry_taxpayerdetail,entryentity.entry_taxationsys",
                        new QFilter[] { new QFilter("id", "=", orgid) });
                if (EmptyCheckUtils.isNotEmpty(taxOrgs)) {
                    DynamicObjectCollection entryentity = taxOrgs[0].getDynamicObjectCollection("entryentity");
                    List<Long> idList = entryentity.stream().map(entry -> entry.getLong("entry_taxationsys.id")).collect(Collectors.toList());
                    List<QFilter> list = new ArrayList<>();
                    list.add(new QFilter("id", "in", idList));
                    formShowParameter.setListFilterParameter(new ListFilterParameter(list, (String)null));
                }
            } else {
                List<QFilter> list = new ArrayList<>();
                list.add(new QFilter("id", "=", TAX_CHINA));
                formShowParameter.setListFilterParameter(new ListFilterParameter(list, (String)null));
            }
        } else if (Objects.equals("registertype",event.getProperty().getName())) {
            // Without a taxationsys, a tip is shown and the lookup is cancelled. The filter limits
            // register types to those of the current taxationsys.
            if (chooseTaxationsys()) {
                event.setCancel(true);
            }
            DynamicObject[] registerTypes = BusinessDataServiceHelper.load("tax_info_registertype",
                    "id,number,name,enable,taxationsys",
                    new QFilter[] { new QFilter("taxationsys.id", "=", this.getModel().getDataEntity(true).getLong("taxationsys.id")) });
            List<Long> idList = Arrays.stream(registerTypes).map(type -> type.getLong("id")).collect(Collectors.toList());
            setFromFilter(event, idList);
        } else if (Objects.equals("hwstaxtype",event.getProperty().getName())) {
            // 按税收制度和有效期过滤税种
            QFilter qfilter = new QFilter("taxationsysid.id", "=", this.getModel().getDataEntity(true).getLong("taxationsys.id"));
            QFilter dateQFilter = (new QFilter("expdate", "is null", (Object) null)).and(new QFilter("activedate", "<=", new Date()));
            QFilter dateQFilter1 = (new QFilter("expdate", "is not null", (Object)null)).and(new QFilter("activedate", "<=", new Date())).and(new QFilter("expdate", ">=", new Date()));
            qfilter.and(dateQFilter.or(dateQFilter1));
            DynamicObject[] taxTypeList = BusinessDataServiceHelper.load("bd_taxcategory",
                    "id,number,name,taxationsysid",
                    new QFilter[] {qfilter});
            List<Long> idList = Arrays.stream(taxTypeList).map(type -> type.getLong("id")).collect(Collectors.toList());
            setFromFilter(event, idList);
        } else if (Objects.equals("accountingstandards",event.getProperty().getName())) {
            // Accounting standards resolve in two steps: bizdef rows whose detail entry carries
            // the current taxationsys, then the kjzz rows linked to those bizdefs.
            if (chooseTaxationsys()) {
                event.setCancel(true);
            }
            DynamicObject[] bizdefList = BusinessDataServiceHelper.load("tpo_tccit_bizdef",
                    "id,number,name,entry_detail.taxationsys",
                    new QFilter[] { new QFilter("entry_detail.taxationsys.id", "=", this.getModel().getDataEntity(true).getLong("taxationsys.id")) });
            List<Long> bizidList = Arrays.stream(bizdefList).map(type -> type.getLong("id")).collect(Collectors.toList());
            DynamicObject[] kjzzList = BusinessDataServiceHelper.load("tpo_tccit_bizdef_kjzz",
                    "id,number,bizdef",
                    new QFilter[] {new QFilter("bizdef.id", "in", bizidList)});
            List<Long> idList = Arrays.stream(kjzzList).map(type -> type.getLong("id")).collect(Collectors.toList());
            setFromFilter(event, idList);
        } else if (Objects.equals("hwstaxarea",event.getProperty().getName())) {
            DynamicObject hwstaxtype = (DynamicObject) this.getModel().getValue("hwstaxtype");
            // An area can only be picked after a tax type on the current row. The allowed areas
            // are the ids in that tax type's taxarea collection.
            if (hwstaxtype == null) {
                event.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("请先选择税种。","TaxInfoMain_9", "taxc-tctb-formplugin"));
            } else {
                List<Long> areaGroupIds = null;
                if (hwstaxtype != null) {
                    DynamicObjectCollection taxareas = hwstaxtype.getDynamicObjectCollection("taxarea");
                    if (taxareas != null && taxareas.size() > 0) {
                        areaGroupIds = taxareas.stream().map(o -> o.getLong("fbasedataid.id")).collect(Collectors.toList());
                    }
                }
                if (!CollectionUtils.isEmpty(areaGroupIds)) {
                    setFromFilter(event, areaGroupIds);
                } else {
                    // With no configured areas, the filter uses the single id -1 instead of an
                    // empty in-list.
                    setFromFilter(event,Collections.singletonList(-1L));
                }
            }
        }
    }

    private boolean chooseTaxationsys() {
        // Returns true, after showing a tip, when no taxationsys is chosen; callers cancel their
        // lookup on true.
        Object taxationsys = this.getModel().getDataEntity(true).get("taxationsys");
        if(Objects.isNull(taxationsys)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择税收制度。","TaxInfoMain_4","taxc-tctb-formplugin"));
            return true;
        }
        return false;
    }

    private void setFromFilter(BeforeF7SelectEvent event, List<Long> idList) {
        // Replaces any existing list filter with a single id-in filter, so it must be called after
        // other filters for the same event.
        ListShowParameter formShowParameter = (ListShowParameter)event.getFormShowParameter();
        List<QFilter> list = new ArrayList<>();
        list.add(new QFilter("id", "in", idList));
        formShowParameter.setListFilterParameter(new ListFilterParameter(list, (String)null));
    }

    // 禁用 控制很多按钮不可见。
    private void setEntityEnable() {
        // Sets status to "3", disables the listed editable fields and hides the add, delete and
        // new buttons, so a forbidden subject can only be viewed.
        IFormView view = this.getView();
        view.getModel().setValue("status", "3");
        view.setEnable(Boolean.FALSE, new String[] {"number", "maincompany", "taxpayer", "unifiedsocialcode", "registertype", "registeredcapital", "registertime", "codeandname",
                "registeraddress", "registeraddrdetail", "actualaddress", "actualaddrdetail", "legalpeople", "contactinformation", "legalpeople_title", "retiredsoldiers", "keygroup",
                "armyrelatives", "militarycadres", "others", "radiogroupfield", "radiofield", "radiofield1", "radiofield2", "radiofield3", "radiofield4"});
        view.setVisible(Boolean.FALSE, new String[] {"vectorap1", "newcreate", "button_add1", "button_del1", "button_add11", "button_del11", "button_add", "button_del", "advconbaritemap", "advconbaritemap1" });
    }

    // 默认加载税种卡片
    private void loadCardEntry(IDataModel model) {
        // Works on the live model entry, so the clear and addAll calls below change what the page
        // shows.
        DynamicObjectCollection entryEntity = model.getEntryEntity("categoryentryentity");
        // 对已有的category按税种取最大seq
        Map<String, DynamicObject> uniqueMap = entryEntity.parallelStream().collect(Collectors.groupingBy((v) -> v.getString(TAXTYPE),
                Collectors.collectingAndThen(Collectors.reducing((DynamicObject a, DynamicObject b) -> a.getInt("seq") > b.getInt("seq") ? a : b),Optional::get)));
        // 移除掉重复
        if (entryEntity.size() > uniqueMap.size()) {
            DynamicObjectCollection newEntryEntity = new DynamicObjectCollection();
            uniqueMap.forEach((k,v) -> newEntryEntity.add(v));
            entryEntity = newEntryEntity;
            this.getModel().getEntryEntity("categoryentryentity").clear();
            this.getModel().getEntryEntity("categoryentryentity").addAll(newEntryEntity);
            this.getView().updateView("categoryentryentity");
        }
        if (EmptyCheckUtils.isNotEmpty(entryEntity)) {
            // The sort is skipped when zzs is already first, the case after a previous load.
            if (!Objects.equals(entryEntity.get(0).get(TAXTYPE),"zzs")) {
                entryEntity = sortCardEntry(entryEntity);
                this.getModel().getEntryEntity("categoryentryentity").clear();
                this.getModel().getEntryEntity("categoryentryentity").addAll(entryEntity);
                this.getView().updateView("categoryentryentity");
            }
        }
        // Any taxtype from CATEGORY_LIST with no row gets a new row appended, with every key of
        // its default map set as a field value.
        for (Map<String, String> categoryMap : CATEGORY_LIST) {
            String taxtype = categoryMap.get(TAXTYPE);
            boolean exist = false;
            for (DynamicObject object : entryEntity) {
                if (taxtype.equals(object.get(TAXTYPE))) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                int index = model.createNewEntryRow("categoryentryentity");
                for (Entry<String, String> entry : categoryMap.entrySet())
                    model.setValue(entry.getKey(), entry.getValue(), index);
            }
        }
    }

    // 加载行时，按照规定顺序排列
    private DynamicObjectCollection sortCardEntry(DynamicObjectCollection entryEntity) {
        // Rows are ranked by the position of their taxtype in CATEGORY_LIST, and taxtypes not
        // listed go after all listed ones. Example: [qysds, zzs, custom] becomes [zzs, qysds,
        // custom].
        List<String> taxtypeList = CATEGORY_LIST.stream().map(x -> x.get(TAXTYPE)).collect(Collectors.toList());
        entryEntity = entryEntity.stream().sorted((o1,o2) -> {
            if (taxtypeList.contains(o1.getString(TAXTYPE)) && taxtypeList.contains(o2.getString(TAXTYPE))) {
                if(taxtypeList.indexOf(o1.getString(TAXTYPE)) > taxtypeList.indexOf(o2.getString(TAXTYPE))) {
                    return 1;
                } else if (taxtypeList.indexOf(o1.getString(TAXTYPE)) == taxtypeList.indexOf(o2.getString(TAXTYPE))) {
                    return 0;
                } else if(taxtypeList.indexOf(o1.getString(TAXTYPE)) < taxtypeList.indexOf(o2.getString(TAXTYPE))) {
                    return -1;
                }
            } else if (taxtypeList.contains(o1.getString(TAXTYPE)) && !taxtypeList.contains(o2.getString(TAXTYPE))) {
                return -1;
            } else if (!taxtypeList.contains(o1.getString(TAXTYPE)) && taxtypeList.contains(o2.getString(TAXTYPE))) {
                return 1;
            }
            return 0;
        }).collect(Collectors.toCollection(DynamicObjectCollection::new));
        return entryEntity;
    }

    // 设置税种卡片背景图
    private void setBackground() {
        // Each category card's background is set by its row position, with IMAGE_MAP keyed by the
        // row's taxtype, so this must run again whenever rows are added or reordered.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("categoryentryentity");
        int index = 0;
        for (DynamicObject object : entryEntity) {
            Map<String, Object> propertiesMap = new HashMap<>(16);
            Map<String, Object> pmap = new HashMap<>(16);
            propertiesMap.put("bgik", IMAGE_MAP.get(object.getString(TAXTYPE)));
            pmap.put("categorybody", propertiesMap);
            ClientViewProxy client = (ClientViewProxy) this.getView().getService(IClientViewProxy.class);
            client.invokeControlMethod("categoryentryentity", "setCustomProperties", new Object[] {index++, pmap});
        }
    }

    private void setChildVisible() {
        // The prioritytion child of each qualification card is shown only when that row's yxsy is
        // true.
        DynamicObjectCollection aptitudeCollection = this.getModel().getEntryEntity("apitudeentryentity");
        int aptitudeIndex = 0;
        CardEntry aptitudeEntry = this.getControl("apitudeentryentity");
        for (DynamicObject object : aptitudeCollection) {
            boolean yxsy = object.getBoolean("yxsy");
            aptitudeEntry.setChildVisible(yxsy,aptitudeIndex, new String[]{"prioritytion"});
            aptitudeIndex ++;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        // 字段值变更处理
        if(EmptyCheckUtils.isNotEmpty(property)) {
            // Only the first change is inspected; the branches below read changeSet[0] for its new
            // value and row.
            ChangeData[] changeSet =  e.getChangeSet();
            if (EmptyCheckUtils.isNotEmpty(changeSet)) {
                if (StringUtils.equals("registeraddress", property.getName())){
                    // The base register address follows every registeraddress change.
                    this.getModel().setValue("baseregisteraddress",changeSet[0].getNewValue());
                } else if ("istaxpayer".equals(property.getName())) {
                    // Toggles the mandatory flags of all entity fields when istaxpayer changes;
                    // the hws-specific fields are handled only in dealHwsRelationFields.
                    if ((Boolean)this.getModel().getValue("istaxpayer")) {
                        setMustInput(Boolean.TRUE, TaxcMainConstant.allEntityRelateFields);
                    } else {
                        setmustInputFalse();
                    }
                } else if ("investrate".equals(property.getName())) {
                    DynamicObjectCollection entryentity1 = this.getModel().getEntryEntity("entryentity1");
                    // Sums investrate over all rows of entryentity1. Above 100 the edit is
                    // reverted: with 60 and 50 the sum is 110, and the 50 goes back to its old
                    // value.
                    BigDecimal investrateSum = entryentity1.stream().map(s -> s.getBigDecimal("investrate")).reduce(BigDecimal.ZERO,BigDecimal::add);
                    if(investrateSum.compareTo(new BigDecimal("100")) > 0) {
                        this.getView().showMessage(ResManager.loadKDString("投资比例合计不得＞100%","TaxInfoMain_5","taxc-tctb-formplugin"));
                        rollbackPropertyChange(e);
                        return;
                    }
                } else if ("taxacct".equals(property.getName())) {
                    // Makes taxacct single-choice: switching one row on switches all others off.
                    // The resulting false changes fail this test, so they do not cascade further.
                    if ((boolean) changeSet[0].getNewValue()) {
                        int rowIndex = changeSet[0].getRowIndex();
                        DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");
                        for(int i = 0;i < entryentity.size();i++) {
                            if (i == rowIndex) {
                                this.getModel().setValue("taxacct",Boolean.TRUE,i);
                            } else {
                                this.getModel().setValue("taxacct",Boolean.FALSE,i);
                            }
                        }
                    }
                } else if ("taxationsys".equals(property.getName())) {
                    DynamicObject newValue = (DynamicObject)changeSet[0].getNewValue();
                    // Clearing taxationsys changes nothing else on the page.
                    if(Objects.isNull(newValue)) {
                        return;
                    }
                    long taxationsysId = newValue.getLong("id");
                    long orgid = this.getModel().getDataEntity(true).getLong("orgid.id");
                    boolean entryIstaxpayer = false;
                    // Only tax organization entries with entry_status "1" for the new system
                    // count. The last matching row sets unifiedsocialcode2, and istaxpayer becomes
                    // true if any matching row is a taxpayer.
                    DynamicObject[] taxOrgs = BusinessDataServiceHelper.load("bastax_taxorg", BASTAX_TAXORG_FIELD,
                            new QFilter[] {new QFilter("id", "=", orgid), new QFilter("entryentity.entry_taxationsys", "=", taxationsysId), new QFilter("entryentity.entry_status", "=", "1") });
                    for (DynamicObject taxOrg : taxOrgs){
                        DynamicObjectCollection entryentity = taxOrg.getDynamicObjectCollection("entryentity");
                        for(DynamicObject entry : entryentity) {
                            if(taxationsysId == entry.getLong("entry_taxationsys.id")) {
                                this.getModel().setValue("unifiedsocialcode2",entry.getString("entry_unifiedsocialcode"));
                                if (!entryIstaxpayer) {
                                    entryIstaxpayer = entry.getBoolean("entry_istaxpayer");
                                }
                            }
                        }
                    }
                    this.getModel().setValue("istaxpayer",entryIstaxpayer);
                    // TAX_CHINA shows the category cards, qualifications, taxoffice and
                    // financetaxperiod and hides the hws panel. Any other system does the reverse
                    // and resets the mandatory flags through dealHwsRelationFields.
                    if (taxationsysId == OrgConstant.TAX_CHINA) {
                        loadCardEntry(this.getModel());
                        setBackground();
                        setChildVisible();
                        if((boolean)this.getModel().getValue("istaxpayer")) {
                            FieldEdit control = this.getControl("taxoffice");
                            control.setMustInput(true);
                        }
                        this.getView().setVisible(Boolean.TRUE, new String[]{"taxoffice"});
                        this.getView().setVisible(true, new String[] { "cardentryviewap1,categoryentryentity,cardentryrowap1,apitudeflex,advconap2" });
                        this.getView().setVisible(false, new String[] { "advconap4,hwsentryentity,advconchildpanelap3" });
                        this.getView().setVisible(Boolean.TRUE, new String[]{"financetaxperiod"});
                        this.setMustInput(Boolean.TRUE, Collections.singletonList("financetaxperiod"));
                    } else {
                        FieldEdit control = this.getControl("taxoffice");
                        control.setMustInput(false);
                        this.getView().setVisible(Boolean.FALSE,new String[]{"taxoffice"});
                        this.getView().setVisible(true, new String[] { "advconap4,hwsentryentity,advconchildpanelap3" });
                        this.getView().setVisible(false, new String[] {"cardentryviewap1,categoryentryentity,cardentryrowap1,apitudeflex,advconap2" });
                        this.getView().setVisible(Boolean.FALSE, new String[]{"financetaxperiod"});
                        this.setMustInput(Boolean.FALSE, Collections.singletonList("financetaxperiod"));
                        dealHwsRelationFields(taxationsysId);
                    }
                    // registertype and accountingstandards are cleared because their lookups are
                    // filtered by taxationsys, so old picks may not fit the new system.
                    setMustAndVisibleByTaxationSys(taxationsysId);
                    this.getModel().setValue("registertype",null);
                    this.getModel().setValue("accountingstandards",null);
                } else if ("accountingstandards".equals(property.getName())){
                    // Picking an accounting standard without a taxationsys is undone: the field is
                    // cleared, refreshed and set back to its old value.
                    if (Objects.isNull(this.getModel().getValue("taxationsys"))) {
                        this.getView().showMessage(ResManager.loadKDString("请先选择税收制度。","TaxInfoMain_4","taxc-tctb-formplugin"));
                        this.getModel().setValue("accountingstandards",null);
                        this.getView().updateView("accountingstandards");
                        rollbackPropertyChange(e);
                    }
                } else if ("hwstaxtype".equals(property.getName())) {
                    // Changing a row's tax type resets its area: cleared when the type is cleared,
                    // otherwise set to the first configured area. With no areas configured, the
                    // old area stays.
                    int rowIndex = changeSet[0].getRowIndex();
                    DynamicObject hwstaxtype = (DynamicObject) this.getModel().getValue("hwstaxtype",rowIndex);
                    if (hwstaxtype == null) {
                        this.getModel().setValue("hwstaxarea",null,rowIndex);
                    } else {
                        DynamicObjectCollection taxareas = hwstaxtype.getDynamicObjectCollection("taxarea");
                        if (taxareas != null && taxareas.size() > 0) {
                            this.getModel().setValue("hwstaxarea",taxareas.get(0).getLong("fbasedataid.id"),rowIndex);
                        }
                    }
                } else if ("financialstatement".equals(property.getName())) {
                    // financialstatement alone switches financetaxperiod between shown and
                    // mandatory, and hidden and optional.
                    boolean newValue = (boolean)changeSet[0].getNewValue();
                    if(newValue) {
                        this.getView().setVisible(Boolean.TRUE, new String[]{"financetaxperiod"});
                        this.setMustInput(Boolean.TRUE, Collections.singletonList("financetaxperiod"));
                    } else {
                        this.getView().setVisible(Boolean.FALSE, new String[]{"financetaxperiod"});
                        this.setMustInput(Boolean.FALSE, Collections.singletonList("financetaxperiod"));
                    }
                }
            }
        }
    }

    private void setMustAndVisibleByTaxationSys(long taxationsysId) {
        // For TAX_CHINA, accountingstandards, registertype and codeandname are shown and
        // mandatory; for any other system they are hidden and optional.
        if (taxationsysId == OrgConstant.TAX_CHINA) {
            FieldEdit accountingStandardsEdit = this.getControl("accountingstandards");
            FieldEdit registerTypeEdit = this.getControl("registertype");
            FieldEdit codeAndNameEdit = this.getControl("codeandname");
            accountingStandardsEdit.setMustInput(true);
            registerTypeEdit.setMustInput(true);
            codeAndNameEdit.setMustInput(true);
            accountingStandardsEdit.setVisible("accountingstandards", true);
            registerTypeEdit.setVisible("registertype", true);
            codeAndNameEdit.setVisible("codeandname", true);
        } else {
            FieldEdit accountingStandardsEdit = this.getControl("accountingstandards");
            FieldEdit registerTypeEdit = this.getControl("registertype");
            FieldEdit codeAndNameEdit = this.getControl("codeandname");
            accountingStandardsEdit.setMustInput(false);
            registerTypeEdit.setMustInput(false);
            codeAndNameEdit.setMustInput(false);
            accountingStandardsEdit.setVisible("accountingstandards", false);
            registerTypeEdit.setVisible("registertype", false);
            codeAndNameEdit.setVisible("codeandname", false);
        }
    }

    private void setMustInput(Boolean mustInput, List<String> fields) {
        // Fields with no control on the form are skipped.
        for (String field : fields) {
            FieldEdit control = getControl(field);
            if(null != control) {
                control.setMustInput(mustInput);
            }
        }
    }

    protected void initUIContext() {
        // On a new page, a taxAtionsys custom parameter given as a numeric string preselects the
        // taxation system, which also fires the taxationsys change handling.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String taxationsys = (String) formShowParameter.getCustomParam("taxAtionsys");
        if ((formShowParameter.getStatus() == OperationStatus.ADDNEW) && StringUtil.isNotEmpty(taxationsys)) {
            this.getModel().setValue("taxationsys", Long.valueOf(taxationsys));
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The preset runs first, so the bank row check below sees the model after its change
        // events.
        this.initUIContext();
        // Makes tripleaggrement mandatory when a bank row has taxacct on, and warns when more than
        // one has. The check sits inside the loop, so three enabled rows show the warning twice.
        int bankRowCount = this.getModel().getEntryRowCount("entryentity");
        List<String> fields = new ArrayList<>();
        fields.add("tripleaggrement");
        if (bankRowCount > 0) {
            int count = 0;
            for (int i = 0; i < bankRowCount; i++) {
                Boolean taxacctFlag = (Boolean)this.getModel().getValue("taxacct",i);
                if (taxacctFlag) {
                    count += 1;
                    this.setMustInput(Boolean.TRUE, fields);
                } else if (count == 0) {
                    this.setMustInput(Boolean.FALSE, fields);
                }
                if (count > 1) {
                    this.getView().showErrorNotification(ResManager.loadKDString("每个纳税主体只能有一个银行信息打开开关","TaxInfoMain_6","taxc-tctb-formplugin"));
                }
            }
        } else {
            this.setMustInput(Boolean.FALSE, fields);
        }
    }

    private void rollbackPropertyChange(PropertyChangedArgs args) {
        // Writes the change's old value back at the same row, which fires propertyChanged again
        // with that value.
        String name = args.getProperty().getName();
        ChangeData[] changeSet = args.getChangeSet();
        int rowIndex = changeSet[0].getRowIndex();
        Object oldValue = changeSet[0].getOldValue();
        this.getModel().setValue(name,oldValue,rowIndex);
    }

}
