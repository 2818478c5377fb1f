/*
 * Manages tax-type verification records of entity "tctb_taxtype_verify". compare and convert load
 * records by id, set an in-progress status on them, group their ids by organisation and send one
 * message per organisation to a queue. Each then saves the records, or marks them "fail" and saves
 * them if any step throws. save replaces all records of one organisation with new ones built from
 * a JSON payload. It returns the ids of the new records whose comparestatus is "comparing".
 */
package kd.taxc.tctb.mservice.taxinfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.common.constant.RequestResult;
import kd.taxc.common.json.JsonUtil;
import kd.taxc.common.util.DBUtils;
import kd.taxc.common.util.DateUtils;
import kd.taxc.common.util.EmptyCheckUtils;
import kd.taxc.mq.MQSender;
import kd.taxc.tctb.mservice.api.taxinfo.TaxtypeCardService;

import org.apache.commons.lang.StringUtils;

/**
 * 税费种核定 实现类
 */

public class TaxtypeCardServiceImpl implements TaxtypeCardService {

    /**
     * Queue that compare writes to; each message holds orgId, pkIds and any keys from
     * extensionJson.
     */
    private static final String COMPARE_QUEUE = "taxc.tctb.sfzhd.compare";

    /**
     * Queue that convert writes to; each message holds only orgId and pkIds.
     */
    private static final String CONVERT_QUEUE = "taxc.tctb.sfzhd.convert";

    @Override
    public String compare(String json, String extensionJson) {
        // The input is a JSON array of record ids.
        List<Long> ids = JsonUtil.fromJsonList(json, Long.class);
        DynamicObject[] datas = BusinessDataServiceHelper.load(ids.toArray(), EntityMetadataCache.getDataEntityType("tctb_taxtype_verify"));
        RequestResult result;
        try {
            // The status is only set in memory here. It is persisted by the save after all
            // messages are sent, so a send failure leads to the catch block, which overwrites it
            // with "fail".
            Arrays.stream(datas).forEach(item -> {
                item.set("comparestatus", "comparing");
            });
            // Groups record ids by organisation id, and the merge function appends on a repeated
            // key. For example, records 1 and 3 in org A and record 2 in org B give {A:[1,3],
            // B:[2]}. The map's iteration order, and so the order of messages, is unspecified.
            Map<String, List<Long>> dataMap = Arrays.stream(datas).collect(
                    Collectors.toMap(item -> item.getDynamicObject("org").getString("id")
                            , item -> {
                                List<Long> list = new ArrayList<>();
                                list.add(item.getLong("id"));
                                return list;
                            }
                            , (recordIds, moreRecordIds) -> {
                                recordIds.addAll(moreRecordIds);
                                return recordIds;
                            }));
            for (Map.Entry<String, List<Long>> entry : dataMap.entrySet()) {
                Map<String, Object> data = new HashMap<>();
                data.put("orgId", entry.getKey());
                data.put("pkIds", entry.getValue());
                // Extension keys are added after orgId and pkIds, so an extension key with either
                // name overwrites that value.
                if (EmptyCheckUtils.isNotEmpty(extensionJson)) {
                    Map<String, Object> extensionMap = JsonUtil.fromJson(extensionJson, Map.class);
                    data.putAll(extensionMap);
                }
                MQSender.send(COMPARE_QUEUE, JsonUtil.toJson(data));
            }
            SaveServiceHelper.save(datas);
            result = RequestResult.success(null);
        } catch (Exception e) {
            Arrays.stream(datas).forEach(item -> {
                item.set("comparestatus", "fail");
            });
            SaveServiceHelper.save(datas);
            result = RequestResult.ex(e);
        }
        return SerializationUtils.toJsonString(result);
    }

    /**
     * Follows the same steps as compare, but uses updatestatus and the convert queue, and sends no
     * extension data.
     */
    @Override
    public String convert(String json) {
        List<Long> ids = JsonUtil.fromJsonList(json, Long.class);
        DynamicObject[] datas = BusinessDataServiceHelper.load(ids.toArray(), EntityMetadataCache.getDataEntityType("tctb_taxtype_verify"));
        RequestResult result;
        try {
            Arrays.stream(datas).forEach(item -> {
                item.set("updatestatus", "updating");
            });
            Map<String, List<Long>> dataMap = Arrays.stream(datas).collect(
                    Collectors.toMap(item -> item.getDynamicObject("org").getString("id")
                            , item -> {
                                List<Long> list = new ArrayList<>();
                                list.add(item.getLong("id"));
                                return list;
                            }
                            , (recordIds, moreRecordIds) -> {
                                recordIds.addAll(moreRecordIds);
                                return recordIds;
                            }));
            for (Map.Entry<String, List<Long>> entry : dataMap.entrySet()) {
                Map<String, Object> data = new HashMap<>();
                data.put("orgId", entry.getKey());
                data.put("pkIds", entry.getValue());
                MQSender.send(CONVERT_QUEUE, JsonUtil.toJson(data));
            }
            SaveServiceHelper.save(datas);
            result = RequestResult.success(null);
        } catch (Exception e) {
            Arrays.stream(datas).forEach(item -> {
                item.set("updatestatus", "fail");
            });
            SaveServiceHelper.save(datas);
            result = RequestResult.ex(e);
        }
        return SerializationUtils.toJsonString(result);
    }

