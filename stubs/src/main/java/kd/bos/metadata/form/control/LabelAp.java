// Stand-in for the Kingdee Cosmic platform (host): the metadata of a label built at run time.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {
}
