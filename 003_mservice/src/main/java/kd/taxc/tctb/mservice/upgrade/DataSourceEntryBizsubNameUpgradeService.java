/*
 * Upgrade hook, run before a SQL script, that rewrites the bizsubname of entries in child custom
 * data sources. Each matching entry gets a prefix taken from the display name of the property
 * named by the data source's subname on its target entity. Errors are logged rather than thrown,
 * so the hook reports success whatever happens.
 */
package kd.taxc.tctb.mservice.upgrade;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.utils.metadata.MetadataUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 自定义数据源分录的业务字段名补充子属性显示名前缀
 */
public class DataSourceEntryBizsubNameUpgradeService implements IUpgradeService {
    private static Log logger = LogFactory.getLog(DataSourceEntryBizsubNameUpgradeService.class);

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        update();
        result.setLog(ResManager.loadKDString("升级成功",
                "DataSourceEntryBizsubNameUpgradeService_0", "taxc-tctb-mservice", new Object[0]));
        return result;
    }

    /**
     * 为子数据源分录的 bizsubname 加上子属性显示名前缀
     */
    private static void update() {
        try {
            // Loads every sub-field of child data sources ("ischild" = "1") whose subname is not
            // null, not empty and not a single space.
            DynamicObject[] datasources = BusinessDataServiceHelper.load("tctb_custom_datasource",
                    MetadataUtil.getAllSubFieldString("tctb_custom_datasource"),
                    new QFilter[]{new QFilter("subname", "is not null", null)
                            .and("subname", "!=", "")
                            .and(new QFilter("subname", "!=", " ")).and("ischild", "=", "1")});
            if (datasources != null && datasources.length > 0) {
                logger.info("总共查询到数据条数=============="+datasources.length);
                Arrays.stream(datasources).forEach(item -> {
                    //加载数据源对应单据,获取对应单据的sub标签 ，无sub返回null
                    try {
                        // The try is per data source, so an unknown entityname or other error on
                        // one item is logged and the rest still go through.
                        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(item.getString("entityname"));
                        String subName = item.getString("subname");
                        // property is null when subname is not a property of the entity; no
                        // entries of that data source change then.
                        DynamicProperty property = mainEntityType.getProperty(subName);
                        DynamicObjectCollection entryentity = item.getDynamicObjectCollection("entryentity");
                        if (!CollectionUtils.isEmpty(entryentity) && StringUtils.isNotBlank(subName)) {
                            entryentity.stream().forEach(entry -> {
                                String bizsubname = entry.getString("bizsubname");
                                // The prefix is added only to entries whose fieldsubname equals
                                // subname and whose bizsubname is non-blank and does not already
                                // start with the display name. For example, display name "Detail"
                                // turns "Amount" into "Detail.Amount", and a second run leaves it
                                // unchanged.
                                if (property != null && subName.equals(entry.getString("fieldsubname")) && StringUtils.isNotBlank(bizsubname) && !bizsubname.startsWith(property.getDisplayName().getLocaleValue())) {
                                    entry.set("bizsubname", property.getDisplayName().getLocaleValue() + "." + entry.getString("bizsubname"));
                                }
                            });
                        }
                    } catch (Exception e1) {
                        logger.error("升级数据出错1==============", e1);
                        logger.error("升级数据出错1==============", e1.getMessage());
                    }
                });
                // All loaded data sources are written back in one call, including those whose
                // entries did not change.
                SaveServiceHelper.update(datasources);
            }
        } catch (Exception e) {
            logger.error("升级数据出错2==============", e);
            logger.error("升级数据出错2==============", e.getMessage());
        }
    }
}
