/*
 * Clickable text span that stores a table's HTML through a getter and setter; subclasses must
 * supply newInstance, which returns another span.
 */
package com.torsarel.janebi;

import android.text.style.ClickableSpan;

public abstract class ClickableTableSpan extends ClickableSpan {

    protected String tableHtml;

    public abstract ClickableTableSpan newInstance();

    public void setTableHtml(String tableHtml) {
        this.tableHtml = tableHtml;
    }

    public String getTableHtml() {
        return tableHtml;
    }

}
