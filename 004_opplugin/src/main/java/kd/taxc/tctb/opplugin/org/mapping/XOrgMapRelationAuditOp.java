/*
 * Loads the header, group mapping-object and entry fields named in getSelector for the operation,
 * then registers OrgMapRelationSaveValidator as its validator.
 */
package kd.taxc.tctb.opplugin.org.mapping;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
* @Description 组织映射关系变更单审核插件
 */
public class XOrgMapRelationAuditOp extends AbstractOperationServicePlugIn {
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// Appends rather than replaces, so keys requested elsewhere stay loaded.
		e.getFieldKeys().addAll(getSelector());
	}

	public List getSelector() {
		// Capacity 16 covers the 15 keys added below without the list growing.
		List<String> selector = new ArrayList<>(16);
		selector.add("id");
        selector.add("number");
        selector.add("name");
		selector.add("useorg");
		selector.add("group");
		// Dotted paths load properties of the mapping object referenced through group.
		selector.add("group.mapobject.id");
		selector.add("group.mapobject.number");
		selector.add("entryentity");
		// Entry-row fields carry the entryentity prefix.
		selector.add("entryentity.businessid");
		selector.add("entryentity.businessnumber");
		selector.add("entryentity.businessname");
		selector.add("entryentity.startdate");
		selector.add("entryentity.enddate");
		selector.add("entryentity.taxcategory");
		selector.add("sourcebillid");
		return selector;
	}
	/**
	* @Description 添加校验器
	*/
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.getValidators().add(new OrgMapRelationSaveValidator());
	}
}
