// Stand-in for the vendor HTTP library (com.ju.lib, not served): a GET request.
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HttpException;

import java.util.Map;

public class GetBuilder extends RequestBuilder<GetBuilder> {
    private final StringBuilder query = new StringBuilder();

    public GetBuilder addQueryParams(Map<String, String> params) {
        return addQueryParams(encode(params));
    }

    /** A query string already encoded, such as "a=1&b=2". */
    public GetBuilder addQueryParams(String rawQuery) {
        if (rawQuery != null && !rawQuery.isEmpty()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(rawQuery);
        }
        return this;
    }

    @Override
    public HiResponse execute() throws HttpException {
        String full = url;
        if (url != null && query.length() > 0) {
            full = url + (url.contains("?") ? "&" : "?") + query;
        }
        return send("GET", full, null, null);
    }
}
