/*
 * Edits a single tax parameter. Its allowed values are stored as a JSON object, key to caption,
 * and its current value is stored as caption text. Before binding, every JSON entry becomes an
 * item in both the single-value and the multi-value combo, and the stored captions are turned back
 * into keys in the combo that fits the ismultiple flag. Saving is cancelled when haveConflict()
 * finds both entries of the same pair among the chosen keys.
 */
package kd.taxc.tctb.formplugin.param;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Save;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.taxc.common.util.EmptyCheckUtils;
import kd.taxc.common.util.StringUtil;

/**
 * 税务参数页面插件
 */
public class TaxParamPlugin extends AbstractFormPlugin {
    
    private static String PARAM_VALUE = "paramvalue";
    private static String AVALIBLE_VAL = "avalibleval";
    private static String PARAM_KEY = "paramkey";
    private static String MUL_VALUE = "mulvalue";
    private static String IS_MULTIPLE = "ismultiple";
    
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        ComboEdit paramValueCombo = this.getControl(PARAM_VALUE);
        ComboEdit mulValueCombo = this.getControl(MUL_VALUE);
        // One item list serves both combos, so they always offer the same options.
        List<ComboItem> items = new ArrayList<>(12);
        DynamicObject dataEntity = getModel().getDataEntity();
        String avalibleVal = dataEntity.getString(AVALIBLE_VAL);
        String paramValue = dataEntity.getString(PARAM_VALUE);
        // Each JSON entry gives one item, with the key as value and the entry value as caption;
        // {"k1":"Yes"} yields value k1 with caption Yes.
        JSONObject avalibleValJSON = (JSONObject)JSONObject.parse(avalibleVal);
        for (Map.Entry entry : avalibleValJSON.entrySet()) {
                ComboItem item = new ComboItem();
                item.setCaption(new LocaleString(String.valueOf(entry.getValue())));
                item.setValue(String.valueOf(entry.getKey()));
                items.add(item);
        }
        paramValueCombo.setComboItems(items);
        mulValueCombo.setComboItems(items);
        
        // Single value: the stored caption is matched against entry values, and the first match
        // sets the combo to that key. With no match the combo is left unset.
        if(!StringUtil.equalsIgnoreCase(dataEntity.getString(IS_MULTIPLE), "1")) {
            for(Map.Entry entry : avalibleValJSON.entrySet()) {
                if(entry.getValue().equals(paramValue)) {
                    getModel().setValue(PARAM_VALUE, entry.getKey());
                    break;
                }
            }
        }
        else {
            // Multiple values: the stored text is split on the full-width "；" and empty parts are
            // dropped. The matching keys are then joined inside commas, so captions "A；B" for keys
            // k1 and k2 give ",k1,k2,", in JSON entry order rather than stored order.
            String[] split = paramValue.split("；",-1);
            List<String> splitedVal = Stream.of(split).filter(val -> EmptyCheckUtils.isNotEmpty(val)).collect(Collectors.toList());
            StringBuffer mulVal = new StringBuffer();
            mulVal.append(',');
            for (Map.Entry entry : avalibleValJSON.entrySet()) {
                 if(splitedVal.contains(entry.getValue())) {
                     mulVal.append(entry.getKey());
                     mulVal.append(',');
                 }
                    
            }
            getModel().setValue(MUL_VALUE, mulVal);
        }
        
        // Marks the model unchanged, so values set only while loading do not count as user edits.
        getModel().setDataChanged(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if(args.getSource() instanceof Save) {
            if(haveConflict()) {
                args.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("不能同时选择同一账簿的本年选项与上年选项，请修改","TaxParamPlugin_0","taxc-tctb-formplugin", new Object[0]));
            }
        }
    }
    
    /**
     * Splits mulvalue on commas, keeping empty parts, and applies the pair rule only for keys
     * hjtzrznd and sjtzrznd; ",jtzt_bn,jtzt_sn," returns true.
     */
    public Boolean haveConflict() {
        DynamicObject dataEntity = getModel().getDataEntity();
        String paramKey = dataEntity.getString(PARAM_KEY);
        String mulVal = dataEntity.getString(MUL_VALUE);
        String[] splitedVAl = mulVal.split(",",-1);
        List<String> list = Stream.of(splitedVAl).collect(Collectors.toList());
        if (StringUtil.equalsIgnoreCase(paramKey, "hjtzrznd") || StringUtil.equalsIgnoreCase(paramKey, "sjtzrznd")) {
            if(list.contains("jtzt_bn") && list.contains("jtzt_sn") || list.contains("bdzt_bn") && list.contains("bdzt_sn")) {
                return true;
            }
        }
        return false;
        
    }
}
