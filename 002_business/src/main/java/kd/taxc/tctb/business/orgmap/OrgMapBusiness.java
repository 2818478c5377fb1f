/*
 * Loads organization-mapping records through OrgMapDao with a fixed field list sorted by number
 * descending, and builds a lookup from number to record.
 */
package kd.taxc.tctb.business.orgmap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 组织映射关系
 */
public class OrgMapBusiness {

	/**
	 * 根据id获取组织映射关系
	 *
	 * @param ids
	 * @return
	 */
	public static DynamicObject[] queryOrgMapByIds(List<Long> ids) {
		return OrgMapDao.queryOrgMapByIds(ids, "id,number,name,mapobject", "number desc");
	}

	/**
	 * 获取组织映射关系
	 *
	 * @return
	 */
	public static Map<Object, DynamicObject> getOrgMap() {
		Map<Object, DynamicObject> groupMap = new HashMap<>();
		DynamicObject[] groupColl = queryOrgMapByIds(null);
		Stream.of(groupColl).forEach(org -> {
			// Records that share a number overwrite each other, so the last one put is kept.
			groupMap.put(org.getString("number"), org);
		});
		return groupMap;
	}

}
