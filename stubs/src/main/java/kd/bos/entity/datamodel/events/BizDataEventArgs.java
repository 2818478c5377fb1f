// Stand-in for the Kingdee Cosmic platform (host): the new data of a form is being created.
package kd.bos.entity.datamodel.events;

public class BizDataEventArgs {
}
