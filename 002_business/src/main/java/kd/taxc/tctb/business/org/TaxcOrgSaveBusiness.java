/*
 * Creates or refreshes license records (tctb_license_from) for the organizations listed in a JSON
 * payload, saves them, and returns how many were saved. handle parses the org ids, looks up their
 * tax-organization data for the CHN taxation system, and fetches their existing license rows. It
 * routes to dealExsitData when any rows exist and to dealNoData otherwise. Both helpers read each
 * org's entry_unifiedsocialcode and call newLicenseDynamicObject, which appends one new record per
 * group of the current license version. All three helpers fill the shared saveObjs list, which
 * handle then passes to a single save operation.
 */
package kd.taxc.tctb.business.org;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;
import kd.taxc.common.util.DBUtils;
import kd.taxc.license.LicenseGroupUtil;
import kd.taxc.tctb.business.enums.lisense.LisenseVesionEnum;
import kd.taxc.tctb.business.taxclicense.TaxcLicenseBusiness;

public class TaxcOrgSaveBusiness {
    /**
     * content must be a JSON array of maps, each holding an org map with an id; for example
     * [{"org":{"id":101}}] gives ids [101]. The result is an Integer: the number of primary keys
     * saved, or 0 when any stage finds nothing.
     */
    public static Object handle(String content) {
        List<LinkedHashMap> taxcOrglist = SerializationUtils.fromJsonString(content, List.class);
        List<DynamicObject> saveObjs = new ArrayList<DynamicObject>( taxcOrglist.size());
        int savedCount = 0;
        if (!CollectionUtils.isEmpty(taxcOrglist)) {
            List<Long> ids = taxcOrglist.stream().map(o -> {
                // toString followed by Long.valueOf accepts an id parsed as Integer, Long or
                // String.
                String s = ((Map) o.get("org")).get("id").toString();
                return Long.valueOf(s);
            }).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(ids)) {
                TaxResult<List<DynamicObject>> listTaxResult = TaxcOrgDataServiceHelper.queryTaxcOrgByIds(ids, TaxationsysMappingEnum.CHN.getId());
                if (listTaxResult != null&&!CollectionUtils.isEmpty(listTaxResult.getData())) {
                    List<Long> orgIds = listTaxResult.getData().stream().map(o -> o.getLong("org.id")).collect(Collectors.toList());
                   // Collectors.toMap throws IllegalStateException if two tax-org rows share an
                   // org id.
                   Map<Long,DynamicObject> orgMap = listTaxResult.getData().stream().collect(Collectors.toMap(o->o.getLong("org.id"), o->o));
                    if (!CollectionUtils.isEmpty(orgIds)) {
                        DynamicObject[] licenseObjs = TaxcLicenseBusiness.queryTaxcLicenseByOrgIds(orgIds);
                        // License rows for any one org send every org down the merge path; orgs
                        // with no rows still get new records there.
                        if (licenseObjs != null && licenseObjs.length > 0) {
                            dealExsitData(orgIds, orgMap, saveObjs, licenseObjs);
                        }else {
                            dealNoData(orgIds, orgMap, saveObjs);
                        }
                        if (!CollectionUtils.isEmpty(saveObjs)) {
                            // Saves existing and new records in one operation; the count is the
                            // number of successful primary keys, not the size of the list.
                            savedCount = OperationServiceHelper.executeOperate("save", "tctb_license_from",
                                    saveObjs.toArray(new DynamicObject[0]), OperateOption.create()).getSuccessPkIds().size();
                        }
                    }
                }
            }
        }
        return savedCount;
    }

    private static void dealNoData(List<Long> orgIds, Map<Long, DynamicObject> orgMap, List<DynamicObject> saveObjs) {
        orgIds.stream().forEach(o -> {
            String unifiedsocialcode = null;
            // Only the first entry whose taxation system is CHN supplies the code; if there is
            // none, the new records carry null.
            Optional<DynamicObject> first = orgMap.get(o).getDynamicObjectCollection("entryentity").stream().filter(f -> f.getLong("entry_taxationsys.id") == TaxationsysMappingEnum.CHN.getId().longValue()).findFirst();
            if (first.isPresent()) {
                unifiedsocialcode = first.get().getString("entry_unifiedsocialcode");
            }
             newLicenseDynamicObject(saveObjs, o, unifiedsocialcode);
        });
    }

    private static void dealExsitData(List<Long> orgIds, Map<Long, DynamicObject> orgMap, List<DynamicObject> saveObjs, DynamicObject[] licenseObjs) {
        // Groups the license rows by org so that each org's rows are updated together.
        Map<Long, List<DynamicObject>> collect = Arrays.stream(licenseObjs).collect(Collectors.groupingBy(s -> s.getLong("orgid.id")));
        orgIds.stream().forEach(o -> {
            String unifiedsocialcode = null;
            Optional<DynamicObject> first = orgMap.get(o).getDynamicObjectCollection("entryentity").stream().filter(f -> f.getLong("entry_taxationsys.id") == TaxationsysMappingEnum.CHN.getId().longValue()).findFirst();
            if (first.isPresent()) {
                unifiedsocialcode = first.get().getString("entry_unifiedsocialcode");
            }
            if (collect.containsKey(o)) {
                String finalUnifiedsocialcode = unifiedsocialcode;
                collect.get(o).stream().forEach(s -> {
                    // Rows with licensestatus B keep their old code; every other row takes the
                    // current one, even when it is null.
                    if (!"B".equals(s.getString("licensestatus"))) {
                        s.set("unifiedsocialcode", finalUnifiedsocialcode);
                    }
                });
                // New records are added only when none of the org's rows already has the current
                // version; the existing rows are saved either way.
                Optional<DynamicObject> licenseFirst = collect.get(o).stream().filter(s -> LicenseGroupUtil.getVersion().equals(s.getString("ver"))).findFirst();
                if (!licenseFirst.isPresent()) {
                    newLicenseDynamicObject(saveObjs, o, unifiedsocialcode);
                }
                saveObjs.addAll(collect.get(o));
            } else {
                newLicenseDynamicObject(saveObjs, o, unifiedsocialcode);
            }
        });
    }

    private static void newLicenseDynamicObject(List<DynamicObject> saveObjs, Long o, String unifiedsocialcode) {
        // Only enum constants whose version equals the current one produce records; if none match,
        // nothing is appended for this org.
        String version = LicenseGroupUtil.getVersion();
        for (LisenseVesionEnum lisenseVesionEnum : LisenseVesionEnum.values()) {
            if (lisenseVesionEnum.getVersion().equals(version)) {
                for (Long group : lisenseVesionEnum.getGroup()) {
                    DynamicObject d = BusinessDataServiceHelper.newDynamicObject("tctb_license_from");
                    d.set("id", DBUtils.getLongId("tctb_license_from"));
                    d.set("orgid", o);
                    d.set("group", group);
                    d.set("unifiedsocialcode", unifiedsocialcode);
                    d.set("licensestatus", "A");
                    d.set("ver", lisenseVesionEnum.getVersion());
                    // The password is computed last, from d with every other field already set and
                    // the group as a string.
                    d.set("password", LicenseGroupUtil.password(d, group + ""));
                    saveObjs.add(d);
                }
            }
        }
    }
}