    /**
     * Returns fail when extensionJson lacks orgId or when an exception occurs. It returns success
     * with the new ids after a replace. It returns success with null when json is empty, json has
     * no "tctb_taxtype_verify" key, or extensionJson is empty.
     */
    @Override
    public String save(String json, String extensionJson) {
        try {
            List<DynamicObject> sfzhdxxs = new ArrayList<>();
            if (EmptyCheckUtils.isNotEmpty(json)) {
                Map<String, Object> sfzhdMap = JsonUtil.fromJson(json, Map.class);
                Object data = sfzhdMap.get("tctb_taxtype_verify");
                if (data != null && EmptyCheckUtils.isNotEmpty(extensionJson)) {
                    Map<String, Object> extensionMap = JsonUtil.fromJson(extensionJson, Map.class);
                    if (!extensionMap.containsKey("orgId")) {
                        return SerializationUtils.toJsonString(RequestResult.fail(ResManager.loadKDString("组织ID不能为空",
                                "TaxtypeCardServiceImpl_0", "taxc-tctb-mservice", new Object[0])));
                    }
                    List<Long> ids = new ArrayList<>();
                    // Assumes the payload value is a list of maps, one per new record.
                    List<Map<String, Object>> dataMaps = (List) data;

                    // The organisation's existing record ids are read before the new records are
                    // saved, so the delete below removes only the old ones.
                    DynamicObject[] verifyObjs = BusinessDataServiceHelper.load("tctb_taxtype_verify", "id",
                            new QFilter[]{new QFilter("org", "=", extensionMap.get("orgId"))});
                    List<Long> pkIds = new ArrayList<>();
                    if (verifyObjs != null && verifyObjs.length > 0) {
                        pkIds = Arrays.stream(verifyObjs)
                                .map(o -> o.getLong("id"))
                                .collect(Collectors.toList());
                    }
                    for (Map<String, Object> map : dataMaps) {
                        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("tctb_taxtype_verify");
                        boolean isexpiry = false;
                        if (EmptyCheckUtils.isNotEmpty(map.get("expirydate"))) {
                            Date expirydate = DateUtils.stringToDate(String.valueOf(map.get("expirydate")), "yyyy-MM-dd");
                            obj.set("expirydate", expirydate);
                            // isexpiry is true when the current time is after the expiry date,
                            // which is parsed as midnight of that day.
                            isexpiry = new Date().after(expirydate);
                        }
                        // The id is assigned up front so it can be returned in ids.
                        Long id = DBUtils.getLongId("tctb_taxtype_verify");
                        obj.set("id", id);
                        // This always holds here, because the method has already returned when
                        // orgId is absent.
                        if (extensionMap.containsKey("orgId")) {
                            obj.set("taxorg", extensionMap.get("orgId"));
                            obj.set("org", extensionMap.get("orgId"));
                        }
                        obj.set("createtime", new Date());
                        obj.set("creator", RequestContext.get().getUserId());
                        obj.set("billstatus", "C");
                        obj.set("zsxm", map.get("zsxm"));
                        obj.set("zspm", map.get("zspm"));
                        obj.set("levytype", map.get("levytype"));
                        obj.set("taxlimit", map.get("taxlimit"));
                        obj.set("taxrate", map.get("taxrate"));
                        if (EmptyCheckUtils.isNotEmpty(map.get("effectivedate"))) {
                            Date effectiveDate = DateUtils.stringToDate(String.valueOf(map.get("effectivedate")), "yyyy-MM-dd");
                            obj.set("effectivedate", effectiveDate);
                        }
                        // String.valueOf turns a missing levytype into "null". That is not "zxsb",
                        // so such a record takes the first branch.
                        String levytype = String.valueOf(map.get("levytype"));
                        // A record is queued for comparison only if levytype is "zxsb", infotype
                        // is not "1", it is not expired, and zsxm and zspm are not both "0". For
                        // example, "zxsb" with infotype "2", no expiry date and zsxm "0", zspm "5"
                        // gets "undo"/"comparing" and its id is returned.
                        if (StringUtils.isBlank(levytype) || !StringUtils.equals("zxsb", levytype) ||
                                "1".equals(map.get("infotype")) || isexpiry ||
                                ("0".equals(map.get("zsxm")) && "0".equals(map.get("zspm")))) {
                            obj.set("updatestatus", "without");
                            obj.set("comparestatus", "nodata");
                        } else {
                            obj.set("updatestatus", "undo");
                            obj.set("comparestatus", "comparing");
                            ids.add(id);
                        }
                        obj.set("tbbmc", map.get("tbbmc"));
                        obj.set("tkjzd", map.get("tkjzd"));
                        obj.set("infotype", map.get("infotype"));
                        sfzhdxxs.add(obj);
                    }
                    // The new records are saved before the old ones are deleted, so an exception
                    // in this save leaves the old records in place.
                    SaveServiceHelper.save(sfzhdxxs.toArray(new DynamicObject[0]));
                    if (!CollectionUtils.isEmpty(pkIds)) {
                        DeleteServiceHelper.delete("tctb_taxtype_verify",
                                new QFilter[]{new QFilter("id", "in", pkIds)});
                    }
                    return SerializationUtils.toJsonString(RequestResult.success(ids));
                }
            }
        } catch (Exception e) {
            // Any exception becomes a fail result that carries only the exception message.
            return SerializationUtils.toJsonString(RequestResult.fail(e.getMessage()));
        }
        return SerializationUtils.toJsonString(RequestResult.success(null));
    }
}
