// Stand-in for the vendor HTTP library (com.ju.lib, not served): accepts a reply that is one JSON
// object or array.
package com.ju.lib.datacommunication.network.http.core.signature;

import org.json.JSONTokener;

public class JsonSignature implements ISignature {

    private JsonSignature() {
    }

    public static ISignature createJsonSignature() {
        return new JsonSignature();
    }

    @Override
    public boolean verify(String body) {
        try {
            JSONTokener tokener = new JSONTokener(body);
            Object value = tokener.nextValue();
            return (value instanceof org.json.JSONObject || value instanceof org.json.JSONArray)
                    && tokener.nextClean() == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
