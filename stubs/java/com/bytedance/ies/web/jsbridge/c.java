/* Stand-in for the internal web kit's JS bridge method interface (not served): only the members this app calls. */
package com.bytedance.ies.web.jsbridge;

import org.json.JSONObject;

/** One native method the page can call: a(msg, result) handles the call and may fill result. */
public interface c {
    void a(g msg, JSONObject result) throws Exception;
}
