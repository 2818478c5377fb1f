// Stand-in for the Kingdee Cosmic platform (host): the service container; IOrgService works on the store's bos_org records,
// ICodeRuleService numbers bills by the coding rules of the store (CodeRuleServiceHelper).
package kd.bos.service;

import java.util.List;
import java.util.Map;

import kd.bos.coderule.api.ICodeRuleService;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.host.HostMetadata;
import kd.bos.host.HostStore;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.OrgParam;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

public final class ServiceFactory {

    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> type) {
        if (type == IOrgService.class) {
            return type.cast(new OrgService());
        }
        if (type == ICodeRuleService.class) {
            return type.cast(CODE_RULE);
        }
        throw new KDException("服务不存在：" + type.getName());
    }

    private static final CodeRuleService CODE_RULE = new CodeRuleService();

    /** Numbers by the entity's coding rule (a bos_coderule record), as CodeRuleServiceHelper does; null without one. */
    private static final class CodeRuleService implements ICodeRuleService {

        @Override
        public String getNumber(String entityNumber, DynamicObject data, String orgId) {
            return CodeRuleServiceHelper.getNumber(CodeRuleServiceHelper.getCodeRule(entityNumber, data, orgId), data);
        }
    }

    private static final class OrgService implements IOrgService {

        private static final String ORG = "bos_org";

        @Override
        public void addOrUpdate(List<OrgParam> params) {
            HostStore store = HostStore.get();
            for (OrgParam param : params) {
                DynamicObject org;
                if (param.getId() == 0L) {
                    org = new DynamicObject(HostMetadata.entityType(ORG));
                } else {
                    org = store.load(ORG, param.getId());
                    if (org == null) {
                        param.setSuccess(false);
                        param.setMsg("组织不存在：" + param.getId());
                        continue;
                    }
                }
                if (param.getPropertyMap() != null) {
                    for (Map.Entry<String, Object> property : param.getPropertyMap().entrySet()) {
                        org.set(property.getKey(), property.getValue());
                    }
                }
                store.save(org);
                param.setId(HostStore.toId(org.getPkValue()));
                param.setSuccess(true);
            }
        }
    }
}
