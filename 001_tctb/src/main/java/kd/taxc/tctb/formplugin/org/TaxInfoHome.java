/*
 * Runs a page with an organization tree on the left and, on the right, one of two views. In menu
 * mode (custom parameter "menuFlag" equal to "true") it shows a bill list of tax-main records.
 * Otherwise it shows the selected organization's tax-main bill embedded in a container, with a
 * listbox of its taxation-system records. Tree clicks, listbox clicks, toolbar operations and
 * dialog answers all end in changeNode, which rebuilds the right side. The page cache carries the
 * state they share: CURRENT_ORG, NEW_ORG, pageid, "pkid"+org, "addNew"+org, new_itemid and the
 * permission keys. afterCreateNewData must fill the permission keys first, because the permission
 * checks and the list filter read them later.
 */
package kd.taxc.tctb.formplugin.org;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ListboxItem;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.ext.form.control.Listbox;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.taxc.bdtaxr.common.constant.bastax.TaxcOrgConstant;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.OperateCodeEnum;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.helper.TaxcCombineDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;
import kd.taxc.bdtaxr.common.util.OperatorDialogUtils;
import kd.taxc.common.util.EmptyCheckUtils;
import kd.taxc.common.util.PermissionUtils;
import kd.taxc.common.util.SearchUtil;
import kd.taxc.common.util.StringUtil;
import kd.taxc.common.util.TreeUtils;
import kd.taxc.tctb.business.taxcmain.TaxcMainBusiness;
import kd.taxc.tctb.common.constant.OrgConstant;
import kd.taxc.tctb.common.constant.TaxInfoConstant;
import kd.taxc.tctb.common.util.DevprotalBizAppUtil;
import kd.taxc.tctb.formplugin.util.TaxPayerTypeUtil;
import kd.taxc.util.SystemParamUtil;

import org.apache.commons.collections.CollectionUtils;

/**
 * One instance serves as the listener for tree node clicks, bill-list hyperlinks, listbox clicks
 * and list data provider creation; registerListener and initialize attach it to those controls.
 */
public class TaxInfoHome extends AbstractFormPlugin implements TreeNodeClickListener, HyperLinkClickListener, ListboxClickListener, CreateListDataProviderListener {
	
	private static Log LOGGER = LogFactory.getLog(TaxInfoHome.class);
	private static final String KEY_TREEVIEW = "orgtree";
	private static final String KEY_SEARCH = "entitysearchap";
	/**
	 * Entity used for every tax-main load, operation and form this page opens.
	 */
	private static final String MAIN_ENTITY = "tctb_tax_main";
	private static final String KEY_CONTENT = "splitpanelap_right";
	private static final String KEY_TOOLBAR = "toolbarap";
	private static final String TBLNEW = "tblnew";
	private static final String KEY_SAVE = "save";
	private static final String DELETE_KEY = "delete";
	private static final String SUBMIT_KEY = "submit";
	private static final String CANCEL_SUBMIT = "unsubmit";
	private static final String AUDIT_KEY = "audit";
	private static final String UNAUDIT = "unaudit";
	/**
	 * Page-cache key holding the org node whose bill is shown on the right; in form mode only
	 * changeNode writes it.
	 */
	private static final String CURRENT_ORG = "CURRENT_ORG";
	/**
	 * Page-cache key for the node the user clicked while an unsaved-change dialog was pending; the
	 * nodeClick callback and doOperate move to it, and changeNode removes it.
	 */
	private static final String NEW_ORG = "NEW_ORG";
	private static final String BARITEMAP1 = "baritemap1";
	/**
	 * Page-cache flag that treeNodeClick sets when the node text carries the forbidden prefix;
	 * changeNode reads it once, removes it and passes it to the child form under the same key.
	 */
	private static final String IS_FORBIDDEN = "isForbidden";
	/**
	 * Custom-parameter key that tells the child bill whether the org counts as an entity, as
	 * computed in changeNode.
	 */
	private static final String IS_ENTITY = "isEntity";
	/**
	 *  禁用状态为 3
	 */
	private static final String FORBIDDEN_STATUS = "3";
	/**
	 * Cached flags are strings, so the "true" flags are compared against this text rather than
	 * against a boolean.
	 */
	private static final String TRUE = "true";
	/**
	 * Page-cache key holding, as "true" or "false", whether a search matched no org the user may
	 * access.
	 */
	private static final String NO_RIGHT = "noRight";

	private static final String KEY_REFRESH = "refresh";
	
	/**
	 * Listbox holding one item per taxation-system record of the current org; item ids are
	 * tax-main ids, or the org id for a new-record placeholder.
	 */
	private static final String LISTBOXAP = "listboxap";
	/**
	 * Container into which changeNode and changeListbox open the child bill with
	 * ShowType.InContainer.
	 */
	private static final String FLEXPANELAP = "flexpanelap";

    private static final String KEY_IMPORT = "importdata";
    private static final String KEY_EXPORT = "exportlist";
    private static final String IMPORT_DETAILS = "importdetails";
    private static final String EXPORT_DETAILS = "exportdetails";
	private static final String VIEWFLOWCHART = "viewflowchart";
	
	
	@Override
    public void registerListener(EventObject e) {
		super.registerListener(e);
        
        Search search = this.getControl(KEY_SEARCH);
        IFormView view = this.getView();
        IPageCache pageCache = this.getPageCache();
        TreeView treeView = this.getControl(KEY_TREEVIEW);
        search.addEnterListener(new SearchEnterListener() {
            
            @Override
            public void search(SearchEnterEvent searchEnterEvent) {
                // Before the tree search runs, the permission result for the raw text is stored
                // under NO_RIGHT. The tree search itself uses the lowercased, trimmed text and
                // matches on the "number" data key as well as the node text.
                if (!StringUtil.isEmpty(searchEnterEvent.getText())) {
                	List<String> dataKey = new ArrayList<>();
                	dataKey.add("number");
    				pageCache.put(NO_RIGHT, String.valueOf(currentOrgNoRightBySearch(pageCache, searchEnterEvent.getText())));
                    SearchUtil.searchMember(searchEnterEvent.getText().toLowerCase().trim(), false, view, pageCache, treeView, KEY_TREEVIEW,dataKey);
                } else {
                    // With empty input the cached result list is cleared and a tip is shown; no
                    // search runs.
                    TaxInfoHome.this.getPageCache().put("_resultlist", null);
                    TaxInfoHome.this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u8f93\u5165\u7f16\u7801\u6216\u540d\u79f0\u540e\u6309\u56de\u8f66\u952e", "TaxInfoHome_0", "taxc-tctb-formplugin", new Object[0]));
                }
            }
        });
        // The step buttons are routed to click(), which walks the tree through the cached search
        // matches.
        addClickListeners(new String[]{"searchbefore", "searchnext"});
        
        BillList billList = this.getControl("billlistap");
        billList.addHyperClickListener(this);
        // The filter listener adds the China-only and org filters each time the list builds its
        // query.
        billList.addSetFilterListener(this::setBillListFilter);
        Listbox box = this.getView().getControl(LISTBOXAP);
        box.addListboxClickListener(this);
	}
	
    @Override
    public void createListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection dyos = super.getData(start, limit);
                // An empty page returns at once and skips the tax-org query.
                if (dyos.isEmpty()) {
                    return dyos;
                }
                // Only rows with an orgid contribute ids; the same rows are skipped again in the
                // loops below.
                List<Long> orgIds = dyos.stream().filter(obj -> !ObjectUtils.isEmpty(obj.getDynamicObject("orgid")))
                        .map(obj -> obj.getDynamicObject("orgid").getLong(TaxcOrgConstant.ID))
                        .collect(Collectors.toList());
                // One batched lookup for the whole page. When the result is null or not
                // successful, the rows are returned as loaded.
                TaxResult<List<DynamicObject>> result
                        = TaxcOrgDataServiceHelper
                        .queryTaxcOrgByOrgIdsAndTaxationsysId(orgIds, null, true);
                if (result != null && result.isSuccess()) {
                    List<DynamicObject> taxOrgs = result.getData();

                    // In overseas mode each tax org has one entry per taxation system, so entries
                    // are keyed by org id plus system id, e.g. org 100 with system 7 becomes
                    // "100_7".
                    if (SystemParamUtil.isOverseasTaxOrg(OrgUnitServiceHelper.getRootOrgId())) {
                        Map<String, DynamicObject> map = new HashMap<>(50);
                        String key = null;
                        for (DynamicObject taxOrg : taxOrgs) {
                            for (DynamicObject entry : taxOrg.getDynamicObjectCollection("entryentity")) {
                                key = taxOrg.getLong("org.id") + "_" + entry.getLong("entry_taxationsys.id");
                                // When two entries produce the same key, the later one overwrites
                                // the earlier.
                                map.put(key, entry);
                            }
                        }

                        DynamicObject entry = null;
                        String status = null;
                        for (DynamicObject obj : dyos) {
                            // Rows without an org or a taxation system cannot form a key and keep
                            // their stored values.
                            if (obj.getDynamicObject("orgid") == null ||
                                    obj.getDynamicObject("taxationsys") == null) {
                                continue;
                            }
                            key =
                                    obj.getDynamicObject("orgid").getLong(TaxcOrgConstant.ID) + "_"
                                            + obj.getDynamicObject("taxationsys").getLong("id");
                            entry = map.get(key);
                            if (!ObjectUtils.isEmpty(entry)) {
                                obj.set("taxpayer", entry.getString("entry_taxpayer"));
                                obj.set("unifiedsocialcode", entry.getString("entry_unifiedsocialcode"));
                                // An entry status of "0" (compared case-insensitively) maps to
                                // FORBIDDEN_STATUS "3"; any other value, null included, maps to
                                // "2".
                                status = "0".equalsIgnoreCase(entry.getString("entry_status")) ? FORBIDDEN_STATUS : "2";
                                obj.set("status", status);
                                obj.set("isentity", entry.getBoolean("entry_istaxpayer"));
                            }
                        }

                    } else {
                        // In domestic mode the lookup is by org id alone. The row's taxation
                        // system only has to be non-null, and when tax orgs repeat an org id the
                        // last one wins.
                        Map<Long, DynamicObject> map = new HashMap<>(50);
                        for (DynamicObject taxOrg : taxOrgs) {
                            map.put(taxOrg.getLong("org.id"), taxOrg);
                        }

                        DynamicObject org = null;
                        String status = null;
                        for (DynamicObject obj : dyos) {
                            if (obj.getDynamicObject("orgid") == null ||
                                    obj.getDynamicObject("taxationsys") == null) {
                                continue;
                            }
                            org = map.get(obj.getDynamicObject("orgid").getLong(TaxcOrgConstant.ID));
                            if (!ObjectUtils.isEmpty(org)) {
                                obj.set("taxpayer", org.getString("taxpayer"));
                                obj.set("unifiedsocialcode", org.getString("unifiedsocialcode"));
                                // Same status mapping as the overseas branch, read from the tax
                                // org's own status field.
                                status = "0".equalsIgnoreCase(org.getString("status")) ? FORBIDDEN_STATUS : "2";
                                obj.set("status", status);
                                obj.set("isentity", org.getBoolean("istaxpayer"));
                            }
                        }
                    }
                }

