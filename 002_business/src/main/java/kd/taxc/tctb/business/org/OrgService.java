/*
 * Reads tax-entity records (tctb_tax_main) by organization: it loads one org's full record, pulls
 * person names by position from that record's personalinformation entries, and maps tag ids to org
 * ids. getPersonNames builds on loadTaxMain, so it returns an empty list when the org has no
 * tax-entity record.
 */
package kd.taxc.tctb.business.org;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 标准组织业务处理类
 */

public class OrgService {


	/**
	 * 根据组织内码查询该组织是否注册税金主体
	 *
	 * @param orgId 组织内码
	 * @return 查询到的税金主体资料信息
	 */
	public DynamicObject loadTaxMain(Long orgId) {
		QFilter orgFilter = new QFilter("orgid", "=", orgId);
		// Queries only the id first, then loads the full object by that id; when no row matches,
		// the Optional yields null instead.
		return Optional.ofNullable(QueryServiceHelper.queryOne("tctb_tax_main", "id", new QFilter[] {orgFilter}))
				.map(s -> BusinessDataServiceHelper.loadSingle(s.getLong("id"), "tctb_tax_main"))
				.orElseGet(() -> {
					return null;
				});
	}

	/**
	 * 根据组织内码、职务，查询指定岗位人员姓名
	 * @param orgId  组织内码
	 * @param position  职务  法人  财务负责人
	 */
	public List<String> getPersonNames(Long orgId, String position) {
		List<String> persons = new ArrayList<>();
		DynamicObject dynamicObject = this.loadTaxMain(orgId);
		if ( dynamicObject == null || CollectionUtils.isEmpty(dynamicObject.getDynamicObjectCollection("personalinformation"))) {
			return persons;
		}
		DynamicObjectCollection personalinformation = dynamicObject.getDynamicObjectCollection("personalinformation");
		// Keeps entries whose position equals the argument exactly and returns their fullname
		// values in collection order, duplicates included.
		return personalinformation.stream().filter(s -> s.getString("position").equals(position)).map(s -> s.getString("fullname")).collect(Collectors.toList());
	}

	/**
	 * 根据标签维护基础资料获取组织列表
	 */
	public List<Long> longOrgIdByTagId(List<Long> tagIds) {
		// Matches tax-entity rows whose orgattr multi-value field holds any of the tag ids; a null
		// or empty result becomes a new empty list.
		DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("tctb_tax_main", "orgid.id as orgId", new QFilter[] {new QFilter("orgattr.fbasedataid", "in", tagIds)});
		if (dynamicObjects != null && dynamicObjects.size() > 0) {
			return dynamicObjects.stream().map(s -> s.getLong("orgId")).collect(Collectors.toList());
		}
		return new ArrayList<>();
	}

}
