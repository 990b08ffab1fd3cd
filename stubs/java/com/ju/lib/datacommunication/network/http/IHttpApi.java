// Stand-in for the vendor HTTP library's entry type (com.ju.lib, not served): the three request
// builders its callers use, each sending through the JDK's HttpURLConnection.
package com.ju.lib.datacommunication.network.http;

import com.ju.lib.datacommunication.network.http.builder.GetBuilder;
import com.ju.lib.datacommunication.network.http.builder.PostFormBuilder;
import com.ju.lib.datacommunication.network.http.builder.PostStringBuilder;

public interface IHttpApi {

    default GetBuilder get() {
        return new GetBuilder();
    }

    default PostFormBuilder postForm() {
        return new PostFormBuilder();
    }

    default PostStringBuilder postString() {
        return new PostStringBuilder();
    }
}