                return dyos;
            }
        });
    }
    

    @Override
    public void click(EventObject evt) {
        // Only the two search-step buttons are handled; SearchUtil moves the tree focus to the
        // previous or next match cached by the search listener.
        String key = ((Control)evt.getSource()).getKey();
        if ("searchbefore".equals(key) || "searchnext".equals(key)) {
            String[] btns = new String[]{"searchbefore", "searchnext"};
            SearchUtil.getLeftOrRight(this.getPageCache(), this.getView(), key, 
            		(TreeView)this.getControl(KEY_TREEVIEW), btns, KEY_TREEVIEW);
        }
    }
    
	
	
	@Override
	public void initialize() {
		TreeView tree = this.getView().getControl(KEY_TREEVIEW);
	    tree.addTreeNodeClickListener(this);
	    
	    this.addItemClickListeners(KEY_TOOLBAR);
	    
	    BillList billList = this.getControl("billlistap");
		billList.addCreateListDataProviderListener(this);
	}
	
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		String pageid = this.getPageCache().get("pageid");
		if (pageid == null) {
			return;
		}
		IFormView childView = getView().getView(pageid);
		if (null == childView) {
			return;
		}
		// confirmChange shows the dialog as a side effect, so it must not be called when no child
		// view exists; the two returns above guard that.
		boolean change = confirmChange(childView);
		if (change) {
			e.setCancel(true);
		}
		
		// Runs whether or not the close was cancelled. A saved child record (id above zero) hands
		// its org id back to the opener, unless doOperate marked the page as closing after a
		// delete.
		Long id = (Long) childView.getModel().getValue("id");
    	if (id != null && id > 0) {
    		DynamicObject org = (DynamicObject)childView.getModel().getValue("orgid");
        	if (null != org) {
        		String deleteClose = this.getPageCache().get("deleteClose");
        		if (StringUtil.isEmpty(deleteClose)) {
        			this.getView().returnDataToParent(org.getLong("id"));
				}
        	}
   	}
	}
	
	@Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
		if("close".equals(e.getCallBackId())) {
			// new_itemid is set by listboxClick when the user picks another listbox item while the
			// child is dirty; its presence separates "switch record" from "close page".
			String newItemid = this.getPageCache().get("new_itemid");
			// Discard and close: the child is marked clean so beforeClosed does not prompt again,
			// and its period cache and the org's add-new flag are dropped before closing.
			if ((e.getResult() == MessageBoxResult.Yes) && StringUtil.isBlank(newItemid)) {
				String pageid = this.getPageCache().get("pageid");
				IFormView childView = getView().getView(pageid);
				childView.getModel().setDataChanged(false);
				clearZzsPeriodCache(childView);
				//存在【新增节点】，在取消添加时，需清除当前组织新增处理权
				this.getPageCache().remove("addNew" + this.getPageCache().get(CURRENT_ORG));
				this.getView().close();
			} else if ((e.getResult() == MessageBoxResult.Yes) && StringUtil.isNotBlank(newItemid)) {
				String nodeId = this.getPageCache().get(CURRENT_ORG);
				this.getPageCache().put("pkid" + nodeId, newItemid);
				//直接退出，不需要保存，清除新增处理的权限
				if (StringUtil.isNotBlank(this.getPageCache().get("addNew" + this.getPageCache().get(CURRENT_ORG)))) {
					this.getPageCache().remove("addNew" + this.getPageCache().get(CURRENT_ORG));
				}
				changeNode(nodeId);
				this.getPageCache().remove("new_itemid");
			} else if ((e.getResult() == MessageBoxResult.No)) {
				boolean saved = doOperate(KEY_SAVE);
				if (saved && StringUtil.isBlank(newItemid)) {
					//保存成功，清除新增处理的权限
					this.getPageCache().remove("addNew" + this.getPageCache().get(CURRENT_ORG));
					this.getView().close();
				} else if (!saved && StringUtil.isNotBlank(this.getPageCache().get("addNew" + this.getPageCache().get(CURRENT_ORG)))) {
					Listbox listbox = this.getControl(LISTBOXAP);
					listbox.activeItem(this.getPageCache().get(CURRENT_ORG));
				}
				
			}else if (e.getResult() == MessageBoxResult.Cancel) {
				Listbox listbox = this.getControl(LISTBOXAP);
				IFormView childView = getChildView();
				if (Objects.nonNull(childView)) {
					Object pkId = ((BillShowParameter)childView.getFormShowParameter()).getPkId();
					if (Objects.nonNull(pkId)) {
						listbox.activeItem(String.valueOf(pkId));
					} else {
						listbox.activeItem(this.getPageCache().get(CURRENT_ORG));
					}
				}
			}
			
		} else if("nodeClick".equals(e.getCallBackId())){
			// Save and move on. On success doOperate has already switched to the NEW_ORG node, so
			// only the flags are cleared here. On failure the tree focus returns to the current
			// node.
			if ((e.getResult() == MessageBoxResult.No)) {
				boolean saved = doOperate(KEY_SAVE);
				if (saved) {
					this.getPageCache().remove("addNew" + this.getPageCache().get(CURRENT_ORG));
					this.getPageCache().remove("new_itemid");
				} else {
					TreeView treeView = this.getControl(KEY_TREEVIEW);
					String nodeId = this.getPageCache().get(CURRENT_ORG);
					TreeNode node = TreeUtils.getTreeNode(this.getPageCache(), treeView, nodeId);
					treeView.focusNode(node);
				}
			}  else if (e.getResult() == MessageBoxResult.Yes) {
				// Discard and move on: the stored NEW_ORG node is opened, after the period cache
				// and the add-new flag of the org being left are cleared.
				String nodeId = this.getPageCache().get(NEW_ORG);
				String pageid = this.getPageCache().get("pageid");
				IFormView childView = getView().getView(pageid);
				clearZzsPeriodCache(childView);
				this.getPageCache().remove("addNew" + this.getPageCache().get(CURRENT_ORG));
				this.getPageCache().remove("new_itemid");
				
				changeNode(nodeId);
			} else if (e.getResult() == MessageBoxResult.Cancel) {
				// Keep editing: only the tree focus is restored; the child form stays as it is.
				String nodeId = this.getPageCache().get(CURRENT_ORG);
				TreeView treeView = this.getControl(KEY_TREEVIEW);
				TreeNode node = TreeUtils.getTreeNode(this.getPageCache(), treeView, nodeId);
				treeView.focusNode(node );
			} else {
				// Any other result refocuses the current node and fires a node click for it.
				// Because that id equals CURRENT_ORG, treeNodeClick calls changeNode directly and
				// reloads the child.
				String nodeId = this.getPageCache().get(CURRENT_ORG);
				TreeView treeView = this.getControl(KEY_TREEVIEW);
				TreeNode node = TreeUtils.getTreeNode(this.getPageCache(), treeView, nodeId);
				treeView.focusNode(node );
				
				treeView.treeNodeClick(node.getParentid(), node.getId());
			}
		} else if (e.getCallBackId() != null && e.getCallBackId().contains("SharingScheme")) {
			// confirmNewSharingScheme 加入上级自动共享方案
			// removeOldSharingScheme 取消沿用原上级自动共享方案
			// confirmNewSharingScheme-removeOldSharingScheme 加入上级自动共享方案再取消沿用原上级自动共享方案
			try {
				ApiResult result = null;
				if ("confirmNewSharingScheme".equals(e.getCallBackId())) {
					if ((e.getResult() == MessageBoxResult.Yes)) {
						result = callSharingSchemeService("addToSharingScheme");
					}
				} else if ("removeOldSharingScheme".equals(e.getCallBackId())) {
					if ((e.getResult() == MessageBoxResult.Yes)) {
						result = callSharingSchemeService("removeFromOldSharingScheme");
					}
				} else if (("confirmNewSharingScheme-removeOldSharingScheme").equals(e.getCallBackId())) {
					if ((e.getResult() == MessageBoxResult.Yes)) {
						result = callSharingSchemeService("addToSharingScheme");
					}
					this.getView().showConfirm(
		                    ResManager.loadKDString("\u662f\u5426\u53d6\u6d88\u6cbf\u7528\u539f\u4e0a\u7ea7\u81ea\u52a8\u5171\u4eab\u65b9\u6848\uff1f", "TaxInfoHome_1", "taxc-tctb-formplugin", new Object[0]),
		                    MessageBoxOptions.YesNo, new ConfirmCallBackListener("removeOldSharingScheme", this));
				}
				// A null result means the user answered No or the child had no tax org, so no
				// notification is shown.
				if (result != null) {
					if (result.getSuccess()) {
						this.getView()
						.showSuccessNotification(ResManager.loadKDString("\u64cd\u4f5c\u6210\u529f", "TaxInfoHome_2", "taxc-tctb-formplugin", new Object[0]));
					} else {
						this.getView()
						.showErrorNotification(ResManager.loadKDString("\u64cd\u4f5c\u5931\u8d25", "TaxInfoHome_3", "taxc-tctb-formplugin", new Object[0]));
					}
				}
			} catch (Exception ex) {
				this.getView().showErrorNotification(
	                    ResManager.loadKDString("\u64cd\u4f5c\u5931\u8d25", "TaxInfoHome_3", "taxc-tctb-formplugin", new Object[0]));
				LOGGER.error("SharingSchemeAutoSharService-" + e.getCallBackId() + "-Error", ex);
			}

		}
	}
	
	/**
	 * Removes the child page-cache entry "zzs,period,<pk>", which confirmChange and treeNodeClick
	 * count as unsaved period data. Does nothing when there is no child or the child has no pk.
	 */
	private void clearZzsPeriodCache(IFormView childView) {
		if (Objects.isNull(childView)) {
			return;
		}
		FormShowParameter formShowParameter = childView.getFormShowParameter();
		// The child is always opened through a BillShowParameter in changeNode or changeListbox,
		// so this cast relies on that.
		Object pkId = ((BillShowParameter)formShowParameter).getPkId();
		if (Objects.nonNull(pkId)) {
			childView.getPageCache().remove("zzs,period," + pkId);
		}
	}

	/**
	 * Calls the named method of the sharing-scheme service with the child's tax-org id. Returns
	 * null when the child has no tax org, and a failed result when there is no child view.
	 */
	private ApiResult callSharingSchemeService(String method) {
		ApiResult result = null;
		IFormView childView = getChildView();
		if (childView != null) {
			DynamicObject taxorg = (DynamicObject) childView.getModel().getValue("taxorg");
			if (taxorg != null) {
				Long orgid = taxorg.getLong("id");
				result = (ApiResult) DispatchServiceHelper.invokeBizService("taxc", "bdtaxr",
						"SharingSchemeAutoSharService", method, new Object[] { orgid });
			}
			return result;
		} else {
			return ApiResult.fail("can't get childView");
		}
	}
	
	@Override
    public void closedCallBack(ClosedCallBackEvent evt) {
		// Only the tax-main list opened by openTaxMainListform uses "closeimport"; on its close
		// the current org is reloaded so imported changes appear.
		if ("closeimport".equals(evt.getActionId())) {
            changeNode(this.getPageCache().get(CURRENT_ORG));
        }
    }
	
	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String key = evt.getItemKey();
		if (StringUtils.equalsIgnoreCase(key, KEY_REFRESH)) {
			this.afterCreateNewData(null);
		}
	}
	
	@Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		String key = afterDoOperationEventArgs.getOperateKey();
		if (KEY_IMPORT.equals(key) || KEY_EXPORT.equals(key) || StringUtils.equalsIgnoreCase(key, VIEWFLOWCHART)) {
			openTaxMainListform();
        } else if (StringUtils.equalsIgnoreCase(key, IMPORT_DETAILS)) {
        	viewImportdetails();
        } else if (StringUtils.equalsIgnoreCase(key, EXPORT_DETAILS)) {
        	viewExportdetails();
        } else if (StringUtils.equalsIgnoreCase(key,"donothingadd")){
			// In menu mode a new tab of this same form opens with listOrgId and an "addNew<id>"
			// parameter, so afterCreateNewData starts that tab in add-new. In form mode the flag
			// is set in this page and the org is reloaded as a blank bill.
			boolean menuFlag = getMenuFlag();
			if (menuFlag) {
				FormShowParameter showParameter = new FormShowParameter();
				showParameter.setFormId("tctb_tax_info_home");
				showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
				showParameter.setShowTitle(true);
				Object nodeId = getCurrentNodeId();
				Map<String,Object> customParams = new HashMap<>(8);
				customParams.put("listOrgId", nodeId);
				customParams.put("addNew"+nodeId, true);
				showParameter.setCustomParams(customParams);
				getView().showForm(showParameter);
			}else {
				String nodeId = getPageCache().get(CURRENT_ORG);
				getPageCache().put("addNew" + nodeId, TRUE);
				changeNode(nodeId);
			}
		}
		BillList billlistap = this.getControl("billlistap");
		ListSelectedRowCollection selectedRows = billlistap.getSelectedRows();
		boolean menuFlag = getMenuFlag();
		// Menu mode with no rows selected for a lifecycle key shows a tip and runs nothing.
		if (menuFlag && EmptyCheckUtils.isEmpty(selectedRows) && isOperateKey(key)) {
			this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u9009\u62e9\u8981\u6267\u884c\u7684\u6570\u636e\u3002", "TaxInfoHome_4", "taxc-tctb-formplugin", new Object[0]));
		} else if (menuFlag && EmptyCheckUtils.isNotEmpty(selectedRows) && isOperateKey(key)) {
			// Primary keys are cast to Long. The full records are loaded and the operation runs
			// straight on MAIN_ENTITY, without any child form.
			List<Long> pkidList = Arrays.stream(selectedRows.getPrimaryKeyValues()).map(x -> (Long) x)
					.collect(Collectors.toList());
			DynamicObject[] objects = TaxcMainBusiness.getTaxMainInfoByIds(pkidList);
			OperationResult operationResult = OperationServiceHelper.executeOperate(key, MAIN_ENTITY, objects,
					OperateOption.create());
			if (operationResult.isSuccess()) {
				this.getView().showSuccessNotification(TaxInfoConstant.getSuccessOperate(key));
			} else {
				this.getView().showOperationResult(operationResult, OperateCodeEnum.getByCode(key));
			}
			// The list reloads only if at least one record succeeded. A delete also clears the
			// selection first, so removed rows are not left selected.
			if (operationResult.getSuccessPkIds().size() > 0) {
				if (DELETE_KEY.equals(key)) {
					billlistap.clearSelection();
				}
				refreshView();
			}
		} else if(EmptyCheckUtils.isNotEmpty(key) && key.equals("donothing")){
			doOperate(KEY_SAVE);
		} else if (isOperateKey(key)) {
			doOperate(key);
		}
		


	}


	/**
	 * Reloads the focused tree node through changeNode, so the filter and the child are rebuilt.
	 * With no focused node, the list only refreshes its data.
	 */
	protected void refreshView() {
		BillList billlistap = this.getControl("billlistap");
		Object nodeId = getCurrentNodeId();
		if (nodeId != null) {
			changeNode(nodeId.toString());
		}  else {
			billlistap.refreshData();
		}
	}


	/**
	 * Returns the focused node's id from the tree state, or null when the tree, its state or a
	 * focused node is missing.
	 */
	protected Object getCurrentNodeId() {
		TreeView treeView = this.getControl(KEY_TREEVIEW);
		Object nodeId = null;
		if (treeView != null && treeView.getTreeState() != null && treeView.getTreeState().getFocusNode() != null) {
			nodeId = treeView.getTreeState().getFocusNode().get("id");
		}
		return nodeId;
	}


	/**
	 * True for the five lifecycle keys only; save is handled on its own through
	 * doOperate(KEY_SAVE).
	 */
	private boolean isOperateKey(String key) {
		return DELETE_KEY.equals(key) || SUBMIT_KEY.equals(key) || CANCEL_SUBMIT.equals(key)
				|| AUDIT_KEY.equals(key) || UNAUDIT.equals(key);
	}
	
	/**
	 * Finds the TaxInfoMain plugin among the child's plugins (the last match wins) and runs the
	 * operation there. Returns false only when there is no child or the operation fails, and
	 * returns true when the child has no such plugin.
	 */
	private boolean doOperate(String operateKey) {
		IFormView childView = getChildView();
		if (null == childView) {
			return false;
		}
		FormViewPluginProxy pluginProxy = (FormViewPluginProxy)childView.getService(FormViewPluginProxy.class);
		List<IFormPlugin> pluginList = pluginProxy.getPlugIns();
		TaxInfoMain taxInfoMain = null;
		for (IFormPlugin plugin : pluginList) {
			if (plugin instanceof TaxInfoMain) {
				taxInfoMain = (TaxInfoMain)plugin;
			}
		}
		if (taxInfoMain != null) {
			OperationResult result = taxInfoMain.doOperate(operateKey);
			if (!result.isSuccess()) {
				this.getView().showOperationResult(result);
				// A failure writes a log entry; saveOperateDialog records one only for save.
				saveOperateDialog(childView.getModel().getDataEntity(true).getString("number"), operateKey, false);
				return false;
			} else {
				// Marking the model clean on success stops the next node or item switch from
				// prompting for changes that are already saved.
				childView.getModel().setDataChanged(false);
			}
			// The status is read from the entity after the operation and written back to the
			// model. sendFormAction then pushes the embedded child's updates to the client.
			String billstatus = childView.getModel().getDataEntity(true).getString("billstatus");
			childView.getModel().setValue("billstatus", billstatus);
			this.getView().sendFormAction(childView);
			setOperateVisable(billstatus, operateKey);
			this.getView().showSuccessNotification(TaxInfoConstant.getSuccessOperate(operateKey));
			// After a save, or a submit in form mode, the saved pk is cached under the current org
			// before nodeId may be replaced by a pending NEW_ORG. For example, saving org 10 while
			// NEW_ORG is 20 caches pkid10 and opens org 20.
			if (KEY_SAVE.equals(operateKey) || (SUBMIT_KEY.equals(operateKey) && !getMenuFlag())) {
				this.getPageCache().remove("new_itemid");
				//最近一次新增处理的权限，在保存后清除掉，以便判断取消操作
				String nodeId = this.getPageCache().get(CURRENT_ORG);
				this.getPageCache().remove("addNew" + nodeId);
				// Reads the first successful pk, so a successful result must carry at least one.
				this.getPageCache().put("pkid" + nodeId, String.valueOf(result.getSuccessPkIds().get(0)));
				clearZzsPeriodCache(childView);
				String newNodeId = this.getPageCache().get(NEW_ORG);
				if (StringUtil.isNotBlank(newNodeId)) {
					nodeId = newNodeId;
				}
				changeNode(nodeId);
			}
			// 提交后处理共享方案
			if (SUBMIT_KEY.equals(operateKey)) {
				this.postSaveProcess(childView);
			}
			saveOperateDialog(childView.getModel().getDataEntity(true).getString("number"), operateKey, true);
			BillList billlistap = this.getControl("billlistap");
			billlistap.refresh();
			// The deleteClose marker stops beforeClosed from returning the deleted record's org to
			// the opener.
			if(DELETE_KEY.equals(operateKey)) {
				this.getPageCache().put("deleteClose", DELETE_KEY);
				this.getView().close();
			}
		}
		return true;
	}


	/**
	 * Writes an operation-log entry under the tctb app with the bill number in the message, for
	 * save only; other keys write nothing.
	 */
	private void saveOperateDialog(String number,String operateKey, Boolean result){
		String saveOperateName = ResManager.loadKDString("\u4fdd\u5b58", "TaxInfoHome_5",
				"taxc-tctb-formplugin", new Object[0]);
		String appid = DevprotalBizAppUtil.getTaxcAppByNumber("tctb");
		if(KEY_SAVE.equals(operateKey) && !result) {
			OperatorDialogUtils.operateDialogByAppid(appid, MAIN_ENTITY, saveOperateName,
					String.format(ResManager.loadKDString("\u7f16\u53f7%1$s\uff0c\u4fdd\u5b58\u5931\u8d25", "TaxInfoHome_6", "taxc-tctb-formplugin", new Object[0]),number));
		}else if(KEY_SAVE.equals(operateKey)){
			OperatorDialogUtils.operateDialogByAppid(appid, MAIN_ENTITY, saveOperateName,
					String.format(ResManager.loadKDString("\u7f16\u53f7%1$s\uff0c\u4fdd\u5b58\u6210\u529f", "TaxInfoHome_7", "taxc-tctb-formplugin", new Object[0]),number));
		}

	}



	/**
	 * Sets toolbar visibility for the bill status. Menu mode always gets the list set with save
	 * hidden. In form mode "B" shows submit disabled with audit and unsubmit enabled; "C" shows
	 * only new, audit (disabled) and unaudit. Every other status, null included, shows new, save,
	 * delete and submit.
	 */
	private void setOperateVisable(String billstatus, String operateKey) {
		boolean menuFlag = getMenuFlag();
		if (menuFlag) {
			this.getView().setVisible(Boolean.valueOf(false), new String[]{KEY_SAVE});
			this.getView().setVisible(Boolean.valueOf(true),
					new String[]{TBLNEW, DELETE_KEY, SUBMIT_KEY, CANCEL_SUBMIT, AUDIT_KEY, UNAUDIT, BARITEMAP1});
		} else {
			if ("B".equals(billstatus)) {
				this.getView().setVisible(Boolean.valueOf(false), new String[]{KEY_SAVE, DELETE_KEY, UNAUDIT, BARITEMAP1, VIEWFLOWCHART});
				this.getView().setEnable(Boolean.valueOf(false), new String[]{SUBMIT_KEY});
				this.getView().setVisible(Boolean.valueOf(true), new String[]{TBLNEW, SUBMIT_KEY, CANCEL_SUBMIT, AUDIT_KEY});
				this.getView().setEnable(Boolean.valueOf(true), new String[]{AUDIT_KEY, CANCEL_SUBMIT});
			} else if ("C".equals(billstatus)) {
				this.getView().setVisible(Boolean.valueOf(false), new String[]{KEY_SAVE, DELETE_KEY, SUBMIT_KEY, CANCEL_SUBMIT, BARITEMAP1, VIEWFLOWCHART});
				this.getView().setEnable(Boolean.valueOf(false), new String[]{AUDIT_KEY});
				this.getView().setVisible(Boolean.valueOf(true), new String[]{TBLNEW, AUDIT_KEY, UNAUDIT});
				this.getView().setEnable(Boolean.valueOf(true), new String[]{UNAUDIT});
			} else {
				this.getView().setVisible(Boolean.valueOf(false), new String[]{CANCEL_SUBMIT, AUDIT_KEY, UNAUDIT, BARITEMAP1, VIEWFLOWCHART});
				this.getView().setVisible(Boolean.valueOf(true), new String[]{TBLNEW, KEY_SAVE, DELETE_KEY, SUBMIT_KEY});
				this.getView().setEnable(Boolean.valueOf(true), new String[]{SUBMIT_KEY});
				// 反审核或撤销提交后刷新子界面
				if (StringUtil.equalsIgnoreCase(operateKey, UNAUDIT) || StringUtil.equalsIgnoreCase(operateKey, CANCEL_SUBMIT)) {
					IFormView childView = this.getChildView();
					if (null != childView) {
						childView.updateView();
						this.getView().sendFormAction(childView);
					}
				}

			}
		}
	}


	/**
	 * Opens the tax-main list as a modal. Its "closeimport" callback makes closedCallBack reload
	 * the current org.
	 */
	private void openTaxMainListform() {
		ListShowParameter showParameter = new ListShowParameter();
		showParameter.setFormId("bos_list");
		showParameter.setBillFormId(MAIN_ENTITY);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCloseCallBack(new CloseCallBack(this, "closeimport"));
		this.getView().showForm(showParameter);
	}
	
	/**
	 * Lists import logs for this entity created by the current user, in a new main tab.
	 */
	private void viewImportdetails() {
		ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setFormId("bos_list");
        listShowParameter.setBillFormId("bos_importlog");
        listShowParameter.getListFilterParameter().setFilter(new QFilter("sourceobj.number", "=", MAIN_ENTITY));
        listShowParameter.getListFilterParameter().getFilter().and(new QFilter("creator", "=", Long.parseLong(RequestContext.get().getUserId())));
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "closeimportlog"));
        this.getView().showForm(listShowParameter);
	}
	
	/**
	 * Same as viewImportdetails, over export logs.
	 */
	private void viewExportdetails() {
		ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setFormId("bos_list");
        listShowParameter.setBillFormId("bos_exportlog");
        listShowParameter.getListFilterParameter().setFilter(new QFilter("sourceobj.number", "=", MAIN_ENTITY));
        listShowParameter.getListFilterParameter().getFilter().and(new QFilter("creator", "=", Long.parseLong(RequestContext.get().getUserId())));
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "closeexportlog"));
        this.getView().showForm(listShowParameter);
	}
	
	/**
	 * Returns the embedded bill view registered under the cached pageid, or null before changeNode
	 * or changeListbox has shown one.
	 */
	private IFormView getChildView() {
		String pageid = this.getPageCache().get("pageid");
		if (pageid == null) {
			return null;
		}
		return getView().getView(pageid);
	}
	
	/**
     * 集成共享方案：保存后处理（ 更换上级 ）
     * 
     * @param childView
     */
	private void postSaveProcess(IFormView childView) {
        try {
            DynamicObject taxorg = (DynamicObject) childView.getModel().getValue("taxorg");
            DynamicObject taxationsys = (DynamicObject) childView.getModel().getValue("taxationsys");
            if (taxorg == null || taxationsys == null || !TaxationsysMappingEnum.CHN.getId().equals(taxationsys.getLong("id"))) {
                return;
            }
            Long orgid = taxorg.getLong("id");
            @SuppressWarnings("unchecked")
            Map<String, Object> parentConditionMap = 
            (Map<String, Object>) DispatchServiceHelper.invokeBizService("taxc", "bdtaxr", "SharingSchemeAutoSharService",
                    "getJudgeConditions", new Object[] {orgid});
            // With no current parent (null or not above zero) no prompt is shown.
            Long parentOrg = (Long) parentConditionMap.get("getCurrentParent");
            if (parentOrg != null && parentOrg > 0L) {
                // 若选择上级与原上级不一致，则提示“是否加入上级自动共享方案？”；否，则不提示
                Boolean isChangedParent = (Boolean) parentConditionMap.get("isChangedParent");
                // 是否有原上级自动共享方案，若无，则不提示“是否取消沿用原上级自动共享方案”
                Boolean hasOldSharingScheme = (Boolean) parentConditionMap.get("hasOldSharingScheme");
                // 是否有当前上级自动共享方案，若无，则不提示“是否加入上级自动共享方案？”
                Boolean hasNewSharingScheme = (Boolean) parentConditionMap.get("hasNewSharingScheme");
                // 自动共享方案是否已包含当前主体
                Boolean includedOldSharingScheme = (Boolean) parentConditionMap.get("includedOldSharingScheme");
                Boolean includedNewSharingScheme = (Boolean) parentConditionMap.get("includedNewSharingScheme");
                if (isChangedParent) {
                    if (hasNewSharingScheme && !includedNewSharingScheme) {
                        String callBackId = "confirmNewSharingScheme";
                        if (includedOldSharingScheme) {
                            callBackId = "confirmNewSharingScheme-removeOldSharingScheme";
                        }
                        getView().showConfirm(
                                ResManager.loadKDString("\u662f\u5426\u52a0\u5165\u4e0a\u7ea7\u81ea\u52a8\u5171\u4eab\u65b9\u6848\uff1f", "TaxInfoHome_8", "taxc-tctb-formplugin", new Object[0]),
                                MessageBoxOptions.YesNo, new ConfirmCallBackListener(callBackId, this));
                    } else if (hasOldSharingScheme && includedOldSharingScheme) {
                        getView().showConfirm(
                                ResManager.loadKDString("\u662f\u5426\u53d6\u6d88\u6cbf\u7528\u539f\u4e0a\u7ea7\u81ea\u52a8\u5171\u4eab\u65b9\u6848\uff1f", "TaxInfoHome_1", "taxc-tctb-formplugin", new Object[0]),
                                MessageBoxOptions.YesNo, new ConfirmCallBackListener("removeOldSharingScheme", this));
                    }
                } else if (hasNewSharingScheme && !includedNewSharingScheme) {
                    getView().showConfirm(
                            ResManager.loadKDString("\u662f\u5426\u52a0\u5165\u4e0a\u7ea7\u81ea\u52a8\u5171\u4eab\u65b9\u6848\uff1f", "TaxInfoHome_8", "taxc-tctb-formplugin", new Object[0]),
                            MessageBoxOptions.YesNo, new ConfirmCallBackListener("confirmNewSharingScheme", this));
                }
            }
        } catch (Exception e) {
            LOGGER.error("TaxMain-SharingSchemeAutoSharService-Error", e);
        }
    }

	@Override
	public void treeNodeClick(TreeNodeEvent evt) {
		String nodeId = (String)evt.getNodeId();
		LOGGER.info("treeNodeClick start params nodeId={}",nodeId);
		IPageCache pageCache = getPageCache();
		String current = this.getPageCache().get(CURRENT_ORG);
		if (nodeId.equals(current)) {
			changeNode(nodeId);
			return;
		}
		
		TreeView treeView = this.getControl(KEY_TREEVIEW);
		TreeNode treeNode = TreeUtils.getTreeNode(pageCache, treeView, nodeId);
		if (null != treeNode) {
			// The prefix compared here is the one afterCreateNewData prepends to forbidden org
			// names, so both must use getForbiddenFlag.
			if (null != treeNode.getText() && treeNode.getText().startsWith(getForbiddenFlag())) {
				// 节点名称带禁用标识
				pageCache.put(IS_FORBIDDEN, TRUE);
			}
		}
		// 没有权限给出提示，且不刷新子界面
		if (currentOrgNoRight(getPageCache(), nodeId)) {
			if (null != treeNode) {
				this.getView().showTipNotification(
			        String.format(
			                ResManager.loadKDString("\u8df3\u8f6c\u5931\u8d25\uff1a\u5f53\u524d\u7528\u6237\u6ca1\u6709\u201c%s\u201d\u7ec4\u7ec7\u7684\u6743\u9650\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002", "TaxInfoHome_9", "taxc-tctb-formplugin", new Object[0]),
			                treeNode.getText()));
			}
			TreeUtils.checkNode(getPageCache(), treeView, current);
			return;
		}
		
		String pageid = this.getPageCache().get("pageid");
		IFormView childView = getView().getView(pageid);
		boolean change = false;
		boolean isRealChange = false;
		String periodCache = "";
		// Any of three things counts as unsaved work: a model change with a non-blank change
		// description, a period cache entry for the child's pk, or an add-new flag for the current
		// org.
		if (childView != null) {
			try {
				change = childView.getModel().getDataChanged();
				final String changeDesc = childView.getModel().getChangeDesc();
				isRealChange = change && StringUtils.isNotBlank(changeDesc);
				FormShowParameter formShowParameter = childView.getFormShowParameter();
				Object pkId = ((BillShowParameter)formShowParameter).getPkId();
				if (Objects.nonNull(pkId)) {
					periodCache = childView.getPageCache().get("zzs,period," + pkId);
				}
			} catch (Throwable e) {
				changeNode(nodeId);
			}
		}
		//最近一次处理新增的组织
		String addNewFlag = getPageCache().get("addNew" + current);
		if (!isRealChange && !StringUtils.isNotBlank(periodCache) && !StringUtil.isNotBlank(addNewFlag)) {
			changeNode(nodeId);
		} else {
			ConfirmCallBackListener confirmCallBacks= new ConfirmCallBackListener("nodeClick", this);
	        Map<Integer, String> btnNameMaps= new HashMap<>();
	        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("\u8fd4\u56de\u7f16\u8f91", 
	        		"TaxInfoHome_10", "taxc-tctb-formplugin", new Object[0]));
	        btnNameMaps.put(MessageBoxResult.No.getValue(), ResManager.loadKDString("\u4fdd\u5b58\u9000\u51fa", 
	        		"TaxInfoHome_11", "taxc-tctb-formplugin", new Object[0]));
	        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("\u76f4\u63a5\u9000\u51fa", 
	        		"TaxInfoHome_12", "taxc-tctb-formplugin", new Object[0]));
	        MessageBoxOptions options= MessageBoxOptions.YesNoCancel;
	        String msg = ResManager.loadKDString("\u68c0\u6d4b\u5230\u60a8\u6709\u66f4\u6539\u5185\u5bb9\uff0c\u662f\u5426\u9700\u8981\u4fdd\u5b58\uff1f\r\n\u82e5\u4e0d\u4fdd\u5b58\uff0c\u5c06\u4e22\u5931\u8fd9\u4e9b\u66f4\u6539\u3002", 
	        		"TaxInfoHome_13", "taxc-tctb-formplugin", new Object[0]) ;
            
            // The clicked node is remembered so that the dialog's Yes or No can move to it later.
            this.getPageCache().put(NEW_ORG, nodeId);
	        this.getView().showConfirm(msg,"",options, ConfirmTypes.Save,
	                confirmCallBacks, btnNameMaps);
		}
		
		
		return;
	}
	
	/**
	 * 判断当前节点是否有当前登录人角色的权限
	 * 
	 * @param pageCache
	 * @param nodeId
	 * @return 无权限返回true
	 */
	private boolean currentOrgNoRight(IPageCache pageCache, String nodeId) {
		// Reads the permission cache written by afterCreateNewData. Returns false when the user
		// has all-org permission or the node id is in the permitted list. nodeId must parse as a
		// long.
		Boolean hasAllOrgPerm = SerializationUtils.fromJsonString(pageCache.get("hasAllOrgPerm"), boolean.class);
		List<Long> hasPermOrgs = SerializationUtils.fromJsonStringToList(pageCache.get("hasPermOrgs"), Long.class);
		return !((null != hasAllOrgPerm && hasAllOrgPerm) || hasPermOrgs.contains(Long.parseLong(nodeId) ));
	}
	
	
	/**
	 * 判断按编码或名称搜索到的组织中是否有当前登录人角色有权限的组织
	 * 
	 * @param pageCache
	 * @param content 搜索内容
	 * @return 无权限返回true
	 */
	private boolean currentOrgNoRightBySearch(IPageCache pageCache, String content) {
		// Matches orgs whose number or name contains the raw text, then returns true when none of
		// them is permitted. With all-org permission it returns false, and with no matches at all
		// it returns true.
		Boolean hasAllOrgPerm = SerializationUtils.fromJsonString(pageCache.get("hasAllOrgPerm"), boolean.class);
		List<Long> hasPermOrgs = SerializationUtils.fromJsonStringToList(pageCache.get("hasPermOrgs"), Long.class);
		DynamicObjectCollection collection =QueryServiceHelper.query("bos_org", "id",
				new QFilter[] { new QFilter("number", "like", "%" + content + "%")
						.or("name", "like", "%" + content + "%")});
		return !((null != hasAllOrgPerm && hasAllOrgPerm) || collection.stream().anyMatch(v -> hasPermOrgs.contains(v.getLong("id"))));
	}


	/**
	 * 获得组织过滤条件
	 *
	 * @param nodeId
	 * @return
	 */
	protected QFilter getOrgFilter(String nodeId) {
		List<Long> orgIds = new ArrayList<>(10);
		//是否含下级
		Boolean containSubFlag = Objects.isNull(this.getModel().getValue("containsub")) ? false
	             : (Boolean)this.getModel().getValue("containsub");
	    if (containSubFlag) {
	    	TreeView treeView = this.getControl(KEY_TREEVIEW);
	    	//根据树形结构和节点id获取相应树节点
	    	TreeNode treeNode = TreeUtils.getTreeNode(this.getPageCache(), treeView, nodeId);
	    	// If the node is not found in the tree, orgIds stays empty and the filter below falls
	    	// back to -1.
	    	if (EmptyCheckUtils.isNotEmpty(treeNode)) {
	            List<TreeNode> childNodeList = treeNode.getChildren();
	            if (EmptyCheckUtils.isNotEmpty(childNodeList)) {
	                List<TreeNode> childrens = TreeUtils.getSonChildrens(treeNode, childNodeList);
	                orgIds = childrens.stream().map(x -> Long.parseLong(x.getId())).collect(Collectors.toList());
	                orgIds.add(Long.parseLong(nodeId));
	            } else {
	                orgIds.add(Long.parseLong(nodeId));
	            }
	        }
	    } else {
	        orgIds.add(Long.parseLong(nodeId));
	    }
		IPageCache pageCache = this.getPageCache();
		// 查询有权限的组织
		List<Long> hasPermOrgs = SerializationUtils.fromJsonStringToList(pageCache.get("hasPermOrgs"), Long.class);
		Boolean hasAllOrgPerm = SerializationUtils.fromJsonString(pageCache.get("hasAllOrgPerm"), boolean.class);
		List<Long> volidIds =null;
		// With all-org permission the ids pass unchanged; with no permitted list the set becomes
		// empty.
		if (hasAllOrgPerm != null && hasAllOrgPerm) {
			volidIds = orgIds;
		}else {
			if (hasPermOrgs != null && hasPermOrgs.size()>0) {
				volidIds=orgIds.stream().filter(id ->hasPermOrgs.contains(id)).collect(Collectors.toList());
			}else {
				volidIds = new ArrayList<>();
			}
		}
		QFilter orgFilter =null;
		if (volidIds.size()>0) {
			orgFilter = new QFilter("orgid", "in", volidIds);
		}else {
			// An empty set is filtered as orgid in (-1), so the list is narrowed to that id
			// instead of being left unfiltered.
			orgFilter = new QFilter("orgid", "in", Collections.singletonList(-1L));
		}

		return orgFilter;
	}
	
	/**
	 * Rebuilds the right side for an org node; a blank id does nothing. Menu mode re-filters the
	 * bill list. Form mode loads the org's tax mains by taxation system ascending, picks the
	 * record to show, fills the listbox, works out the view status and the entity flag, and opens
	 * the bill in the container.
	 */
	private void changeNode(String nodeId) {
		if (StringUtil.isBlank(nodeId)) {
			return;
		}
		boolean menuFlag = getMenuFlag();
		if (menuFlag) {
			BillList billlistap = this.getControl("billlistap");
			billlistap.setFilter(getOrgFilter(nodeId));
			if (!SystemParamUtil.isOverseasTaxOrg(OrgUnitServiceHelper.getRootOrgId())) {
				// In menu mode outside overseas mode, the list is further limited to the China
				// taxation system through its data-permission filters.
				billlistap.getDataPermQFilters().add(new QFilter("taxationsys", "=", OrgConstant.TAX_CHINA));
			}
			this.getView().setVisible(Boolean.valueOf(false), new String[]{LISTBOXAP, FLEXPANELAP});
			this.getView().setVisible(Boolean.valueOf(false), new String[]{KEY_SAVE});
			this.getView().setVisible(Boolean.valueOf(true),
					new String[]{TBLNEW, DELETE_KEY, SUBMIT_KEY, CANCEL_SUBMIT, AUDIT_KEY, UNAUDIT, BARITEMAP1});
			billlistap.clearSelection();
			billlistap.refresh();
		} else {
			BillShowParameter billShowParameter = new BillShowParameter();
			DynamicObject[] taxMains = BusinessDataServiceHelper.load(MAIN_ENTITY, "id,isinitial,number,taxorg.istaxpayer,taxationsys",
					new QFilter[]{new QFilter("orgid", "=", Long.parseLong(nodeId))} , "taxationsys asc");
			// A cached pkid (from doOperate, the discard-and-switch callback or the opener) is
			// used once and then removed; otherwise the first tax main is shown.
			String pkid = this.getPageCache().get("pkid" + nodeId);
			LOGGER.info("get pkid from cache pkid={}",pkid);
			if (StringUtil.isNotBlank(pkid)) {
				billShowParameter.setPkId(Long.parseLong(pkid));
				this.getPageCache().remove("pkid" + nodeId);
			} else {
				if(EmptyCheckUtils.isNotEmpty(taxMains)) {
					billShowParameter.setPkId(taxMains[0].getLong("id"));
				}
			}
			Listbox box = this.getControl(LISTBOXAP);
			List<ListboxItem> itemlist = new ArrayList<>();
			Map<String,Object> customParams = new HashMap<>(8);
			customParams.put("orgid", nodeId);
			customParams.put("pkid", billShowParameter.getPkId());
			String taxationsys = (String)this.getView().getFormShowParameter().getCustomParam("taxationsys");
			if(StringUtil.isNotBlank(taxationsys)){
				customParams.put("taxAtionsys",taxationsys);
			}
			boolean isAddNew = false;
			//设置选中项
			if (EmptyCheckUtils.isNotEmpty(taxMains)) {
				// 海外税制添加全部税收制度，否则只添加第一个中国税制
				for (DynamicObject object : taxMains) {
					long id = object.getLong("id");
					if (SystemParamUtil.isOverseasTaxOrg(OrgUnitServiceHelper.getRootOrgId())) {
						ListboxItem listboxItem = new ListboxItem(String.valueOf(id),
								object.getString("taxationsys.name"));
						itemlist.add(listboxItem);
						continue;
					}
					if (!OrgConstant.TAX_CHINA.equals(object.getLong("taxationsys.id"))) {
						continue;
					}
					ListboxItem listboxItem = new ListboxItem(String.valueOf(id),
							object.getString("taxationsys.name"));
					itemlist.add(listboxItem);
					break;
				}
				String addNewFlag = getPageCache().get("addNew" + nodeId);
				//满足【新增节点】 以及 【组织还没有档案，但需要在列表界面中选中想要新增的组织节点，才能打开新增界面】
				if (Objects.equals(TRUE, addNewFlag)) {
					billShowParameter.setPkId(null);
					customParams.put("pkid", nodeId);
					ListboxItem listboxItem = new ListboxItem(nodeId, ResManager.loadKDString("\u7a0e\u6536\u5236\u5ea61", "TaxInfoHome_14", "taxc-tctb-formplugin", new Object[0]));
					itemlist.add(listboxItem);
					box.addItems(itemlist);
					box.activeItem(nodeId);
					isAddNew = true;
				} else {
					box.addItems(itemlist);
					// Activates the cached pkid, or else the first loaded record. In domestic mode
					// that record may not be the China item that was added.
					box.activeItem(EmptyCheckUtils.isEmpty(pkid) ? String.valueOf(taxMains[0].getLong("id")) : pkid);
				}
			} else {
				//组织节点都新增界面
				ListboxItem listboxItem = new ListboxItem(nodeId, ResManager.loadKDString("\u7a0e\u6536\u5236\u5ea61", "TaxInfoHome_14", "taxc-tctb-formplugin", new Object[0]));
				itemlist.add(listboxItem);
				box.addItems(itemlist);
				box.activeItem(nodeId);
				isAddNew = true;
			}

			String newItemid = this.getPageCache().get("new_itemid");
			// A pending listbox choice overrides the pk picked above; for example new_itemid "123"
			// opens record 123.
			if (StringUtil.isNotBlank(newItemid)) {
				billShowParameter.setPkId(Long.parseLong(newItemid));
				customParams.put("pkid", billShowParameter.getPkId());
				box.activeItem(newItemid);
			}
			// The forbidden flag from treeNodeClick is used once and removed. Without it the org's
			// status is queried, and "3" marks it forbidden.
			String isForbidden = this.getPageCache().get(IS_FORBIDDEN);
			if (null == isForbidden) {
				DynamicObjectCollection orgs = TreeUtils.queryOrgListByCondition(TreeUtils.convertParam("id", nodeId));
		        if (null != orgs && orgs.size() > 0) {
		        	isForbidden = FORBIDDEN_STATUS.equals(orgs.get(0).getString("status")) ? TRUE : null;
				}
			} else {
				this.getPageCache().remove(IS_FORBIDDEN);
			}
			customParams.put(IS_FORBIDDEN, isForbidden);

			//当只存在【新增节点】时，需要根据该节点id来判断组织形态
			if (taxMains == null || taxMains.length == 0) {
				customParams.put(IS_ENTITY, isEntityByOrg("id", Long.parseLong(nodeId)));
			} else {
				if (!taxMains[0].getBoolean("isinitial")) {
					customParams.put(IS_ENTITY, isEntityByOrg("number", taxMains[0].getString("number")));
				} else {
					customParams.put(IS_ENTITY, taxMains[0].getBoolean("taxorg.istaxpayer"));
				}
			}

			billShowParameter.setCustomParams(customParams);
			billShowParameter.setBillTypeId(MAIN_ENTITY);
			billShowParameter.setFormId(MAIN_ENTITY);
			// A forbidden org is always view-only. Otherwise add-new opens in ADDNEW and an
			// existing record in EDIT.
			if (TRUE.equals(isForbidden)) {
				billShowParameter.setStatus(OperationStatus.VIEW);
			} else {
				// 业务表单状态：增加状态、修改状态、查看状态，暂不使用query状态
				billShowParameter.setStatus(isAddNew ? OperationStatus.ADDNEW : OperationStatus.EDIT);
			}
			billShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
			billShowParameter.getOpenStyle().setTargetKey(FLEXPANELAP);
			// The new page id becomes the child that getChildView and the change checks use.
			// CURRENT_ORG moves to this node, and any pending NEW_ORG is cleared.
			this.getPageCache().put("pageid", billShowParameter.getPageId());
			this.getPageCache().put(CURRENT_ORG, nodeId);
			this.getPageCache().remove(NEW_ORG);
			this.getView().showForm(billShowParameter);
			getView().setVisible(false, new String[]{"billlistap", "flexpanelap2"});
			setVisableByOrgid(nodeId);
		}
	}

	/**
	 * 根据组织字段（组织id或编码）查询组织形态
	 * @param field	组织id或编码
	 * @param orgid
	 * @return	组织形态类型为1或2时返回true，否则返回false
	 */
	private boolean isEntityByOrg(String field, Object orgid) {
		DynamicObject[] orgs = BusinessDataServiceHelper.load("bos_org", "orgpattern",
				new QFilter[]{new QFilter(field, "=", orgid)});
		if (orgs.length > 0) {
			DynamicObject pattern = orgs[0].getDynamicObject("orgpattern");
			if (null != pattern) {
				String patternType = pattern.getString("patterntype");
				return patternType.equals("1") || patternType.equals("2");
			}
		}
		return false;
	}
	
	@Override
	public void afterCreateNewData(EventObject e) {
		IPageCache pageCache = this.getPageCache();
		DynamicObjectCollection orgs = TreeUtils.getOrgLists();
		// With no orgs nothing is built and the permission keys are not written, so later
		// permission reads find nothing.
		if (orgs == null || orgs.isEmpty()) {
			return;
		}
		//增加权限控制逻辑
		HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs(getView());
		// Stored as text and parsed back with SerializationUtils; for example a list [100, 200] is
		// stored as "[100, 200]".
		pageCache.put("hasAllOrgPerm", Objects.toString(hasPermOrgResult.hasAllOrgPerm()));
		pageCache.put("hasPermOrgs", Objects.toString(hasPermOrgResult.getHasPermOrgs()));
		
		TreeView tree = this.getView().getControl(KEY_TREEVIEW);
		List<TreeNode> nodeList  = new ArrayList<>();
        for (DynamicObject org : orgs) {
        	TreeNode node = new TreeNode();
            String id = org.getString("id");
            String name = org.getString("name");
            String status = org.getString("status");
            if (status.equals(FORBIDDEN_STATUS)) {
            	name = getForbiddenFlag() + name;
			}
            String parentid = org.getString("parentid");
            node.setParentid(parentid);
            node.setId(id);
            node.setText(name);
            Map<String,String> data = new HashMap<>();
            data.put("number",org.getString("number"));
            node.setData(data);
            nodeList.add(node);
        }
        TreeUtils.build(tree, nodeList,pageCache, false);
        TreeUtils.expand(tree, pageCache, 1);
        
        String listOrgId = (String)this.getView().getFormShowParameter().getCustomParam("listOrgId");
        Object pkid = this.getView().getFormShowParameter().getCustomParam("pkid");
		// A record chosen by the opener (see hyperLinkClick) is cached under listOrgId so
		// changeNode opens it.
		if (Objects.nonNull(pkid)) {
			this.getPageCache().put("pkid" + listOrgId, pkid.toString());
		}
        // 若是无权限组织，则需要默认选中第一个节点，点击时提示
        if (hasPermOrgResult.hasAllOrgPerm() || hasPermOrgResult.getHasPermOrgs().size() > 0) {
            TreeView treeView = this.getControl(KEY_TREEVIEW);
            String orgid = listOrgId;
            if (ObjectUtils.isEmpty(listOrgId)) {
                // 默认选中当前登录组织
                orgid = String.valueOf(getDefaultOrg());
            }
            LOGGER.info("afterCreateNewData params orgid={}",orgid);
            //进入组织列表时，如果当前组织存在该【税收制度】，则进入其详情页面；否则进入【新增界面】
            String taxationsys = (String)this.getView().getFormShowParameter().getCustomParam("taxationsys");
            // When a taxation system is passed in, the org's record for it is opened if found;
            // otherwise the org starts in add-new.
            if (StringUtil.isNotBlank(taxationsys)) {
				DynamicObject taxationInfo = QueryServiceHelper.queryOne(MAIN_ENTITY, "id",
						new QFilter[]{new QFilter("orgid.id", "=", Long.parseLong(orgid)),
								new QFilter("taxationsys.id", "=", Long.parseLong(taxationsys))});
				if (EmptyCheckUtils.isNotEmpty(taxationInfo)) {
					getPageCache().put("pkid" + orgid, taxationInfo.getString("id"));
				} else {
					getPageCache().put("addNew" + orgid, TRUE);
				}
			}
			//判断当前打开的界面是否需要【新增节点】
			Object addNewFlag = this.getView().getFormShowParameter().getCustomParam("addNew" + orgid);
			if (Objects.nonNull(addNewFlag)) {
				getPageCache().put("addNew" + listOrgId, TRUE);
			}
			TreeUtils.checkNode(getPageCache(), treeView, orgid);
			setVisableByOrgid(orgid);
        } else if (!ObjectUtils.isEmpty(listOrgId)) {
        	TreeView treeView = this.getControl(KEY_TREEVIEW);
        	String taxationsys = (String)this.getView().getFormShowParameter().getCustomParam("taxationsys");
        	LOGGER.info("afterCreateNewData getHasPermOrgs params listOrgId={},taxAtionsys={}",listOrgId, taxationsys);
        	if(StringUtil.isNotBlank(taxationsys)) {
				DynamicObject taxationInfo = QueryServiceHelper.queryOne(MAIN_ENTITY, "id",
						new QFilter[]{new QFilter("orgid.id", "=", Long.parseLong(listOrgId)),
								new QFilter("taxationsys.id", "=", Long.parseLong(taxationsys))});
				if (EmptyCheckUtils.isNotEmpty(taxationInfo)) {
					getPageCache().put("pkid" + listOrgId, taxationInfo.getString("id"));
				}
			}
			TreeUtils.checkNode(getPageCache(), treeView, listOrgId);
        	setVisableByOrgid(listOrgId);
        } else {
        	   TreeUtils.checkFirstNode(getPageCache(), tree);
        }
	}
	
	/**
	 * 获取默认组织：有权限组织包含当前登录组织时取当前登录组织，否则取有权限组织中的第一个
	 * @return
	 */
	protected Long getDefaultOrg() {
	    // Uses the login org when the permitted tax orgs include it, else the first permitted one.
	    // For example login org 5 with [7, 5] gives 5, with [7, 9] gives 7, and with an empty or
	    // failed result gives 5.
	    Long curLoginOrg = RequestContext.get().getOrgId();
	    Long orgid = curLoginOrg;
	    TaxResult<List<Long>> listTaxResult = TaxcCombineDataServiceHelper.queryTaxcOrgIdsWithPerm(RequestContext.get().getCurrUserId());
	    if (Objects.nonNull(listTaxResult) && CollectionUtils.isNotEmpty(listTaxResult.getData())) {
	        List<Long> orgIds = listTaxResult.getData();
	        if (orgIds.contains(curLoginOrg)) {
	            orgid = curLoginOrg;
	        } else {
	            orgid = orgIds.get(0);
	        }
	    }
	    return orgid;
	}
	
	@Override
	public void afterBindData(EventObject e) {
        Object pkid = this.getView().getFormShowParameter().getCustomParam("pkid");
        if (Objects.isNull(pkid)) {
		    selectFirstItem(this.getPageCache().get(CURRENT_ORG));
		} else {
		    selectFirstItem(String.valueOf(pkid));
		}     
	}
	
	@Override
	public void beforeItemClick(BeforeItemClickEvent evt) {
		String key = evt.getItemKey();
		// 组织机构菜单取消机构禁用、反禁用功能。
		if (StringUtils.equalsIgnoreCase(key, "disable")) {
		    evt.setCancel(true);
		} else if (StringUtils.equalsIgnoreCase(key, "enable")) {
		    evt.setCancel(true);
		}
	}
	
	/**
	 * 根据组织id查询税收制度主档，设置工具栏按钮的可见性与可用性
	 * @param listOrgId
	 */
	private void setVisableByOrgid(String listOrgId)
    {
		QFilter orgFilter = new QFilter("orgid", "=", Long.parseLong(listOrgId));
		DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(MAIN_ENTITY, "id,orgid,number,billstatus",
				new QFilter[]{orgFilter});
		if (EmptyCheckUtils.isEmpty(dynamicObjects)) {
			boolean menuFlag = getMenuFlag();
			if (menuFlag) {
				this.getView().setVisible(Boolean.valueOf(false), new String[]{KEY_SAVE});
				this.getView().setVisible(Boolean.valueOf(true),
						new String[]{TBLNEW, DELETE_KEY, SUBMIT_KEY, CANCEL_SUBMIT, AUDIT_KEY, UNAUDIT, BARITEMAP1});
			} else {
				this.getView().setVisible(Boolean.valueOf(false), new String[]{DELETE_KEY, AUDIT_KEY, UNAUDIT});
				this.getView().setVisible(Boolean.valueOf(true), new String[]{KEY_SAVE, SUBMIT_KEY, CANCEL_SUBMIT});
				this.getView().setEnable(Boolean.valueOf(true), new String[]{SUBMIT_KEY});
				this.getView().setEnable(Boolean.valueOf(false), new String[]{CANCEL_SUBMIT});
			}
		} else {
			IFormView childView = getChildView();
			if (Objects.nonNull(childView)) {
				Object pkId = ((BillShowParameter)childView.getFormShowParameter()).getPkId();
				if (Objects.nonNull(pkId)) {
					DynamicObject main = TaxPayerTypeUtil.getTaxMainInfoById((Long) pkId);
					setOperateVisable(main.getString("billstatus"), null);
				} else {
					this.getView().setVisible(Boolean.valueOf(false),
							new String[]{TBLNEW, DELETE_KEY, CANCEL_SUBMIT, AUDIT_KEY, UNAUDIT, BARITEMAP1, VIEWFLOWCHART});
					this.getView().setVisible(Boolean.valueOf(true), new String[]{KEY_SAVE, SUBMIT_KEY});
					this.getView().setEnable(Boolean.valueOf(true), new String[]{SUBMIT_KEY});
				}
			} else {
				String billstatus = dynamicObjects[0].getString("billstatus");
				setOperateVisable(billstatus, null);
			}
		}
	}
	
	/**
	 * The prefix both marks forbidden node names and detects them, so building and reading must
	 * both call this method.
	 */
	private static String getForbiddenFlag() {
		return ResManager.loadKDString("(\u7981) ", "TaxInfoHome_15", "taxc-tctb-formplugin", new Object[0]);
	}


	@Override
	public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
		if ("orgid_number".equals(hyperLinkClickEvent.getFieldName())) {
			BillList list = (BillList) hyperLinkClickEvent.getSource();
			ListSelectedRow currentSelectedRowInfo = list.getCurrentSelectedRowInfo();
			Long pkid = (Long) currentSelectedRowInfo.getPrimaryKeyValue();
			FormShowParameter param = new FormShowParameter();
			Map<String,Object> customParams = new HashMap<>(4);
			QFilter idFilter = new QFilter("id", "=", pkid);
			DynamicObject taxMain = BusinessDataServiceHelper.loadSingle(MAIN_ENTITY, "id,orgid.id",
					new QFilter[]{idFilter});
			String orgId = ObjectUtils.isEmpty(taxMain) ? String.valueOf(pkid) : taxMain.getString("orgid.id");
			customParams.put("listOrgId", orgId);
			customParams.put("pkid", pkid);
			customParams.put("listFlag", true);
			param.setFormId("tctb_tax_info_home");
			param.setCustomParams(customParams);
			param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			CloseCallBack closeCallBack = new CloseCallBack(this, "tctb_tax_info_home");
			param.setCloseCallBack(closeCallBack);
			this.getView().showForm(param);
		}

	}


	/**
	 * 获取是否按照菜单收入打开组织明细界面的标识
	 * @return 菜单收入打开组织明细界面返回true
	 */
	private boolean getMenuFlag() {
		//从菜单连接过来的是有这个参数的 menuFlag = true
		String menuFlag = (String)this.getView().getFormShowParameter().getCustomParam("menuFlag");
		if (TRUE.equals(menuFlag)) {
			return true;
		} else {
			return false;
		}

	}


	@Override
	public void listboxClick(ListboxEvent event) {
		String pageid = this.getPageCache().get("pageid");
		if (pageid == null) {
			return;
		}
		IFormView childView = getView().getView(pageid);
		if (null == childView) {
			return;
		} 
		boolean change = confirmChange(childView );
		String itemId = event.getItemId();
		if (change) {
			this.getPageCache().put("new_itemid", itemId);
		} else {
			changeListbox(itemId);
		}
	}

	/**
	 * Opens the record in the container with a "close" callback and records the new page id. The
	 * toolbar follows that record's status, or "A" when the item id is blank.
	 */
	private void changeListbox(String itemId) {
		Listbox listbox = this.getControl(LISTBOXAP);
		BillShowParameter billShowParameter = new BillShowParameter();
		billShowParameter.setPkId(itemId);
		billShowParameter.setBillTypeId(MAIN_ENTITY);
		billShowParameter.setFormId(MAIN_ENTITY);
		billShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
		billShowParameter.getOpenStyle().setTargetKey(FLEXPANELAP);
		billShowParameter.setCloseCallBack(new CloseCallBack(this, "close"));
		listbox.activeItem(itemId);
        this.getView().showForm(billShowParameter);
		this.getPageCache().put("pageid", billShowParameter.getPageId());
		String billStatus = "A";
		if (StringUtil.isNotBlank(itemId)) {
			DynamicObject main = TaxPayerTypeUtil.getTaxMainInfoById(Long.parseLong(itemId));
			billStatus = main.getString("billstatus");
		}
		setOperateVisable(billStatus, null);
	}

	/**
	 * Same three triggers as treeNodeClick, except that any model change counts here, not only one
	 * with a change description. When any trigger holds, it shows the "close" dialog and returns
	 * true; the answer arrives in confirmCallBack.
	 */
	private boolean confirmChange(IFormView childView) {
		Boolean change = childView.getModel().getDataChanged();
		FormShowParameter formShowParameter = childView.getFormShowParameter();
		Object pkId = ((BillShowParameter)formShowParameter).getPkId();
		String periodCache = "";
		if (Objects.nonNull(pkId)) {
			periodCache = childView.getPageCache().get("zzs,period," + pkId);
		}
		String nodeId = getPageCache().get(CURRENT_ORG);
		String addNewFlag = getPageCache().get("addNew" + nodeId);
		if (!change && !StringUtils.isNotBlank(periodCache) && !Objects.equals(TRUE, addNewFlag)) {
			return false;
		} else {
			ConfirmCallBackListener confirmCallBacks= new ConfirmCallBackListener("close", this);
	        Map<Integer, String> btnNameMaps= new HashMap<>();
	        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("\u8fd4\u56de\u7f16\u8f91", 
	        		"TaxInfoHome_10", "taxc-tctb-formplugin", new Object[0]));
	        btnNameMaps.put(MessageBoxResult.No.getValue(), ResManager.loadKDString("\u4fdd\u5b58\u9000\u51fa", 
	        		"TaxInfoHome_11", "taxc-tctb-formplugin", new Object[0]));
	        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("\u76f4\u63a5\u9000\u51fa", 
	        		"TaxInfoHome_12", "taxc-tctb-formplugin", new Object[0]));
	        MessageBoxOptions options= MessageBoxOptions.YesNoCancel;
	        String msg = ResManager.loadKDString("\u68c0\u6d4b\u5230\u60a8\u6709\u66f4\u6539\u5185\u5bb9\uff0c\u662f\u5426\u4e0d\u4fdd\u5b58\u76f4\u63a5\u9000\u51fa\uff1f\r\n\u82e5\u4e0d\u4fdd\u5b58\uff0c\u5c06\u4e22\u5931\u8fd9\u4e9b\u66f4\u6539\u3002", 
	        		"TaxInfoHome_16", "taxc-tctb-formplugin", new Object[0]);
            
	        this.getView().showConfirm(msg,"",options, ConfirmTypes.Save,
	                confirmCallBacks, btnNameMaps);
	        return true;
		}
		
		
	}
	
	/**
	 * Clicks and activates the listbox item for the given id.
	 */
	private void selectFirstItem(String pkid) {
		
		Listbox listbox = this.getControl(LISTBOXAP);
		listbox.listboxClick(pkid);
		listbox.activeItem(pkid);
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		//含下级
		if (Objects.equals("containsub", e.getProperty().getName())) {
	        TreeView treeView = this.getControl(KEY_TREEVIEW);
	        if (Objects.isNull(treeView) || Objects.isNull(treeView.getTreeState().getFocusNode())) {
	            return;
	        }
	        Object id = treeView.getTreeState().getFocusNode().get("id");
	        String nodeId = null;
	        if (Objects.nonNull(id)) {
	            nodeId = (String)id;
	        }
	        changeNode(nodeId);
	    }
	}
	
	/**
	 * Runs each time the bill list builds its filter. Outside overseas mode only China-system rows
	 * are shown, and when a node is focused the permitted org filter from getOrgFilter is added.
	 */
	public void setBillListFilter(SetFilterEvent setFilterEvent) {
		 //非海外税制时只显示中国税制
        if (!SystemParamUtil.isOverseasTaxOrg(OrgUnitServiceHelper.getRootOrgId())) {
            setFilterEvent.getQFilters().add(new QFilter("taxationsys", "=", OrgConstant.TAX_CHINA));
        }
		if (this.getCurrentNodeId() != null) {
			setFilterEvent.getQFilters().add(getOrgFilter(this.getCurrentNodeId().toString()));
		}
	}

}
