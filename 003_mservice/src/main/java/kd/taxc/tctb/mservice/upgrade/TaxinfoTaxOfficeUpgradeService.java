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
                Map<String, List<String>> address2Dyo = new HashMap<>(nullDatas.size());
                for (Map<String, Object> data : nullDatas) {
                    String addressId = (String) data.get("FREGISTERADDRESS");
                    List<String> target = address2Dyo.getOrDefault(addressId, new ArrayList<>());
                    target.add((String) data.get("FNUMBER"));
                    address2Dyo.put(addressId, target);
                }
                // 收集市级、区县级地址全称与其下纳税主体number集合的对应关系
                Map<String, List<String>> countryAddress2Dyo = new HashMap<>();
                Map<String, List<String>> cityAddress2Dyo = new HashMap<>();
                DynamicObjectCollection addresses = QueryServiceHelper.query("bd_admindivision", "id,fullname",
                        new QFilter[]{new QFilter("id", "in", address2Dyo.keySet())});
                for (DynamicObject addressDyo : addresses) {
                    String address = addressDyo.getString("fullname");
                    String[] cityAndCountry = getCityAndCountry(address);
                    cityAddress2Dyo.computeIfAbsent(cityAndCountry[0], k -> new ArrayList<>()).addAll(address2Dyo.get(addressDyo.getString("id")));
                    if (!StringUtil.isEmpty(cityAndCountry[1])) {
                        countryAddress2Dyo.computeIfAbsent(cityAndCountry[1], k -> new ArrayList<>()).addAll(address2Dyo.get(addressDyo.getString("id")));
                    }
                }
                // 按截取后的全称查询对应的行政区划
                DynamicObjectCollection cityAddresses = QueryServiceHelper.query("bd_admindivision", "id,fullname",
                        new QFilter[]{new QFilter("fullname", "in", cityAddress2Dyo.keySet())});
                DynamicObjectCollection countryAddresses = QueryServiceHelper.query("bd_admindivision", "id,fullname",
                        new QFilter[]{new QFilter("fullname", "in", countryAddress2Dyo.keySet())});
                // 配置字段结构 地址id - 纳税主体number集合
                Map<String, List<String>> newCityAddress2Dyo = new HashMap<>();
                Map<String, List<String>> newCountryAddress2Dyo = new HashMap<>();
                for (DynamicObject country : countryAddresses) {
                    newCountryAddress2Dyo.put(country.getString("id"), countryAddress2Dyo.get(country.getString("fullname")));
                }
                for (DynamicObject city : cityAddresses) {
                    List<String> addressDyos = cityAddress2Dyo.get(city.getString("fullname"));
                    if (null != addressDyos) {
                        newCityAddress2Dyo.put(city.getString("id"), addressDyos);
                    }
                }
                if (newCityAddress2Dyo.size() != 0) {
                    String sql = " SELECT ftaxorganaddress,fid FROM t_bastax_taxorgan WHERE ftaxorganaddress IN (" + StringUtils.join(newCityAddress2Dyo.keySet().toArray(), ",") + ")";
                    List<Map<String, Object>> taxOrganDatas = DBUtils.query("sys", sql);
                    if (null != taxOrganDatas) {
                        for (Map<String, Object> taxOrganData : taxOrganDatas) {
                            if (null != taxOrganData.get("FTAXORGANADDRESS")) {
                                List<String> target = newCityAddress2Dyo.get(String.valueOf(taxOrganData.get("FTAXORGANADDRESS")));
                                if (null != target) {
                                    String updateSql = " UPDATE t_tctb_tax_main SET ftaxoffice='" + taxOrganData.get("FID") + "' WHERE fnumber IN ('" + StringUtils.join(target.toArray(), "','") + "')";
                                    DBUtils.execute(updateSql);
                                }
                            }
                        }
                    }
                }
                if (newCountryAddress2Dyo.size() != 0) {
                    String sql = " SELECT ftaxorganaddress,fid FROM t_bastax_taxorgan WHERE ftaxorganaddress IN (" +
                            StringUtils.join(newCountryAddress2Dyo.keySet().toArray(), ",") + ")";

                    List<Map<String, Object>> countryTaxOrganDatas = DBUtils.query("sys", sql);
                    if (null != countryTaxOrganDatas) {
                        for (Map<String, Object> taxOrganData : countryTaxOrganDatas) {
                            if (null != taxOrganData.get("FTAXORGANADDRESS")) {
                                List<String> target = newCountryAddress2Dyo.get(String.valueOf(taxOrganData.get("FTAXORGANADDRESS")));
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
            return e.toString() + "====" + e.getMessage() + "=====" + Arrays.toString(e.getStackTrace());
        }
    }

    /**
     * 拆分地址全称：返回前两级全称，及超过两级时的前三级全称
     */
    private static String[] getCityAndCountry(String address) {
        if (StringUtil.isEmpty(address)) {
            return new String[]{address, ""};
        }
        String[] res = new String[2];
        String[] parts = address.split("_");
        if (parts.length <= 2) {
            res[0] = address;
        } else {
            res[0] = parts[0] + "_" + parts[1];
            res[1] = res[0] + "_" + parts[2];
        }
        return res;
    }
}
