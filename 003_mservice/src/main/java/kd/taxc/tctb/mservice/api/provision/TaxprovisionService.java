/*
 * Service contract that takes a JSON parameter string and returns a string result.
 */
package kd.taxc.tctb.mservice.api.provision;

/**
 * 税金计提服务
 */
public interface TaxprovisionService {

    String createTaxprovision(String paramsJson);
}
