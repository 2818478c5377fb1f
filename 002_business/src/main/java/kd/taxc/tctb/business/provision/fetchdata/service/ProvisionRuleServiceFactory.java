/*
 * Static entry points that build the fetch and calculate services by passing their implementation
 * class names to TypesContainer.createInstance. Callers get the interface types back.
 */
package kd.taxc.tctb.business.provision.fetchdata.service;

import kd.bos.dataentity.TypesContainer;
import kd.taxc.tctb.business.provision.fetchdata.service.impl.ProvisionRuleCalculateServiceImpl;
import kd.taxc.tctb.business.provision.fetchdata.service.impl.ProvisionRuleFetchServiceImpl;

/**
 * description: 计提规则计算服务工厂类，提供不同的计提取数实现类
 */
public class ProvisionRuleServiceFactory {
    
    public static ProvisionRuleFetchService getFetchService(){
        // The class is named by its string name, and the result is returned as the interface.
        return  TypesContainer.createInstance(ProvisionRuleFetchServiceImpl.class.getName());
    }
    public static ProvisionRuleCalculateService getCalculateService(){
        return TypesContainer.createInstance(ProvisionRuleCalculateServiceImpl.class.getName());
    }
}
