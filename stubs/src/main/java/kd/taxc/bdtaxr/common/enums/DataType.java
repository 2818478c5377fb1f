// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): how a fetched amount is converted by the tax rate.
package kd.taxc.bdtaxr.common.enums;

/** 取数类型: the code is what a rule row's "datatype" holds. */
public enum DataType {

    /** 价税分离取数: amount / (1 + rate) */
    JSFLQS("jsflqs", "价税分离取数"),
    /** 除以税率倒算取数: amount / rate */
    CYSLDSQS("cysldsqs", "除以税率倒算取数"),
    /** 税额换算含税价: amount / rate * (1 + rate) */
    SEHSHSJ("sehshsj", "税额换算含税价"),
    /** 含税价换算税额: amount * rate / (1 + rate) */
    HSJHSSE("hsjhsse", "含税价换算税额"),
    /** 不含税价换算税额: amount * rate */
    BHSJHSSE("bhsjhsse", "不含税价换算税额");

    private final String code;
    private final String name;

    DataType(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }
}
