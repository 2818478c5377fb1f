/*
 * Fills ftaxoffice for entity tax subjects that have a registered address but no tax office yet.
 * The code groups subject numbers by address id and reads each address's full name from
 * bd_admindivision. It cuts that name to its first two "_" segments for the city level and its
 * first three for the county level. It then finds the divisions with those names and the tax
 * organs in t_bastax_taxorgan located at those division ids. Each organ's fid is written to
 * ftaxoffice for the grouped numbers. City-level updates run before county-level ones, so when
 * both levels match, the county organ is written last and stays. Failures mark the shared
 * UpgradeResult as unsuccessful.
 */
package kd.taxc.tctb.mservice.upgrade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.common.util.DBUtils;
import kd.taxc.common.util.StringUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 按注册地址为税务机关为空的纳税主体回填税务机关
 */
public class TaxinfoTaxOfficeUpgradeService implements IUpgradeService {
    private static final Log LOGGER = LogFactory.getLog(TaxinfoTaxOfficeUpgradeService.class);

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        String msg = update(result);
        result.setLog(ResManager.loadKDString(msg, "TaxinfoTaxOfficeUpgradeService_0", "TaxinfoTaxOfficeUpgradeService_0"));
        return result;
    }

    public static String update(UpgradeResult result) {
        try {
            // t_tctb_tax_main 纳税主体信息
            String nullSql = " SELECT fregisteraddress,fnumber FROM t_tctb_tax_main WHERE fisentity='1' AND fregisteraddress <> ' ' AND (ftaxoffice IS NULL OR ftaxoffice='0') ";
            List<Map<String, Object>> nullDatas = DBUtils.query(nullSql);
            if (null != nullDatas) {
                // 收集注册地址id,及税务机关字段无值的纳税主体number
                Map<String, List<String>> address2Numbers = new HashMap<>(nullDatas.size());
                for (Map<String, Object> data : nullDatas) {
                    // Columns are read under upper-case keys, and the address id is cast to String
                    // so it can serve as the map key.
                    String addressId = (String) data.get("FREGISTERADDRESS");
                    // The first time an address is seen, getOrDefault supplies a fresh list, and
                    // put stores it. Later rows with the same address append to that stored list.
                    List<String> target = address2Numbers.getOrDefault(addressId, new ArrayList<>());
                    target.add((String) data.get("FNUMBER"));
                    address2Numbers.put(addressId, target);
                }
                // 收集市级、区县级地址全称与其下纳税主体number集合的对应关系
                Map<String, List<String>> countyAddress2Numbers = new HashMap<>();
                Map<String, List<String>> cityAddress2Numbers = new HashMap<>();
                // Resolves each collected address id to its division's full name, such as
                // "A_B_C_D".
                DynamicObjectCollection addresses = QueryServiceHelper.query("bd_admindivision", "id,fullname",
                        new QFilter[]{new QFilter("id", "in", address2Numbers.keySet())});
                for (DynamicObject addressDyo : addresses) {
                    String address = addressDyo.getString("fullname");
                    // For "A_B_C_D" this gives city "A_B" and county "A_B_C". For "A_B" it gives
                    // only the city "A_B". Subjects under different addresses in the same city are
                    // merged into one city list.
                    String[] cityAndCounty = getCityAndCounty(address);
                    cityAddress2Numbers.computeIfAbsent(cityAndCounty[0], k -> new ArrayList<>()).addAll(address2Numbers.get(addressDyo.getString("id")));
                    if (!StringUtil.isEmpty(cityAndCounty[1])) {
                        countyAddress2Numbers.computeIfAbsent(cityAndCounty[1], k -> new ArrayList<>()).addAll(address2Numbers.get(addressDyo.getString("id")));
                    }
                }
                // 按截取后的全称查询对应的行政区划
                DynamicObjectCollection cityAddresses = QueryServiceHelper.query("bd_admindivision", "id,fullname",
                        new QFilter[]{new QFilter("fullname", "in", cityAddress2Numbers.keySet())});
                DynamicObjectCollection countyAddresses = QueryServiceHelper.query("bd_admindivision", "id,fullname",
                        new QFilter[]{new QFilter("fullname", "in", countyAddress2Numbers.keySet())});
                // 配置字段结构 地址id - 纳税主体number集合
                Map<String, List<String>> newCityAddress2Numbers = new HashMap<>();
                Map<String, List<String>> newCountyAddress2Numbers = new HashMap<>();
                // Maps county division id to subject numbers, keyed through the full name the
                // division was found by.
                for (DynamicObject county : countyAddresses) {
                    newCountyAddress2Numbers.put(county.getString("id"), countyAddress2Numbers.get(county.getString("fullname")));
                }
                for (DynamicObject city : cityAddresses) {
                    List<String> numbers = cityAddress2Numbers.get(city.getString("fullname"));
                    // Skips a division whose full name was not one of the collected city names.
                    if (null != numbers) {
                        newCityAddress2Numbers.put(city.getString("id"), numbers);
                    }
                }
                // Runs only with at least one city id, so the IN list is never empty. The ids are
                // joined without quotes, and the query goes to the "sys" route.
                if (newCityAddress2Numbers.size() != 0) {
                    String sql = " SELECT ftaxorganaddress,fid FROM t_bastax_taxorgan WHERE ftaxorganaddress IN (" + StringUtils.join(newCityAddress2Numbers.keySet().toArray(), ",") + ")";
                    List<Map<String, Object>> taxOrganDatas = DBUtils.query("sys", sql);
                    if (null != taxOrganDatas) {
                        for (Map<String, Object> taxOrganData : taxOrganDatas) {
                            if (null != taxOrganData.get("FTAXORGANADDRESS")) {
                                // The address value is turned into a String so it matches the
                                // String keys of newCityAddress2Numbers.
                                List<String> target = newCityAddress2Numbers.get(String.valueOf(taxOrganData.get("FTAXORGANADDRESS")));
                                if (null != target) {
                                    // With FID 9 and numbers [N1, N2], this runs "UPDATE
                                    // t_tctb_tax_main SET ftaxoffice='9' WHERE fnumber IN
                                    // ('N1','N2')". If several organs share one address, each runs
                                    // its own update and the last row read wins.
                                    String updateSql = " UPDATE t_tctb_tax_main SET ftaxoffice='" + taxOrganData.get("FID") + "' WHERE fnumber IN ('" + StringUtils.join(target.toArray(), "','") + "')";
                                    DBUtils.execute(updateSql);
                                }
                            }
                        }
                    }
                }
                // This runs after the city pass, so subjects that also have a county match end up
                // with the county organ's fid.
                if (newCountyAddress2Numbers.size() != 0) {
                    String sql = " SELECT ftaxorganaddress,fid FROM t_bastax_taxorgan WHERE ftaxorganaddress IN (" +
                            StringUtils.join(newCountyAddress2Numbers.keySet().toArray(), ",") + ")";

                    List<Map<String, Object>> countyTaxOrganDatas = DBUtils.query("sys", sql);
                    if (null != countyTaxOrganDatas) {
                        for (Map<String, Object> taxOrganData : countyTaxOrganDatas) {
                            if (null != taxOrganData.get("FTAXORGANADDRESS")) {
                                List<String> target = newCountyAddress2Numbers.get(String.valueOf(taxOrganData.get("FTAXORGANADDRESS")));
                                if (null != target) {
                                    String updateSql = " UPDATE t_tctb_tax_main SET ftaxoffice='" + taxOrganData.get("FID") + "' WHERE fnumber IN ('" + StringUtils.join(target.toArray(), "','") + "')";
                                    DBUtils.execute(updateSql);
                                }
                            }
                        }
                    }
                }
            }
            return ResManager.loadKDString("纳税主体信息更新税务机关成功", "TaxinfoTaxOfficeUpgradeService_1", "taxc-tctb-mservice");
        } catch (Exception e) {
            result.setSuccess(false);
            result.setErrorInfo(e.getLocalizedMessage());
            // The returned text joins the exception, its message and its stack trace.
            // beforeExecuteSqlWithResult passes this text to ResManager.loadKDString to build the
            // log.
            return e.toString() + "====" + e.getMessage() + "=====" + Arrays.toString(e.getStackTrace());
        }
    }

    /**
     * 拆分地址全称：返回前两级全称，及超过两级时的前三级全称
     */
    private static String[] getCityAndCounty(String address) {
        // A null or empty name becomes the city key as given, with an empty county.
        if (StringUtil.isEmpty(address)) {
            return new String[]{address, ""};
        }
        String[] res = new String[2];
        String[] parts = address.split("_");
        // A name with one or two segments is used whole as the city, and res[1] stays null, which
        // the caller's isEmpty check filters out.
        if (parts.length <= 2) {
            res[0] = address;
        } else {
            res[0] = parts[0] + "_" + parts[1];
            res[1] = res[0] + "_" + parts[2];
        }
        return res;
    }
}
