// Stand-in for the Kingdee Cosmic platform (host): the style (margin, padding) of a control's metadata.
package kd.bos.metadata.form;

public class Style {

    private Margin margin;
    private Padding padding;

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public void setPadding(Padding padding) {
        this.padding = padding;
    }
}
