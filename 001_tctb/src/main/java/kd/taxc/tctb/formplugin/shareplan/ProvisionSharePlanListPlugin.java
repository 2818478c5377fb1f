/*
 * Fills display columns before export: for every rule entry of each exported share plan, it copies
 * the tax type, cycle, tax system and tax area names from the referenced provision plan. All
 * referenced plans are loaded in one query and looked up by id.
 */
package kd.taxc.tctb.formplugin.shareplan;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.taxc.enums.CycleEnum;
import kd.taxc.tctb.business.provision.ProvisionPlanBusiness;

import org.apache.commons.lang3.ObjectUtils;

public class ProvisionSharePlanListPlugin extends AbstractListPlugin{
	
	@Override
	public void afterQueryOfExport(AfterQueryOfExportEvent e) {
		DynamicObject[] rows = (DynamicObject[])e.getQueryValues();
		// A null or empty export result skips all work.
		if(ObjectUtils.isNotEmpty(rows)) {
			List ids = Stream.of(rows).flatMap(v -> v.getDynamicObjectCollection("ruleentity").stream()).filter(v -> v.getDynamicObject("rule") != null)
					.map(v -> v.getLong("rule.id")).collect(Collectors.toList());
			DynamicObject[] rules = ProvisionPlanBusiness.queryProvisionPlanByIds(ids);
			// Collectors.toMap throws on duplicate keys, so each loaded plan id must appear once.
			Map<Long, DynamicObject> ruleMap = Stream.of(rules).collect(Collectors.toMap(v -> v.getLong("id"), v -> v));

			Stream.of(rows).forEach(plan -> {
				DynamicObjectCollection ruleEntity = plan.getDynamicObjectCollection("ruleentity");
				ruleEntity.stream().filter(v -> v.getDynamicObject("rule") != null).forEach(entry ->{
					Long ruleId = entry.getLong("rule.id");
					DynamicObject rule = ruleMap.get(ruleId);
					// An entry whose plan was not loaded keeps its import columns unchanged.
					if(ObjectUtils.isNotEmpty(rule)) {
						entry.set("imptaxtype",  Optional.ofNullable(rule.getDynamicObject("taxtype")).map(v->v.get("name")).orElse(null));
						// The stored cycle number becomes its enum display name; a number with no
						// matching enum gives null.
						entry.set("impcycle",  Optional.ofNullable(CycleEnum.getEnumByNumber(rule.getString("cycle")))
								.map(v->v.getName()).orElse(null));
						entry.set("imptaxsystem",  Optional.ofNullable(rule.getDynamicObject("taxsystem")).map(v->v.get("name")).orElse(null));
						entry.set("imptaxarea",  Optional.ofNullable(rule.getDynamicObject("taxarea")).map(v->v.get("name")).orElse(null));
					}
				});
			});
		}
	}
}
