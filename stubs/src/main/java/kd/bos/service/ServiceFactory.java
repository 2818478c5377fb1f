// Stand-in for the Kingdee Cosmic platform (host): the service container; IOrgService works on the store's bos_org records.
package kd.bos.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.host.HostMetadata;
import kd.bos.host.HostStore;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.OrgParam;

public final class ServiceFactory {

    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> type) {
        if (type == IOrgService.class) {
            return type.cast(new OrgService());
        }
        throw new KDException("服务不存在：" + type.getName());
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
