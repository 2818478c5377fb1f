// Stand-in for the Kingdee Cosmic platform (host): the metadata of a flex panel built at run time.
package kd.bos.metadata.form.container;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp {

    public void setDirection(String direction) {
        put("direction", direction);
    }

    public void setAlignItems(String align) {
        put("alignItems", align);
    }

    public void setAlignContent(String align) {
        put("alignContent", align);
    }

    public void setAlignSelf(String align) {
        put("alignSelf", align);
    }

    public void setJustifyContent(String justify) {
        put("justifyContent", justify);
    }

    public void setGrow(int grow) {
        put("grow", grow);
    }

    public void setShrink(int shrink) {
        put("shrink", shrink);
    }

    public void setHeight(LocaleString height) {
        put("height", height);
    }
}
