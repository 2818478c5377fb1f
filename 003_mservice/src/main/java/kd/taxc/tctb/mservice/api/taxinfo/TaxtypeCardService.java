/*
 * Service contract with three calls that take JSON strings and return strings. compare and save
 * also take an extension JSON.
 */
package kd.taxc.tctb.mservice.api.taxinfo;

/**
 * 税费种核定微服务（比对、转换、保存）
 */
public interface TaxtypeCardService {

    String compare(String json, String extensionJson);

    String convert(String json);

    String save(String json, String extensionJson);
}
