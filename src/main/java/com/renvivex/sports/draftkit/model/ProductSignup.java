/*
 * Wraps a signup call's Body, whose boxed success flag can be null and then prints as "Success:
 * null".
 */
package com.renvivex.sports.draftkit.model;

public class ProductSignup {

    public static class ApiResponse extends CbsApiResponse<Body> {}

    public static final class Body {

        public Boolean success;

        @Override
        public String toString() {
            return "Success: " + success;
        }
    }

}
