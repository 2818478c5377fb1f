/*
 * Lists five microservice upgrade entries. Each one pairs a service name with the method to run,
 * its app id, its cloud id and a description in more than one language. Every entry names the same
 * method, beforeExecuteSqlWithResult, and every entry uses the cloud id taxc. The entries differ
 * only in service name, app id and description. The description is kept as a MultiLangEnumBridge,
 * not as a fixed string, and its text is loaded only when getDesc is called.
 */
package kd.taxc.tctb.formplugin.util.enums;

import kd.taxc.enums.MultiLangEnumBridge;

public enum MicroServiceEntityEnum {
    /**
     * The app ids are either tctb or tdm. Each bridge holds Chinese default text and its own
     * resource key, numbered from _0 to _4 in the order the entries are declared.
     */
    SERVICE_ORGTAKERELATION("OrgTakeRelationUpgradeService", "beforeExecuteSqlWithResult", "tctb", "taxc", new MultiLangEnumBridge("组织取数关系数据同步到核算组织委托税务管理", "MicroServiceEntityEnum_0", "taxc-tctb-formplugin")),
    SERVICE_RECORDINGVOUCHER("RecordingVoucherMergeUpgradeService", "beforeExecuteSqlWithResult", "tdm", "taxc", new MultiLangEnumBridge("涉税数据凭证表垂直分表合并数据", "MicroServiceEntityEnum_1", "taxc-tctb-formplugin")),
    SERVICE_ACCOUNTBALANCE("AccountBalanceMergeUpgradeService", "beforeExecuteSqlWithResult", "tdm", "taxc", new MultiLangEnumBridge("涉税数据科目余额表垂直分表合并数据", "MicroServiceEntityEnum_2", "taxc-tctb-formplugin")),
    SERVICE_RECORDINGVOUCHERWRITEOFF("RecordingUpgradeService", "beforeExecuteSqlWithResult", "tdm", "taxc", new MultiLangEnumBridge("涉税数据凭证表未核销金额数据升级", "MicroServiceEntityEnum_3", "taxc-tctb-formplugin")),
    SERVICE_ORGMAPRELATION("OrgMapRelationUpgradeMService", "beforeExecuteSqlWithResult", "tctb", "taxc", new MultiLangEnumBridge("税务组织映射关系数据升级", "MicroServiceEntityEnum_4", "taxc-tctb-formplugin"));

    /**
     * 微服务名称
     */
    private String serviceName;
    /**
     * 微服务执行方法名称
     */
    private String methodsName;
    /**
     * 微服务所属应用
     */
    private String appId;
    /**
     * 微服务所属云
     */
    private String cloudId;
    /**
     * 微服务描述
     */
    private MultiLangEnumBridge descBridge;

    /**
     * @param serviceName 微服务名称
     * @param methodsName 微服务执行方法名称
     * @param appId       微服务所属应用
     * @param cloudId     微服务所属云
     * @param descBridge  微服务描述
     */
    MicroServiceEntityEnum(String serviceName, String methodsName, String appId, String cloudId, MultiLangEnumBridge descBridge) {
        this.serviceName = serviceName;
        this.methodsName = methodsName;
        this.appId = appId;
        this.cloudId = cloudId;
        this.descBridge = descBridge;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getMethodsName() {
        return methodsName;
    }

    public String getAppId() {
        return appId;
    }

    public String getCloudId() {
        return cloudId;
    }

    /**
     * Calls loadKDString on each call, so no string is cached here. Every constant passes a
     * non-null bridge, so this line cannot see a null descBridge.
     */
    public String getDesc() {
        return descBridge.loadKDString();
    }
}
