/*
 * A generic response envelope with status alias, message, code and URI as strings, plus a body of
 * type T that subclasses fix, as DraftKitLeagueAccess.ApiResponse does.
 */
package com.renvivex.sports.draftkit.model;

public class CbsApiResponse<T> {

    public String uriAlias;
    public String statusMessage;
    public String statusCode;
    public String uri;

    public T body;

    @Override
    public String toString() {
        return "uriAlias -> " + uriAlias +
                " statusMessage: " + statusMessage +
                " uri: " + uri +
                " statusCode: " + statusCode +
                " body: " + this.body;
    }
}
