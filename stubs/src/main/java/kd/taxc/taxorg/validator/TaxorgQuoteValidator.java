// Replacement for the tax cloud's shared module (kd.taxc.taxorg): whether stored records refer to tax orgs.
package kd.taxc.taxorg.validator;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TaxorgQuoteValidator {

    /** The first kind of record that refers to one of the orgs, null when none does. */
    public static QuoteOrgEntityEnum validatorTaxOrgQuote(List<Long> orgIds) {
        for (QuoteOrgEntityEnum quote : QuoteOrgEntityEnum.values()) {
            if (QueryServiceHelper.exists(quote.getEntity(), new QFilter[]{new QFilter(quote.getField(), "in", orgIds)})) {
                return quote;
            }
        }
        return null;
    }
}
