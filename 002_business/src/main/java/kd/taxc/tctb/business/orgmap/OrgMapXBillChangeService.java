/*
 * Describes, through IXBillChangeService, the entry grid, toolbar buttons and change-tracking
 * fields that the organization-mapping bill uses for the bill-change framework. It also names the
 * bill-level fields that hold the number, status and declaring org.
 */
package kd.taxc.tctb.business.orgmap;

import java.util.HashMap;
import java.util.Map;

import kd.taxc.bdtaxr.business.changemodel.service.IXBillChangeService;

public class OrgMapXBillChangeService implements IXBillChangeService {

	@Override
	public Map<String, Map<String, String>> getXBillEntryAndOp() {
		Map<String, Map<String, String>> result = new HashMap<>(10);
		Map<String, String> mappingEntry = new HashMap<>(10);
		//实体名称
		mappingEntry.put("entity", "entryentity");
		//实体按钮区
		mappingEntry.put("entry_toolbar", "advcontoolbarap");
		//实体新增按钮
		mappingEntry.put("btn_add", "addentry");
		//实体删除按钮
		mappingEntry.put("btn_delete", "delentry");
		//实体修改按钮
		mappingEntry.put("btn_modify", "modifyrow");
		//实体变更类型字段
		mappingEntry.put("changetype", "entrychangetype");
		//变更关联单据id
		mappingEntry.put("srcid", "entrysrcid");
		// The entry map is keyed by its own entity value, entryentity, while the bill fields sit
		// under the separate _bill key.
		result.put(mappingEntry.get("entity"), mappingEntry);

		//单据信息
		Map<String, String> bill = new HashMap<>(10);
		//单据编号
		bill.put("number", "number");
		//单据状态
		bill.put("status", "status");
		//申报主体
		bill.put("org", "useorg");
		result.put("_bill", bill);
		return result;
	}
}
