/* Stand-in for the Alibaba NUI speech SDK (native engines talking to a cloud service, not served): only its called members, reaching no server. */
package com.alibaba.idst.nui;

/** Keyword-spotting result; this stand-in spots no keywords and always hands null. */
public class KwsResult {
}
