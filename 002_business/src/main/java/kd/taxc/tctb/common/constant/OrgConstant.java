package kd.taxc.tctb.common.constant;

/**
 * 组织及纳税主体常量
 */
public class OrgConstant {

    /** 中国税收制度 id */
    public static final Long TAX_CHINA = 1L;
}
