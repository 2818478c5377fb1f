// Replacement for the tax cloud's shared module (kd.taxc.common): the names of the taxes that the tax info cards show.
package kd.taxc.common.constant;

import kd.bos.dataentity.resource.ResManager;

public class TaxConstant {

    public static String getCswhjssName() {
        return ResManager.loadKDString("城市维护建设税", "TaxConstant_0", "taxc-common");
    }

    public static String getJyffjName() {
        return ResManager.loadKDString("教育费附加", "TaxConstant_1", "taxc-common");
    }

    public static String getDfjyffjName() {
        return ResManager.loadKDString("地方教育附加", "TaxConstant_2", "taxc-common");
    }

    public static String getFcsName() {
        return ResManager.loadKDString("房产税", "TaxConstant_3", "taxc-common");
    }

    public static String getCztdsysName() {
        return ResManager.loadKDString("城镇土地使用税", "TaxConstant_4", "taxc-common");
    }
}
