/*
 * Runs a maintenance form that edits every stored tctb_org_takedata record at once: a parent grid
 * of tax organizations, each holding a child grid of accounting organizations with a validity
 * range and a function type. On new data, refreshForm loads all records, groups them by tax
 * organization, rebuilds both grids and selects the first tax row. The child grid follows the
 * current row of the parent grid, so almost every read or write of accounting rows first moves the
 * parent's current row. Edits go through F7 filters, duplicate checks, overlap tips and delete
 * confirmations. Saving runs validate and then writes and deletes records inside one new
 * transaction.
 */
package kd.taxc.tctb.formplugin.org;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.formop.NewEntry;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.taxc.common.util.DateUtils;
import kd.taxc.common.util.DynamicObjectCollectionUtil;
import kd.taxc.common.util.EmptyCheckUtils;
import kd.taxc.common.util.PermissionUtils;

/**
 * The child rows hang under the tax rows. Any method that reads ACCOUNTORG_ENTITY through getModel
 * sees only the rows of whichever tax row is current at that moment.
 */
public class OrgTakeRelationPlugin extends AbstractFormPlugin {

	private static final Log LOGGER = LogFactory.getLog(OrgTakeRelationPlugin.class);

	/**
	 * Entity key of the persisted records. Each record is one tax-org and accounting-org pair with
	 * its dates and function type.
	 */
	protected static final String TCTB_ORG_TAKEDATA = "tctb_org_takedata";

	private static final String TAXORG_ENTITY = "taxorg_entity";

	private static final String ACCOUNTORG_ENTITY = "accountorg_entity";
	
	private static final String ITEM_SAVE = "item_save";

	private static final String ITEM_CLOSE = "item_close";

	private static final String TAXORG = "taxorg";

	private static final String ACCOUNTORG = "accountorg";

	private static final String STARTDATE = "startdate";

	private static final String ENDDATE = "enddate";

	private static final String CMBORGTYPE = "cmborgtype";

	private static final String TAXORG_DEL = "taxorg_del";

	private static final String ACCOUNTORG_DEL = "accountorg_del";

	/**
	 * Maps the operation keys seen in afterDoOperation to the delete actions that
	 * handleDataByItemKey and confirmCallBack dispatch on. Any other key maps to an empty string,
	 * which matches neither action.
	 */
	private static final Map<String, String> keyMap = new HashMap<String, String>();

	static {
		keyMap.put("donothingdeleteentry_tax", TAXORG_DEL);
		keyMap.put("donothingdeleteentry", ACCOUNTORG_DEL);
	}

