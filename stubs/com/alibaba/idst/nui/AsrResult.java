/* Stand-in for the Alibaba NUI speech SDK (native engines talking to a cloud service, not served): only its called members, reaching no server. */
package com.alibaba.idst.nui;

/** The recognizer's JSON response for one event. */
public class AsrResult {
    public String allResponse;

    public AsrResult(String allResponse) {
        this.allResponse = allResponse;
    }
}
