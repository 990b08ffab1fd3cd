// Stand-in for the vendor HTTP library (com.ju.lib, not served): accepts a reply that is one
// well-formed XML document.
package com.ju.lib.datacommunication.network.http.core.signature;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

public class XmlSignature implements ISignature {

    @Override
    public boolean verify(String body) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(body));
            boolean root = false;
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    root = true;
                }
            }
            return root;
        } catch (Exception e) {
            return false;
        }
    }
}
