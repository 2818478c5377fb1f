package kd.taxc.tctb.business.labelgroup;

/**
 * 配置项逻辑
 */
public class LabelGroupBusiness {
}
