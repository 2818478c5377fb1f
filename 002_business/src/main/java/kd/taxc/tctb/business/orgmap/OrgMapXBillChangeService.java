package kd.taxc.tctb.business.orgmap;

import java.util.HashMap;
import java.util.Map;

import kd.taxc.bdtaxr.business.changemodel.service.IXBillChangeService;

public class OrgMapXBillChangeService implements IXBillChangeService {

	@Override
	public Map<String, Map<String, String>> getXBillEntryAndOp() {
		Map<String, Map<String, String>> result = new HashMap<>(10);
		Map<String, String> entry1 = new HashMap<>(10);
		//实体名称
		entry1.put("entity", "entryentity");
		//实体按钮区
		entry1.put("entry_toolbar", "advcontoolbarap");
		//实体新增按钮
		entry1.put("btn_add", "addentry");
		//实体删除按钮
		entry1.put("btn_delete", "delentry");
		//实体修改按钮
		entry1.put("btn_modify", "modifyrow");
		//实体变更类型字段
		entry1.put("changetype", "entrychangetype");
		//变更关联单据id
		entry1.put("srcid", "entrysrcid");
		result.put(entry1.get("entity"), entry1);

		//单据信息
		Map<String, String> billValue = new HashMap<>(10);
		//单据编号
		billValue.put("number", "number");
		//单据状态
		billValue.put("status", "status");
		//申报主体
		billValue.put("org", "useorg");
		result.put("_bill", billValue);
		return result;
	}
}
