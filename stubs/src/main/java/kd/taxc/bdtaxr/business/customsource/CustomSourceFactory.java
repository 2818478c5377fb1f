// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): gives the service that fetches amounts from custom data sources.
package kd.taxc.bdtaxr.business.customsource;

public class CustomSourceFactory {

    private static final CustomSourceService INSTANCE = new CustomSourceService();

    public static CustomSourceService getInstance() {
        return INSTANCE;
    }
}
