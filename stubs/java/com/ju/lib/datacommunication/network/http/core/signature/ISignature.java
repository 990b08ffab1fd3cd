// Stand-in for the vendor HTTP library (com.ju.lib, not served): the check a request runs on a
// successful reply body before handing it back. The vendor's signing keys are not recreated, so
// the checks here test the reply's form only.
package com.ju.lib.datacommunication.network.http.core.signature;

public interface ISignature {

    boolean verify(String body);
}