	/**
	 * Wires the toolbar and the F7 listeners of the tax org, accounting org and function type
	 * fields. Each listener reads the current grid selection when the event fires, not when it is
	 * registered.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Toolbar clicks are handled here directly, so save and close never go through a form
		// operation. Close only shows the unsaved-changes prompt through beforeClosed.
		Toolbar toolbarMain = this.getControl("toolbarap");
		toolbarMain.addItemClickListener(new ItemClickListener() {

			@Override
			public void itemClick(ItemClickEvent evt) {
				String itemKey = evt.getItemKey();
				if (StringUtils.equalsIgnoreCase(itemKey, ITEM_SAVE)){
					save();
				} else if (StringUtils.equalsIgnoreCase(itemKey, ITEM_CLOSE)) {
					beforeClosed();
				}
			}

		});
		OrgEdit taxOrgEdit = this.getControl("taxorg");
		taxOrgEdit.addBeforeF7SelectListener(new BeforeF7SelectListener() {
			@Override
			@SuppressWarnings("serial")
			public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
				// A null list means the user may see all organizations, or has none listed, and
				// then no permission filter is added.
				List<Long> permOrgs = getPermOrgs();
				if (!ObjectUtils.isEmpty(permOrgs)) {
					QFilter filter = new QFilter("id", "in", permOrgs);
					beforeF7SelectEvent.getCustomQFilters().add(filter);
				}
				DynamicObjectCollection taxOrgs = OrgTakeRelationPlugin.this.getModel().getEntryEntity(TAXORG_ENTITY);
				// Collects the ids of tax organizations already in the grid. The picker then hides
				// them, so the same tax organization cannot be picked twice from the list.
				HashSet<Object> ids = DynamicObjectCollectionUtil.getPkValueSet(taxOrgs, getPointId(TAXORG));
				QFilter idFilter = new QFilter("id", "not in", ids);
				beforeF7SelectEvent.getCustomQFilters().add(idFilter);
			}

		});
		taxOrgEdit.addAfterF7SelectListener(new AfterF7SelectListener() {

			@Override
			public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
				// Runs first, so a tax row that was just added as a duplicate is already deleted
				// before the loop below.
				doRepetitionOrgCheck(afterF7SelectEvent, TAXORG_ENTITY, TAXORG, false);
				DynamicObjectCollection taxOrgCollection = OrgTakeRelationPlugin.this.getModel().getEntryEntity(TAXORG_ENTITY);
				// Only tax organizations for which filterOrgDuty with duty "10" returns something
				// get a default accounting row and a locked tax cell. Other rows stay editable and
				// get no child row.
				for(int i = 0; i < taxOrgCollection.size(); i++) {
					DynamicObject taxOrg = taxOrgCollection.get(i);
					Long taxorgId = taxOrg.getLong(getPointId(TAXORG));
					List list = OrgUnitServiceHelper.filterOrgDuty(Collections.singletonList(taxorgId), "10");
					if(!ObjectUtils.isEmpty(list)) {
						// Moves the current parent row so that the child-entry calls below act on
						// this tax organization's accounting rows.
						OrgTakeRelationPlugin.this.getModel().setEntryCurrentRowIndex(TAXORG_ENTITY, i);
						//默认一个 核算组织，并设为自身，不可修改编辑
						DynamicObjectCollection accountEntity = OrgTakeRelationPlugin.this.getModel().getEntryEntity(ACCOUNTORG_ENTITY);
						// Adds the default row only when the child grid is still empty.
						// Re-selecting in the picker therefore does not stack extra self rows
						// under a tax organization that already has them.
						if(!taxorgId.equals(0l) && (ObjectUtils.isEmpty(accountEntity) || (!ObjectUtils.isEmpty(accountEntity) && accountEntity.isEmpty()))) {
							OrgTakeRelationPlugin.this.getModel().deleteEntryData(ACCOUNTORG_ENTITY);
							// The default child row points the accounting organization at the tax
							// organization itself, from a fixed month start with no end. Its org
							// and date cells are disabled, so it can only be removed by deleting
							// the tax row.
							int subRowIndex = OrgTakeRelationPlugin.this.getModel().createNewEntryRow(ACCOUNTORG_ENTITY);
							OrgTakeRelationPlugin.this.getModel().setValue(ACCOUNTORG, taxorgId, subRowIndex);
							OrgTakeRelationPlugin.this.getModel().setValue(STARTDATE, DateUtils.getFirstDateOfMonth(DateUtils.stringToDate("2000-01-01")), subRowIndex);
							OrgTakeRelationPlugin.this.getView().setEnable(false,subRowIndex,new String[]{ACCOUNTORG});
							OrgTakeRelationPlugin.this.getView().setEnable(false,subRowIndex,new String[]{STARTDATE});
							OrgTakeRelationPlugin.this.getView().setEnable(false,subRowIndex,new String[]{ENDDATE});
							OrgTakeRelationPlugin.this.getModel().setValue(CMBORGTYPE,10);
						}
						if (!ObjectUtils.isEmpty(taxorgId) && !taxorgId.equals(0l)) {
							OrgTakeRelationPlugin.this.getView().setEnable(false,i,new String[]{TAXORG});	
						}
					}
				}
				// 选择最后一行数据
				EntryGrid orgList = OrgTakeRelationPlugin.this.getControl(TAXORG_ENTITY);
				// After the loop the last tax row is selected, which is usually the one just
				// added, so the child grid shows its rows.
				int orgCount = OrgTakeRelationPlugin.this.getModel().getEntryRowCount(TAXORG_ENTITY);
				if (orgCount > 0) {
					orgList.selectRows(orgCount - 1);
				}
			}

		});


		OrgEdit accountOrgEdit = this.getControl("accountorg");
		accountOrgEdit.addBeforeF7SelectListener(new BeforeF7SelectListener() {

			@Override
			@SuppressWarnings("serial")	
			public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
				// Accounting orgs are always chosen for the first selected tax row. With no
				// selected row, no filter or parameter is added.
				EntryGrid taxOrgs = OrgTakeRelationPlugin.this.getControl(TAXORG_ENTITY);
				int[] taxOrgRows = taxOrgs.getSelectRows();
				if (taxOrgRows.length > 0) {
					DynamicObject taxOrg = OrgTakeRelationPlugin.this.getModel().getEntryRowEntity(TAXORG_ENTITY, taxOrgRows[0]);
					if (!ObjectUtils.isEmpty(taxOrg) && !ObjectUtils.isEmpty(taxOrg.getString(getPointId(TAXORG)))) {
						// Hides the tax organization itself from the accounting picker. The self
						// row is created only by the tax-org F7 handler.
						QFilter filter = new QFilter("id", "!=", taxOrg.getLong(getPointId(TAXORG)));
						beforeF7SelectEvent.getCustomQFilters().add(filter);
						//核算组织只取职能为10的组织
						beforeF7SelectEvent.getFormShowParameter().setCustomParam("initOrgFuncId", "10");
					}
				}


			}

		});

		accountOrgEdit.addAfterF7SelectListener(new AfterF7SelectListener() {

			@Override
			public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
				// Passes true so that, for accounting orgs, an existing row with the same org
				// counts as a duplicate only when its validity range covers the current date.
				doRepetitionOrgCheck(afterF7SelectEvent, ACCOUNTORG_ENTITY, ACCOUNTORG, true);
			}
		});

		BasedataEdit cmborgtypeEdit = this.getControl(CMBORGTYPE);
		// Limits function type choices to the business-function fields that are switched on for
		// the row's accounting organization. The selection is refused when the row has no
		// organization yet.
		cmborgtypeEdit.addBeforeF7SelectListener(evt->{
			int row = evt.getRow();
			DynamicObject org = (DynamicObject)getModel().getValue(ACCOUNTORG,row);
			if(null==org) {
				getView().showTipNotification(ResManager.loadKDString("请先选择业务单元。", "OrgTakeRelationPlugin_0", "taxc-tctb-formplugin", new Object[0]));
				evt.setCancel(true);
				return;
			}
			
			Object orgid = org.getPkValue();
			// Reloads the full bos_org record, because the flags read below are boolean fields on
			// it whose names come from data.
			org = BusinessDataServiceHelper.loadSingle(orgid,"bos_org");
			// The page cache keeps the computed field list per organization id, so bos_org_biz is
			// loaded and scanned only on the first F7 for that organization within the page.
			String ffieldnames = this.getPageCache().get(String.valueOf(orgid));
			if(StringUtils.isBlank(ffieldnames)) {
				DynamicObject[] allOrgBiz = BusinessDataServiceHelper.load(
						"bos_org_biz",
	                    "ffieldname",
	                    null
	                );
				StringBuilder sb = new StringBuilder();
				for(DynamicObject orgBiz : allOrgBiz) {
					String ffieldname = orgBiz.getString("ffieldname");
					if(StringUtils.isNotBlank(ffieldname)) {
						// Each bos_org_biz row names a boolean field on bos_org. Its name is
						// collected when that flag is true. For example, flags A true and B false
						// build "A," and this gives "A" after the trailing comma is trimmed.
						if(org.getBoolean(ffieldname)) {
							sb.append(ffieldname);
							if(sb.length() > 0) {
								sb.append(",");
							}
						}
					}
				}
				// Drops the last character, which is the comma appended after the final name.
				ffieldnames = sb.substring(0,sb.length() - 1);
				this.getPageCache().put(String.valueOf(orgid), ffieldnames);
			}
			// The cached string is split back into names, so the filter allows function types
			// whose ffieldname is one of the enabled flags.
			evt.addCustomQFilter(new QFilter("ffieldname", "in", ffieldnames.split(",")));
		});
		
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		// 未选中税务组织时不允许新增分录
		if (args.getSource() instanceof NewEntry
				&& StringUtils.equalsIgnoreCase("newentry", ((NewEntry) args.getSource()).getOperateKey())) {
			// New child rows would attach to the current tax row, so a new row is refused when no
			// tax row is selected, or when the first selected row has no organization yet.
			EntryGrid orgList = this.getControl(TAXORG_ENTITY);
			int[] indexs = orgList.getSelectRows();
			if (indexs.length < 1) {
				getView().showTipNotification(ResManager.loadKDString("请先选择税务组织。", "OrgTakeRelationPlugin_1", "taxc-tctb-formplugin", new Object[0]));
				args.setCancel(true);
				return;
			}
			DynamicObject taxOrg = getModel().getEntryRowEntity(TAXORG_ENTITY, indexs[0]);
			if (!ObjectUtils.isEmpty(taxOrg) && ObjectUtils.isEmpty(taxOrg.get(TAXORG))) {
				getView().showTipNotification(ResManager.loadKDString("请先选择税务组织。", "OrgTakeRelationPlugin_1", "taxc-tctb-formplugin", new Object[0]));
				args.setCancel(true);
				return;
			}
			
		}

	}

	/**
	 * Dispatches by operation key. Only the two keys in keyMap lead to a delete action; all others
	 * fall to the empty string and do nothing.
	 */
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		String key = afterDoOperationEventArgs.getOperateKey();
		if (EmptyCheckUtils.isNotEmpty(key)) {
			handleDataByItemKey(keyMap.getOrDefault(key, ""));
		}
	}

	/**
	 * 事件处理分发
	 * 
	 * @param itemKey 操作对应的删除Key
	 */
	private void handleDataByItemKey(String itemKey) {
		// 检测到存在被汇总的核算组织，确定要删除该汇总取数关系吗？
		if (itemKey.equals(TAXORG_DEL)) {
			// The callback id is the delete key, so confirmCallBack knows which grid to delete
			// from once the user answers.
			ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(itemKey, getForm());
			EntryGrid orgList = this.getControl(TAXORG_ENTITY);
			int[] indexs = orgList.getSelectRows();
			if (indexs == null || indexs.length < 1) {
				getView().showTipNotification(ResManager.loadKDString("请选中一行再进行操作", "OrgTakeRelationPlugin_2", "taxc-tctb-formplugin", new Object[0]));
				return;
			}
			// Asks for confirmation when at least one selected tax row has any accounting row
			// under it. When none of them do, the rows are deleted at once without a prompt.
			boolean isTip = false;
			for (int rowId : indexs) {
				// Reads the child collection straight from the parent row object, so this check
				// does not depend on which tax row is current.
				DynamicObject row = this.getModel().getEntryEntity(TAXORG_ENTITY).get(rowId);
				DynamicObjectCollection accountOrgs = row.getDynamicObjectCollection(ACCOUNTORG_ENTITY);
				if (!ObjectUtils.isEmpty(accountOrgs) && accountOrgs.size() > 0) {
					isTip = true;
				}
			}
			if (isTip) {
				getView().showConfirm(ResManager.loadKDString("检测到存在被汇总的核算组织，确定要删除该汇总取数关系吗？", "OrgTakeRelationPlugin_3", "taxc-tctb-formplugin", new Object[0]), MessageBoxOptions.YesNo, ConfirmTypes.Save, confirmCallBackListener);
			} else {
				// No confirmation is needed here, because no accounting relations are lost with
				// these rows.
				getModel().deleteEntryRows(TAXORG_ENTITY, indexs);
				
			}
		}

		if (itemKey.equals(ACCOUNTORG_DEL)) {
			// The confirmation path goes through confirmCallBack, which removes only the rows
			// whose accounting org differs from the selected tax org.
			ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(itemKey, getForm());
			EntryGrid orgList = this.getControl(ACCOUNTORG_ENTITY);
			int[] indexs = orgList.getSelectRows();
			if (indexs.length == 0) {
				getView().showTipNotification(ResManager.loadKDString("请选中一行再进行操作", "OrgTakeRelationPlugin_2", "taxc-tctb-formplugin", new Object[0]));
				return;
			}
			//选中行均未填核算组织时直接删除，否则需确认后删除
			List<Integer> delList = new ArrayList<>(8);
			// Rows with no accounting org picked yet can be dropped quietly. As soon as one
			// selected row has an org, the whole selection goes through the confirmation instead.
			for (int index : indexs) {
				DynamicObject accountOrg = this.getModel().getEntryRowEntity(ACCOUNTORG_ENTITY, index);
				if (ObjectUtils.isEmpty(accountOrg.getString(getPointId(ACCOUNTORG)))) {
					delList.add(index);
				}
			}
			// Only when every selected row is empty is delList equal to the whole selection, and
			// then it is deleted directly.
			if (delList.size() == indexs.length) {
				this.getModel().deleteEntryRows(ACCOUNTORG_ENTITY, delList.stream().mapToInt(Integer::intValue).toArray());
			} else {
				this.getView().showConfirm(ResManager.loadKDString("删除核算组织后，取数时将不再取到该组织数据，确定要删除吗？", "OrgTakeRelationPlugin_4", "taxc-tctb-formplugin", new Object[0]), MessageBoxOptions.YesNo, ConfirmTypes.Save, confirmCallBackListener);
 			}
		}
	}

	/**
	 * Checks validity dates as they are edited. Problems are only shown as tips, except that a
	 * cleared start date is put back to its old value.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String fieldKey = e.getProperty().getName();
		if (StringUtils.equalsIgnoreCase(STARTDATE, fieldKey)) {
			Object newValue = e.getChangeSet()[0].getNewValue();
			Object oldValue = e.getChangeSet()[0].getOldValue();
			// The start date is required, so clearing it restores the previous value on the row
			// entity and skips the overlap tip.
			if (ObjectUtils.isEmpty(newValue)) {
				int currentIndex = e.getChangeSet()[0].getRowIndex();
				this.getView().showTipNotification(ResManager.loadKDString("取数有效期起不允许为空。", "OrgTakeRelationPlugin_5", "taxc-tctb-formplugin", new Object[0]));
				// Writes to the row entity rather than through setValue, so this restore does not
				// raise another property change.
				getModel().getEntryRowEntity(ACCOUNTORG_ENTITY, currentIndex).set(STARTDATE, oldValue);
				return;
			}
			propertyChangedTip(e);
		} else if (StringUtils.equalsIgnoreCase(ENDDATE, fieldKey)) {
			propertyChangedTip(e);
		}
	}

	/**
	 * Handles the answers to the three confirmations raised by the delete actions and by
	 * beforeClosed. Every branch acts only on Yes.
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		String callBackId = messageBoxClosedEvent.getCallBackId();
		if (StringUtils.equalsIgnoreCase(callBackId, TAXORG_DEL)) {
			// Re-reads the current selection at answer time instead of using the rows captured
			// when the prompt was shown.
			if (MessageBoxResult.Yes.getValue() == messageBoxClosedEvent.getResult().getValue()) {
				EntryGrid orgList = this.getControl(TAXORG_ENTITY);
				int[] indexs = orgList.getSelectRows();
				this.getModel().deleteEntryRows(TAXORG_ENTITY, indexs);
			}
		} else if (StringUtils.equalsIgnoreCase(callBackId, ACCOUNTORG_DEL)) {
			if (MessageBoxResult.Yes.getValue() == messageBoxClosedEvent.getResult().getValue()) {
				
				// 核算组织不能和税务组织相同
				EntryGrid taxOrgs = this.getControl(TAXORG_ENTITY);
				int[] taxOrgRows = taxOrgs.getSelectRows();
				// Relies on a tax row being selected. Making it current ensures the accounting
				// rows read below belong to it.
				DynamicObject taxOrg = getModel().getEntryRowEntity(TAXORG_ENTITY, taxOrgRows[0]);
				this.getModel().setEntryCurrentRowIndex(TAXORG_ENTITY, taxOrgRows[0]);
				
				EntryGrid accountOrgs = this.getControl(ACCOUNTORG_ENTITY);
				int[] accountOrgRows = accountOrgs.getSelectRows();
				// Collects the selected accounting rows that may go. Self rows, whose accounting
				// org equals the tax org, are skipped with a tip each, and the remaining rows are
				// deleted together afterwards.
				List<Integer> list = new ArrayList<>();
				//可以一次多选多个核算组织，且核算组织跟所选税务组织相同(税务组织会自动加到核算组织分录行下)，无法删除，其他核算组织正常删除
				for (int i = 0; i < accountOrgRows.length; i++) {
					DynamicObject accountOrg = this.getModel().getEntryRowEntity(ACCOUNTORG_ENTITY, accountOrgRows[i]);
					if(StringUtils.equalsIgnoreCase(taxOrg.getString(getPointId(TAXORG)), accountOrg.getString(getPointId(ACCOUNTORG)))) {
						this.getView().showTipNotification(ResManager.loadKDString("核算组织与税务组织为同一组织，不允许删除。如需解除取数关系，请在左侧列表删除税务组织。", "OrgTakeRelationPlugin_6", "taxc-tctb-formplugin", new Object[0]));
					}else {
						list.add(accountOrgRows[i]);
					}
				}
				//根据实际选择行删除
				this.getModel().deleteEntryRows(ACCOUNTORG_ENTITY, list.stream().mapToInt(Integer::intValue).toArray());
			}

		}else if(StringUtils.equalsIgnoreCase(callBackId, ITEM_CLOSE)) {
			// Yes is the "exit directly" button from beforeClosed. It closes without saving, so
			// unsaved grid changes are lost.
			if(MessageBoxResult.Yes.getValue() == messageBoxClosedEvent.getResult().getValue()) {
				this.getView().close();
			}
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// New form data is filled from every stored record rather than left blank, and the first
		// tax row is then selected.
		reloadAllInfo();
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// 默认选中左边查出来 储存的第一条数据
		EntryGrid orgList = this.getControl(TAXORG_ENTITY);
		// Selects the first tax row after binding, so the child grid starts on a concrete tax
		// organization.
		int orgCount = this.getModel().getEntryRowCount(TAXORG_ENTITY);
		if (orgCount > 0) {
			orgList.selectRows(0);
		}
	}

	/**
	 * 
	 * 提示 同一个核算组织不能存在有效期交集
	 */
	private boolean propertyChangedTip(PropertyChangedArgs e) {
		// Compares the edited row with every other accounting row under the current tax row that
		// has the same org. Starts are moved to the month's first day and ends to the month's last
		// day before any comparison.
		boolean isInclude = false;
		// Only the first change in the change set is examined.
		int currentIndex = e.getChangeSet()[0].getRowIndex();
		DynamicObject currentRow = e.getChangeSet()[0].getDataEntity();
		// 构建当前行
		Date curStartDate = DateUtils.getFirstDateOfMonth(currentRow.getDate(STARTDATE));
		Date curEndDate = ObjectUtils.isEmpty(currentRow.getDate(ENDDATE)) ? null : DateUtils.getLastDateOfMonth(currentRow.getDate(ENDDATE));
		// 构建联动行
		String orgId = currentRow.getString("accountorg.id");
		// Reads through getModel, so only the siblings under the current tax row are compared, not
		// rows under other tax organizations.
		int size = getModel().getEntryRowCount(ACCOUNTORG_ENTITY);
		for (int i = 0; i < size; i++) {
			DynamicObject orgObject = (DynamicObject) getModel().getValue(ACCOUNTORG, i);
			// The row itself is skipped by index, so an unchanged row never conflicts with itself.
			if (!ObjectUtils.isEmpty(orgObject) && StringUtils.equalsIgnoreCase(orgId, orgObject.getString("id")) && currentIndex != i) {
				Date startdate = DateUtils.getFirstDateOfMonth((Date) getModel().getValue(STARTDATE, i));
				Date enddate = ObjectUtils.isEmpty(getModel().getValue(ENDDATE, i)) ? null : DateUtils.getLastDateOfMonth((Date) getModel().getValue(ENDDATE, i));
				// The other row has no start: it conflicts when it also has no end, or when the
				// edited row starts on or before that end.
				if (ObjectUtils.isEmpty(startdate) && (ObjectUtils.isEmpty(enddate) || (!ObjectUtils.isEmpty(enddate) && (!ObjectUtils.isEmpty(curStartDate) &&  curStartDate.compareTo(enddate) <= 0)))) {
					isInclude = true;
					break;
				}
				// 起始为空，以区间的任一日期与自己是否有共有日期
				if (ObjectUtils.isEmpty(curStartDate) && (ObjectUtils.isEmpty(curEndDate) ||  (!ObjectUtils.isEmpty(curEndDate) &&  (!ObjectUtils.isEmpty(startdate) && startdate.compareTo(curEndDate) <= 0)))) {
					// The edited row has no start: it conflicts when it has no end, or when the
					// other row starts on or before the edited end.
					isInclude = true;
					break;
				}
				// Both starts are set: they overlap when either start falls in the other's range
				// as judged by DateUtils.isEffectiveDate. For example, March–June against May–open
				// conflicts because May lies in March–June.
				if (!ObjectUtils.isEmpty(startdate) && !ObjectUtils.isEmpty(curStartDate) && (DateUtils.isEffectiveDate(startdate, curStartDate, curEndDate) || DateUtils.isEffectiveDate(curStartDate, startdate, enddate))) {
					isInclude = true;
					break;
				}
			}
		}
		// The tip names the accounting organization. The edited value is kept; validate will still
		// refuse the overlap on save.
		if (isInclude) {
			this.getView().showTipNotification(ResManager.loadKDString("同一核算组织的有效期不允许存在交集：", "OrgTakeRelationPlugin_7", "taxc-tctb-formplugin", new Object[0]).concat(currentRow.getString("accountorg.name")));
		}
		return isInclude;

	}

	private void beforeClosed() {
		// Only a model marked as changed gets the prompt. It is cleared after a successful save,
		// so a freshly saved form closes at once.
		if(this.getModel().getDataChanged()) {
			// The callback id is ITEM_CLOSE, which confirmCallBack turns into a close on Yes.
			ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(ITEM_CLOSE, this);
			// Relabels No as "back to editing" and Yes as "exit directly", so the meaning of each
			// button matches the close branch in confirmCallBack.
			Map<Integer, String> btnNameMaps = new HashMap<>(2);
			btnNameMaps.put(MessageBoxResult.No.getValue(), ResManager.loadKDString("返回编辑", "OrgTakeRelationPlugin_8", "taxc-tctb-formplugin", new Object[0]));
			btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "OrgTakeRelationPlugin_9", "taxc-tctb-formplugin", new Object[0]));
			MessageBoxOptions options = MessageBoxOptions.YesNo;
			String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "OrgTakeRelationPlugin_10", "taxc-tctb-formplugin", new Object[0]);
			this.getView().showConfirm(msg, "", options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
		}else {
			this.getView().close();
		}
	}

	/**
	 * Rebuilds both grids from storage and selects the first tax row. Any unsaved edits in the
	 * grids are discarded.
	 */
	protected void reloadAllInfo() {
		refreshForm();
		selectOrgListRow(0);
	}

	/**
	 * Does nothing when the index is past the last row or the grid is empty. For example, with 3
	 * rows index 3 is ignored while index 2 is selected.
	 */
	private void selectOrgListRow(int rowIndex) {
		EntryGrid orgList = this.getControl(TAXORG_ENTITY);
		int entryCount = getModel().getEntryRowCount(TAXORG_ENTITY);
		if (entryCount == 0 || rowIndex + 1 > entryCount) {
			return;
		}
		// Besides marking the row selected, it sets the grid state and focus and fires the row
		// click, so the child grid switches to that row's accounting rows.
		orgList.selectRows(rowIndex);
		orgList.getEntryState().selectRow(rowIndex);
		orgList.getEntryState().setFocusRow(rowIndex);
		orgList.entryRowClick(rowIndex);

	}

	/**
	 * 返回指定的字段
	 */
	private String getSelectedField() {
		// Builds "id,taxorg,accountorg,startdate,enddate,cmborgtype", the properties loaded for
		// every stored record.
		StringBuilder selectedField = new StringBuilder("id").append(",").append(TAXORG).append(",").append(ACCOUNTORG).append(",").append(STARTDATE).append(",").append(ENDDATE).append(",").append(CMBORGTYPE);
		return selectedField.toString();
	}

	/**
	 * Loads every stored record with no filter, groups them by tax org in load order, and
	 * recreates one tax row per group with its accounting rows underneath.
	 */
	private final void refreshForm() {
		DynamicObject[] orgTakeDataCollection = BusinessDataServiceHelper.load(TCTB_ORG_TAKEDATA, getSelectedField(), new QFilter[] {});
		// 按照税务组织 对单据体进行分组
		// 组装分组数据
		Map<Long, Set<Map>> taxOrgMap = new LinkedHashMap<>(10);
		// Two records with the same tax org land in one set. Each map holds its own record id, so
		// maps with equal dates and orgs still stay distinct.
		for (int i = 0; i < orgTakeDataCollection.length; i++) {
			Long taxorgId = orgTakeDataCollection[i].getLong(getPointId(TAXORG));
			Object id = orgTakeDataCollection[i].get("id");
			Map accountOrg = new HashMap();
			accountOrg.put(ACCOUNTORG, orgTakeDataCollection[i].getLong(getPointId(ACCOUNTORG)));
			accountOrg.put(STARTDATE, orgTakeDataCollection[i].getDate(STARTDATE));
			accountOrg.put(ENDDATE, orgTakeDataCollection[i].getDate(ENDDATE));
			accountOrg.put(CMBORGTYPE, orgTakeDataCollection[i].getLong(getPointId(CMBORGTYPE)));
			//添加主键
			accountOrg.put("id", id);
			// LinkedHashMap and LinkedHashSet keep the load order, so rows come back in the same
			// order on every refresh.
			taxOrgMap.computeIfAbsent(taxorgId, k -> new LinkedHashSet<Map>()).add(accountOrg);
		}
		//刷新重复 问题，先清空
		getModel().deleteEntryData(TAXORG_ENTITY);
		// The old rows were cleared before this loop, so a second refresh does not duplicate the
		// tax rows.
		for (Map.Entry<Long, Set<Map>> entry : taxOrgMap.entrySet()) {
			Long taxOrgId = entry.getKey();
			Set<Map> accountOrgs = entry.getValue();
			// The new tax row becomes current before any child row is created, so the child rows
			// attach to it rather than to the previous tax row.
			int rowIndex = getModel().createNewEntryRow(TAXORG_ENTITY);
			getModel().setValue(TAXORG, taxOrgId, rowIndex);
			getModel().setEntryCurrentRowIndex(TAXORG_ENTITY, rowIndex);
			// Saved tax orgs are locked in their row; changing one means deleting the row and
			// adding a new one.
			getView().setEnable(false,rowIndex,new String[]{TAXORG});
			for (Map accountOrg : accountOrgs) {
				int subRowIndex = getModel().createNewEntryRow(ACCOUNTORG_ENTITY);
				getModel().setValue(ACCOUNTORG, accountOrg.get(ACCOUNTORG), subRowIndex);
				getModel().setValue(STARTDATE, accountOrg.get(STARTDATE), subRowIndex);
				getModel().setValue(ENDDATE, accountOrg.get(ENDDATE), subRowIndex);
				getModel().setValue(CMBORGTYPE, accountOrg.get(CMBORGTYPE), subRowIndex);
				// Keeps the record's primary key on the child row. Save uses it to update that
				// record instead of inserting a new one.
				getModel().setValue("id", accountOrg.get("id"), subRowIndex);
					
				// Self rows, where the tax org equals the accounting org, get the same locked
				// cells as the default row added in the tax F7 handler.
				if(taxOrgId.equals(accountOrg.get(ACCOUNTORG))) {//税务组织和核算组织相同,核算组织不可编辑
					getView().setEnable(false,subRowIndex,new String[]{ACCOUNTORG});
					getView().setEnable(false,subRowIndex,new String[]{STARTDATE});
					getView().setEnable(false,subRowIndex,new String[]{ENDDATE});
				}
				
			}

		}
		// Refreshes the child grid so the rows built above are shown.
		getView().updateView(ACCOUNTORG_ENTITY);

	}

	/**
	 * Saves the full contents of both grids as the new set of stored records. It runs only when
	 * validate passes and does everything in one new transaction.
	 */
	private void save() {
		if (!validate()) {
			return;
		}
		// 开启事务
		try (TXHandle txHandle = TX.requiresNew()) {
			// Any failure is logged and marks the transaction for rollback before it is rethrown.
			// Partial deletes or saves are then not kept.
			try {
				int entryRowCount = getModel().getEntryRowCount(TAXORG_ENTITY);
				List<DynamicObject> forSaveObjArr = new ArrayList<>(10);
				List<Object> oldIds = new ArrayList<>(10);
				for (int i = 0; i < entryRowCount; i++) {
					// Each tax row is made current in turn, so the child count and values read
					// next belong to that tax organization.
					getModel().setEntryCurrentRowIndex(TAXORG_ENTITY, i);
					DynamicObject taxorg = (DynamicObject) getModel().getValue(TAXORG, i);
					int subAccountOrgCount = getModel().getEntryRowCount(ACCOUNTORG_ENTITY);
					for (int j = 0; j < subAccountOrgCount; j++) {
						getModel().setEntryCurrentRowIndex(ACCOUNTORG_ENTITY, j);
						DynamicObject accountorg = (DynamicObject) getModel().getValue(ACCOUNTORG, j);
						// 有效期起止 取月初月末
						Date startdate = DateUtils.getFirstDateOfMonth((Date) getModel().getValue(STARTDATE, j));
						// Dates are stored snapped to month boundaries, so a record always covers
						// whole months.
						Date enddate = DateUtils.getLastDateOfMonth((Date) getModel().getValue(ENDDATE, j));
						Object cmborgtype = getModel().getValue(CMBORGTYPE, j);
						Object id = getModel().getValue("id", j);
						// Rows that carry an id reload and update their existing record, and that
						// id is remembered as kept. Rows without an id become new records.
						DynamicObject takeData = BusinessDataServiceHelper.newDynamicObject(TCTB_ORG_TAKEDATA);
						if (!ObjectUtils.isEmpty(id)) {
							takeData = BusinessDataServiceHelper.loadSingle(id, TCTB_ORG_TAKEDATA);
							oldIds.add(id);
						}
						takeData.set(TAXORG, taxorg);
						takeData.set(ACCOUNTORG, accountorg);
						takeData.set(STARTDATE, startdate);
						takeData.set(ENDDATE, enddate);
						takeData.set(CMBORGTYPE, cmborgtype);
						forSaveObjArr.add(takeData);
					}
				}
				if (!ObjectUtils.isEmpty(forSaveObjArr) && forSaveObjArr.size() > 0) {
					// 删除
					DeleteServiceHelper.delete(TCTB_ORG_TAKEDATA, new QFilter[] { new QFilter("id", "not in", oldIds) });
					SaveServiceHelper.save(forSaveObjArr.get(0).getDataEntityType(), forSaveObjArr.toArray());
				} else {
					// When the grids yield nothing to save, every stored record is deleted.
					List<Object> list = QueryServiceHelper.queryPrimaryKeys(TCTB_ORG_TAKEDATA, new QFilter[] {}, null, -1);
					DeleteServiceHelper.delete(MetadataServiceHelper.getDataEntityType(TCTB_ORG_TAKEDATA), list.toArray());
				}
				this.getView().showSuccessNotification(ResManager.loadKDString("保存成功", "OrgTakeRelationPlugin_11", "taxc-tctb-formplugin", new Object[0]), 3000);
				EntryGrid taxOrgs = this.getControl(TAXORG_ENTITY);
				// The selection is taken before refreshForm rebuilds the grids, so the same tax
				// row index can be reselected after the rebuild.
				int[] taxOrgRows = taxOrgs.getSelectRows();
				refreshForm();
				if (!ObjectUtils.isEmpty(taxOrgRows)) {
				    selectOrgListRow(taxOrgRows[0]);
				}
				// Clears the changed flag, so beforeClosed closes without prompting right after a
				// save.
				this.getModel().setDataChanged(false);
			} catch (Throwable e) {
				LOGGER.error(e);
				txHandle.markRollback();
				throw e;
			}
		}

	}

	/**
	 * Stops at the first problem and shows a single message. The order of checks is: tax org name,
	 * at least one accounting row, org, function type, start date, end after start, overlap under
	 * the same tax org, then overlap under other tax orgs.
	 */
	private boolean validate() {
		// Reads child rows from the parent row objects, so every tax organization is checked
		// without changing the current row.
		DynamicObjectCollection taxOrgCollection = getModel().getEntryEntity(TAXORG_ENTITY);
		for (int i = 0; i < taxOrgCollection.size(); i++) {
			DynamicObject taxOrg = taxOrgCollection.get(i);
			String taxOrgName = taxOrg.getString("taxorg.name");
			if (StringUtils.isBlank(taxOrgName)) {
				String info = ResManager.loadKDString("第", "OrgTakeRelationPlugin_12", "taxc-tctb-formplugin", new Object[0]) + (i + 1) + ResManager.loadKDString("行的税务组织不能为空。", "OrgTakeRelationPlugin_13", "taxc-tctb-formplugin", new Object[0]);
				this.getView().showErrorNotification(info);
				// 中断
				return false;
			}
			DynamicObjectCollection accountorgs = taxOrg.getDynamicObjectCollection(ACCOUNTORG_ENTITY);
			//单据体核算组织为空，不能保存
			if(accountorgs.size() == 0) {
				// A tax row with no accounting rows cannot be saved.
				String info = ResManager.loadKDString("第", "OrgTakeRelationPlugin_12", "taxc-tctb-formplugin", new Object[0]) + (i + 1) + ResManager.loadKDString("行的  ", "OrgTakeRelationPlugin_14", "taxc-tctb-formplugin", new Object[0]) + taxOrgName + ResManager.loadKDString(" 未选择核算组织。", "OrgTakeRelationPlugin_15", "taxc-tctb-formplugin", new Object[0]);
				this.getView().showTipNotification(info);
				return false;
			}
			// Each accounting row is compared with all the others. The work grows with the square
			// of the total number of accounting rows.
			for (int j = 0; j < accountorgs.size(); j++) {
				DynamicObject accountorg = accountorgs.get(j);
				String accountOrgId = accountorg.getString(getPointId(ACCOUNTORG));
				String cmborgtypeId = accountorg.getString(getPointId(CMBORGTYPE));
				String accountOrgName = accountorg.getString("accountorg.name");
				// Dates are snapped to month boundaries in the same way save stores them, so
				// checks and stored records agree.
				Date startdate = DateUtils.getFirstDateOfMonth(accountorg.getDate(STARTDATE));
				Date enddate = DateUtils.getLastDateOfMonth(accountorg.getDate(ENDDATE));
				if (ObjectUtils.isEmpty(accountOrgId)) {
					showOrgDateNotification(i, taxOrgName, "", ResManager.loadKDString("不能为空。", "OrgTakeRelationPlugin_16", "taxc-tctb-formplugin", new Object[0]));
					return false;
				}
				if (ObjectUtils.isEmpty(cmborgtypeId)) {
					showOrgDateNotification(i, taxOrgName, ResManager.loadKDString("职能类型", "OrgTakeRelationPlugin_17", "taxc-tctb-formplugin", new Object[0]), ResManager.loadKDString("不能为空。", "OrgTakeRelationPlugin_16", "taxc-tctb-formplugin", new Object[0]));
					return false;
				}
				if (ObjectUtils.isEmpty(startdate)) {
					showOrgDateNotification(i, taxOrgName, accountOrgName, ResManager.loadKDString("取数有效期起不能为空。", "OrgTakeRelationPlugin_18", "taxc-tctb-formplugin", new Object[0]));
					return false;
				}
				// 有效期起大于 有效期止
				if (null != enddate && startdate.compareTo(enddate) >= 0) {
					// Refuses a row whose start is not before its end after snapping.
					showOrgDateNotification(i, taxOrgName, accountOrgName, ResManager.loadKDString("取数有效期止必须大于等于取数有效期起。", "OrgTakeRelationPlugin_19", "taxc-tctb-formplugin", new Object[0]));
					return false;
				}
				//当前行与其他行比较 
				boolean isEffective = false;
				// Same org under the same tax row with index k different from j: two open-ended
				// ranges always clash, otherwise they clash when either start lies in the other's
				// range.
				for (int k = 0; k < accountorgs.size(); k++ ) {
					DynamicObject comOrg = accountorgs.get(k);
					String comOrgId = comOrg.getString(getPointId(ACCOUNTORG));
					Date comStartdate = DateUtils.getFirstDateOfMonth(comOrg.getDate(STARTDATE));
					Date comEnddate = DateUtils.getLastDateOfMonth(comOrg.getDate(ENDDATE));
					// 存在相同的时间交集
					if (StringUtils.equalsIgnoreCase(accountOrgId, comOrgId) && k != j) {
						// The other row's start is checked here as well, before its dates are
						// compared.
						if (ObjectUtils.isEmpty(comStartdate)) {
							showOrgDateNotification(i, taxOrgName, accountOrgName, ResManager.loadKDString("取数有效期起不能为空。", "OrgTakeRelationPlugin_18", "taxc-tctb-formplugin", new Object[0]));
							return false;
						}
						if (Objects.isNull(enddate) && Objects.isNull(comEnddate)) {
							isEffective = true;
							break;
						} else if (DateUtils.isEffectiveDate(startdate, comStartdate, comEnddate) || DateUtils.isEffectiveDate(comStartdate, startdate, enddate)) {
							isEffective = true;
							break;
						}
					}
				}
				if (isEffective) {
					showOrgDateNotification(i, taxOrgName, accountOrgName, ResManager.loadKDString("存在相同的取数有效期。", "OrgTakeRelationPlugin_20", "taxc-tctb-formplugin", new Object[0]));
					return false;
				}

				//与其它税务组织下的核算组织比较, 存在相同生效区间
				for (int ic = 0; ic < taxOrgCollection.size(); ic++) {
					DynamicObject comTaxOrg = taxOrgCollection.get(ic);
					String comTaxOrgName = comTaxOrg.getString("taxorg.name");
					// A blank tax org name is reported while checking the other rows too, since
					// their names are used in the messages.
					if (StringUtils.isBlank(comTaxOrgName)) {
						String info = ResManager.loadKDString("第", "OrgTakeRelationPlugin_12", "taxc-tctb-formplugin", new Object[0]) + (ic + 1) + ResManager.loadKDString("行的税务组织不能为空。", "OrgTakeRelationPlugin_13", "taxc-tctb-formplugin", new Object[0]);
						this.getView().showErrorNotification(info);
						// 中断
						return false;
					}
					if (ic != i) {
						DynamicObjectCollection comAccountorgs = comTaxOrg.getDynamicObjectCollection(ACCOUNTORG_ENTITY);
						for (int jc = 0; jc < comAccountorgs.size(); jc ++) {
							DynamicObject comOrg = comAccountorgs.get(jc);
							String comOrgId = comOrg.getString(getPointId(ACCOUNTORG));
							String comAccountOrgName = comOrg.getString("accountorg.name");
							Date comStartdate = DateUtils.getFirstDateOfMonth(comOrg.getDate(STARTDATE));
							Date comEnddate = DateUtils.getLastDateOfMonth(comOrg.getDate(ENDDATE));
							if (ObjectUtils.isEmpty(comStartdate)) {
								showOrgDateNotification(ic, comTaxOrgName, comAccountOrgName, ResManager.loadKDString("取数有效期起不能为空。", "OrgTakeRelationPlugin_18", "taxc-tctb-formplugin", new Object[0]));
								return false;
							}
							// Unlike the sibling loop, there is no index exclusion here, since ic
							// != i already keeps the current tax row out.
							if (StringUtils.equalsIgnoreCase(accountOrgId, comOrgId)) {
								if (Objects.isNull(enddate) && Objects.isNull(comEnddate)) {
									isEffective = true;
									break;
								} else if (DateUtils.isEffectiveDate(startdate, comStartdate, comEnddate) || DateUtils.isEffectiveDate(comStartdate, startdate, enddate)) {
									isEffective = true;
									break;
								}
							}
						}
						if (isEffective) {
							// Names both tax organizations and the accounting org in one message.
							this.getView().showTipNotification(String.format(ResManager.loadKDString("税务组织(%1$s,%2$s)下存在有效期相同的核算组织：%3$s", "OrgTakeRelationPlugin_21", "taxc-tctb-formplugin",
									new Object[0]), taxOrgName, comTaxOrgName, accountOrgName));
							return false;
						}

					}

				}
			}

		}
		return true;
	}

	/**
	 * Builds the path to a reference's id property, for example "taxorg" becomes "taxorg.id".
	 */
	private String getPointId(String name) {
		return name + ".id";
	}

	/**
	 * After an F7 pick, checks each chosen id against the given grid and collects a "number +
	 * name" label for each duplicate found. isDuplicateOrg may already have deleted the duplicate
	 * row.
	 */
	@SuppressWarnings("unchecked")
	private void doRepetitionOrgCheck(AfterF7SelectEvent afterF7SelectEvent, String entity, String field, boolean isCheckDate) {
		String itemId;
		ListSelectedRowCollection listSelectedRows = afterF7SelectEvent.getListSelectedRowCollection();
		List<Object> inputValues = afterF7SelectEvent.getInputValues();
		List<String> duplicateOrg = new ArrayList<>(8);
		// Ids come from the list selection when there is one, otherwise from values typed into the
		// field. With neither, nothing is checked and no tip is shown.
		if (!CollectionUtils.isEmpty(listSelectedRows)) {
			for (ListSelectedRow selectedRow : listSelectedRows) {
				itemId = String.valueOf(selectedRow.getPrimaryKeyValue());
				DynamicObject org = isDuplicateOrg(itemId, entity, field, isCheckDate);
				if (org != null) {
					duplicateOrg.add(org.getString("number") + org.getString("name"));
				}
			}
		} else if (CollectionUtils.isEmpty(listSelectedRows) && !ObjectUtils.isEmpty(inputValues)) {
			for (Object id : inputValues) {
				DynamicObject org = isDuplicateOrg(String.valueOf(id), entity, field, isCheckDate);
				if (org != null) {
					duplicateOrg.add(org.getString("number") + org.getString("name"));
				}
			}
		}
		// 提示重复的组织
		showOrgNotification(duplicateOrg, entity, field);

	}

	/**
	 * Shows nothing for an empty list. Otherwise the prefix depends on the grid checked, and the
	 * labels are joined with "、".
	 */
	private void showOrgNotification(List<String> list, String entity, String field) {
		if (list.size() > 0) {
			StringBuilder msg = new StringBuilder();
			msg.append(StringUtils.equalsIgnoreCase(entity, TAXORG_ENTITY) ? ResManager.loadKDString("已存在税务组织:", "OrgTakeRelationPlugin_22", "taxc-tctb-formplugin", new Object[0]) : ResManager.loadKDString("同一核算组织的有效期不允许存在交集：", "OrgTakeRelationPlugin_7", "taxc-tctb-formplugin", new Object[0]));
			msg.append(StringUtils.join(list.toArray(), "、"));
			String message = msg.toString();
			getView().showTipNotification(message);
		}
	}

	private void showOrgDateNotification(int i, String taxOrgName, String accountOrgName, String message) {
		// Builds "row N tax org" followed by the tax org name, the accounting org name and the
		// message, with no separators. N counts from 1.
		String info = ResManager.loadKDString("第", "OrgTakeRelationPlugin_12", "taxc-tctb-formplugin", new Object[0]) + (i + 1) + ResManager.loadKDString("行的税务组织", "OrgTakeRelationPlugin_23", "taxc-tctb-formplugin", new Object[0]) + taxOrgName + accountOrgName + message;
		this.getView().showTipNotification(info);
	}

	/**
	 * 存在重复组织，重复则移除
	 */
	private DynamicObject isDuplicateOrg(String id, String entity, String field, boolean isCheckDate) {
		// 获取当前所选的税务组织行
		EntryGrid orgList = this.getControl(TAXORG_ENTITY);
		// Relies on at least one selected tax row. It is read before the loop for the accounting
		// case below.
		DynamicObject taxOrg = getModel().getEntryRowEntity(TAXORG_ENTITY, orgList.getSelectRows()[0]);
		// For the accounting grid this counts only the rows under the current tax row.
		int size = getModel().getEntryRowCount(entity);
		int count = 0;
		Date startdate;
		Date enddate;
		for (int i = 0; i < size; i++) {
			DynamicObject orgObject = (DynamicObject) getModel().getValue(field, i);
			// Counts rows whose org id matches, compared without regard to case. The picked value
			// is already in the grid, so one match is that row itself and a second match means a
			// duplicate.
			if (!ObjectUtils.isEmpty(orgObject) && id.equalsIgnoreCase(orgObject.getString("id"))) {
				count++;
				if (isCheckDate) {
					// 获取日期
					startdate = ObjectUtils.isEmpty(getModel().getValue(STARTDATE, i)) ? null : DateUtils.getFirstDateOfMonth((Date) getModel().getValue(STARTDATE, i));
					// When dates are checked, a matching row whose range does not include the
					// current date is taken back out of the count, so rows from other periods do
					// not make a duplicate.
					enddate = ObjectUtils.isEmpty(getModel().getValue(ENDDATE, i)) ? null : DateUtils.getLastDateOfMonth((Date) getModel().getValue(ENDDATE, i));
					//被选中时，取当前时间作为新行起点
					Date addStartDate = new Date();
					if (!ObjectUtils.isEmpty(startdate) && !DateUtils.isEffectiveDate(addStartDate, startdate, enddate)) {
						count--;
					} else if (ObjectUtils.isEmpty(startdate) && !ObjectUtils.isEmpty(enddate)) {
						// A row with only an end date stops counting once the current date is past
						// that end.
						if (addStartDate.compareTo(enddate) > 0) {
							count--;
						}
					}
				}
				// On the second counted match, row i is deleted. For tax orgs this happens always;
				// for accounting orgs only when the id is the selected tax org itself, so other
				// accounting duplicates are reported but kept.
				if (count > 1) {
					if (StringUtils.equalsIgnoreCase(field, TAXORG)) {
						this.getModel().deleteEntryRow(entity, i);
					} else if (StringUtils.equalsIgnoreCase(field, ACCOUNTORG) && StringUtils.equalsIgnoreCase(taxOrg.getString(getPointId(TAXORG)), id)) {
						this.getModel().deleteEntryRow(entity, i);
					}
					// Returns the matched organization to label the tip.
					return orgObject;
				}
			}

		}
		// Returns null when no second counting match was found.
		return null;
	}

	/**
	 * 获取权限能管理的组织
	 */
	private List<Long> getPermOrgs() {
		// Returns null when the user has permission on all organizations or the list is empty, and
		// the tax-org F7 then adds no permission filter.
		List<Long> orgIds = null;
		// 获取用户能够查看的组织
		HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs(getView());
		if (!hasPermOrgResult.hasAllOrgPerm() && hasPermOrgResult.getHasPermOrgs().size() > 0) {
			orgIds = hasPermOrgResult.getHasPermOrgs();
		}
		return orgIds;
	}

	/**
	 * Returns this plugin, used as the target for the delete confirmation callbacks.
	 */
	private IFormPlugin getForm() {
		return this;
	}

}
