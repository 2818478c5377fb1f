// Stand-in for the Kingdee Cosmic platform (host): the metadata that the stand-in cannot guess, read from every
// `metadata/*.json` on the class path. Sections: "entities" (refs, entries, mulrefs, texts, locales, integers, combos,
// billstatus, aliases of an entity, names: field captions), and the sections of forms, operations and services that the host's other parts read.
package kd.bos.host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.LocaleDynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.TextProp;

public final class HostMetadata {

    private static volatile JSONObject all;
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private HostMetadata() {
    }

    /** One section of the metadata, merged across all resources (empty when none declares it). */
    public static JSONObject section(String name) {
        if (all == null) {
            synchronized (HostMetadata.class) {
                if (all == null) {
                    JSONObject merged = new JSONObject(true);
                    for (String text : HostResources.texts("metadata", ".json")) {
                        JSONObject one = JSON.parseObject(text, Feature.OrderedField);
                        for (String key : one.keySet()) {
                            JSONObject target = merged.getJSONObject(key);
                            if (target == null) {
                                merged.put(key, one.getJSONObject(key));
                            } else {
                                // an entry both declare (an entity's operations bound in two modules) gets the keys of each
                                one.getJSONObject(key).forEach((entry, value) -> target.merge(entry, value, (was, more) -> {
                                    if (was instanceof JSONObject && more instanceof JSONObject) {
                                        ((JSONObject) was).putAll((JSONObject) more);
                                        return was;
                                    }
                                    return more;
                                }));
                            }
                        }
                    }
                    all = merged;
                }
            }
        }
        JSONObject section = all.getJSONObject(name);
        return section == null ? new JSONObject() : section;
    }

    /** The type of an entity: its declared fields, more added as records use them. */
    public static MainEntityType entityType(String entity) {
        return TYPES.computeIfAbsent(entity, name -> {
            MainEntityType type = new MainEntityType(name);
            declare(type, section("entities").getJSONObject(name));
            return type;
        });
    }

    private static void declare(DynamicObjectType type, JSONObject declaration) {
        if (declaration == null) {
            return;
        }
        JSONObject refs = declaration.getJSONObject("refs");
        if (refs != null) {
            refs.forEach((field, entity) -> type.registerProperty(new DynamicProperty(field, (String) entity)));
        }
        JSONObject mulrefs = declaration.getJSONObject("mulrefs");
        if (mulrefs != null) {
            mulrefs.forEach((field, entity) -> {
                DynamicObjectType rowType = new DynamicObjectType(field);
                rowType.registerProperty(new DynamicProperty("fbasedataid", (String) entity));
                type.registerProperty(new DynamicCollectionProperty(field, rowType));
            });
        }
        JSONObject entries = declaration.getJSONObject("entries");
        if (entries != null) {
            entries.forEach((field, rows) -> {
                DynamicObjectType rowType = new DynamicObjectType(field);
                declare(rowType, (JSONObject) rows);
                type.registerProperty(new DynamicCollectionProperty(field, rowType));
            });
        }
        JSONArray texts = declaration.getJSONArray("texts");
        if (texts != null) {
            texts.forEach(field -> type.registerProperty(new TextProp((String) field)));
        }
        JSONObject names = declaration.getJSONObject("names");
        if (names != null) {
            names.forEach((field, caption) -> type.getOrAddProperty(field).setDisplayName((String) caption));
        }
        JSONArray locales = declaration.getJSONArray("locales");
        if (locales != null) {
            locales.forEach(field -> type.registerProperty(new LocaleDynamicProperty((String) field)));
        }
        JSONArray integers = declaration.getJSONArray("integers");
        if (integers != null) {
            integers.forEach(field -> type.registerProperty(new IntegerProp((String) field)));
        }
        declareCombos(type, declaration.getJSONObject("combos"), false);
        JSONObject aliases = declaration.getJSONObject("aliases");
        if (aliases != null) {
            aliases.forEach((field, alias) -> type.getOrAddProperty(field).setAlias((String) alias));
        }
        declareCombos(type, declaration.getJSONObject("billstatus"), true);
    }

    private static void declareCombos(DynamicObjectType type, JSONObject combos, boolean billStatus) {
        if (combos == null) {
            return;
        }
        combos.forEach((field, items) -> {
            ComboProp prop = billStatus ? new BillStatusProp(field) : new ComboProp(field);
            ((JSONObject) items).forEach((value, name) -> prop.getComboItems().add(new ValueMapItem(value, (String) name)));
            type.registerProperty(prop);
        });
    }
}
