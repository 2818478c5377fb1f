/*
 * Extends an operation so that, before it runs, a fixed set of header fields and fields of the
 * orgrow and entryentity entries are loaded, and an OrgGroupSaveValidator is registered to check
 * the records.
 */
package kd.taxc.tctb.opplugin;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * @Description: 集团汇总构成
 * 
 */
public class XOrgGroupAuditOp extends AbstractOperationServicePlugIn {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		// The framework's key list is extended in place rather than replaced, so keys it already
		// holds stay loaded.
		List<String> keys = e.getFieldKeys();
		addKeys(keys);
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		// Calling the base method first keeps any validators it adds alongside the one registered
		// here.
		super.onAddValidators(e);
		e.getValidators().add(new OrgGroupSaveValidator());
	}

	private void addKeys(List<String> keys) {
		keys.add("taxtype");
		keys.add("effectdate");
		keys.add("invaliddate");
		keys.add("summaryorgtype");
		keys.add("summaryway");
		keys.add("participation");

		// The entry key itself comes first, and each dotted key names a field inside that entry.
		keys.add("orgrow");
		keys.add("orgrow.orgid");
		keys.add("orgrow.parentid");
		keys.add("orgrow.level");
		keys.add("orgrow.orgcode");
		keys.add("orgrow.declaration");
		keys.add("orgrow.shareid");
		keys.add("orgrow.kdqjyqylx");
		keys.add("orgrow.issuesbb");
		keys.add("orgrow.entrychangetype");

		keys.add("fpxssrfw");
		keys.add("ybtsehffs");
		keys.add("zfjgsefpfs");
		keys.add("zjggdbl");

		// Same pattern as the orgrow entry: the entry key, then its dotted field keys.
		keys.add("entryentity");
		keys.add("entryentity.org");
		keys.add("entryentity.declare");
		keys.add("entryentity.ybxmhwbl");
		keys.add("entryentity.jzjthwbl");
		keys.add("entryentity.ybxmysbl");
		keys.add("entryentity.jzjtysbl");
		keys.add("entryentity.entrychangetype1");

		keys.add("prelevyrate");
		keys.add("fixedratio");
		keys.add("changereason");
	}
}
