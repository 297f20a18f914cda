/*
 * Holds a list of error entries, each a type and a message, which toString renders as "type. msg
 * ".
 */
package com.renvivex.sports.draftkit.model;

import java.util.List;

public class CbsApiExceptions {

    public class Exception {
        String type;
        String msg;

        @Override
        public String toString() {
            return this.type + ". " + this.msg + " ";
        }
    }

    public List<Exception> exceptions;
}
