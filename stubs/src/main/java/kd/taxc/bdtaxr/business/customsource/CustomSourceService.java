// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): fetches amounts from a custom data source (自定义数据源) on the store.
package kd.taxc.bdtaxr.business.customsource;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.HostMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.common.util.FilterBuilderUtils;

/**
 * A data source (tctb_custom_datasource) names the business entity it reads (entityname), and may name the
 * entity's org field (orgfield, else "org") and its date field (datefield; else the entity's period fields
 * skssqq/skssqz, when it has them).
 */
public class CustomSourceService {

    /**
     * The sum of an amount field over the data source's records of the org in the period that meet the
     * condition (and the advanced condition, when it is one); null when the data source or its entity is
     * missing (no entry to fetch from). The amount is a header field, or a field of the entry named by
     * amountFieldEntity (one value per entry row). The tax type does not narrow the records here.
     */
    public BigDecimal queryBizDataRetSum(Long orgId, Date skssqq, Date skssqz, Long dataSourceId, String amountFieldNum,
                                         String amountFieldEntity, String conditionJson, String advancedConfJson, Long taxType) {
        DynamicObject dataSource = dataSourceId == null ? null : BusinessDataServiceHelper.loadSingle(dataSourceId, "tctb_custom_datasource");
        if (dataSource == null || isBlank(dataSource.getString("entityname")) || isBlank(amountFieldNum)) {
            return null;
        }
        String entity = dataSource.getString("entityname").trim();
        DynamicObjectType type = HostMetadata.entityType(entity);
        List<QFilter> filters = new ArrayList<>();
        if (orgId != null) {
            String orgField = isBlank(dataSource.getString("orgfield")) ? "org" : dataSource.getString("orgfield").trim();
            filters.add(new QFilter(orgField, "=", orgId));
        }
        String dateField = dataSource.getString("datefield");
        if (!isBlank(dateField)) {
            addPeriod(filters, dateField.trim(), dateField.trim(), skssqq, skssqz);
        } else if (type.findProperty("skssqq") != null && type.findProperty("skssqz") != null) {
            addPeriod(filters, "skssqq", "skssqz", skssqq, skssqz);
        }
        filters.add(FilterBuilderUtils.buildFilter(conditionJson, entity));
        QFilter advanced = advancedFilter(advancedConfJson, entity);
        if (advanced != null) {
            filters.add(advanced);
        }
        String amountPath = amountFieldNum.trim();
        if (!isBlank(amountFieldEntity) && type.findProperty(amountFieldEntity.trim()) instanceof DynamicCollectionProperty) {
            amountPath = amountFieldEntity.trim() + "." + amountPath;
        }
        BigDecimal sum = BigDecimal.ZERO;
        for (DynamicObject row : QueryServiceHelper.query(entity, amountPath + " amount", filters.toArray(new QFilter[0]))) {
            sum = sum.add(row.getBigDecimal("amount"));
        }
        return sum;
    }

    private static void addPeriod(List<QFilter> filters, String startField, String endField, Date start, Date end) {
        if (start != null) {
            filters.add(new QFilter(startField, ">=", start));
        }
        if (end != null) {
            filters.add(new QFilter(endField, "<=", end));
        }
    }

    /** The advanced settings as a further condition, when they are written as one. */
    private static QFilter advancedFilter(String advancedConfJson, String entity) {
        if (isBlank(advancedConfJson)) {
            return null;
        }
        try {
            return FilterBuilderUtils.buildFilterCondition(advancedConfJson).getFilterRow().isEmpty()
                    ? null : FilterBuilderUtils.buildFilter(advancedConfJson, entity);
        } catch (RuntimeException notACondition) {
            return null;
        }
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
