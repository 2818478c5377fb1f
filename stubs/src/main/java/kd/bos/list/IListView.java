// Stand-in for the Kingdee Cosmic platform (host): the view of a list (its rows, the rows a person selected).
package kd.bos.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    List<DynamicObject> getListRows();

    ListSelectedRowCollection getSelectedRows();

    ListSelectedRowCollection getCurrentSelectedRows();

    void refresh();
}
