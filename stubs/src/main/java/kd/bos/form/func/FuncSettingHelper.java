// Stand-in for the Kingdee Cosmic platform (host): opens the function setting page (it returns the function chosen).
package kd.bos.form.func;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class FuncSettingHelper {

    public static void show(String funcsXML, String entityNumber, String treeNodes, Map<String, Object> params, IFormView view, CloseCallBack closeCallBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_funcsetting");
        parameter.setCustomParam("functiontypes", funcsXML);
        parameter.setCustomParam("entitynumber", entityNumber);
        parameter.setCustomParam("treenodes", treeNodes);
        parameter.setCloseCallBack(closeCallBack);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(parameter);
    }
}
