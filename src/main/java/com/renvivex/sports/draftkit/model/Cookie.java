/*
 * Holds a cookie's id, value and user id as public fields; toString prints all three.
 */
package com.renvivex.sports.draftkit.model;

public class Cookie {

    public String id;
    public String value;
    public String user_id;

    @Override
    public String toString() {
        return "[CbsCookie] id: " + this.id + " value: " + this.value +
                " user_id: " + this.user_id;
    }

}
