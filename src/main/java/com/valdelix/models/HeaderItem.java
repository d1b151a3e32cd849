/*
 * A list entry of the header kind that carries one date; setDate returns this so it can be
 * chained.
 */
package com.valdelix.models;

import java.util.Date;

public class HeaderItem extends ListItem {
    private Date date;

    public Date getDate() {
        return date;
    }

    public HeaderItem setDate(Date date) {
        this.date = date;
        return this;
    }

    @Override
    public int getType() {
        return TYPE_HEADER;
    }
}
