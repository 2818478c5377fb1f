/*
 * Limits the taxationsys picker to entries active now: registerListener attaches this plugin to
 * that field, and each time the picker opens, beforeF7Select puts a date filter built from the
 * current time on its list.
 */
package kd.taxc.tctb.formplugin.registertype;

import java.util.Date;
import java.util.EventObject;

import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class RegistertypePlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    private static final String TAXATIONSYS = "taxationsys";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit taxationsys = this.getControl(TAXATIONSYS);
        taxationsys.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        // The time is read on each opening, so the shown entries follow the clock.
        Date currentDate = new Date();
        // Open-ended entries have no expdate and an activedate not later than now.
        QFilter nullQ = QFilter.isNull("expdate").and("activedate", "<=", currentDate);
        QFilter dateQ = new QFilter("expdate", ">=", currentDate).and(new QFilter("activedate", "<=", currentDate));
        // Dated entries need now between activedate and expdate, both ends included; activedate
        // yesterday and expdate tomorrow matches, expdate yesterday does not.
        QFilter notNullQ = QFilter.isNotNull("expdate").and(dateQ);
        QFilter lastDateQ = nullQ.or(notNullQ);
        listShowParameter.getListFilterParameter().setFilter(lastDateQ);
    }
}
