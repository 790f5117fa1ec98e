// Stand-in for the InMobi SDK's MacroUtils: replaces the macros of a URL with the given values.
package com.inmobi.commons.core.utilities;

import java.util.Map;

public final class MacroUtils {
    /** Each key of values found in the URL is replaced with its value; no values leave the URL as it is. */
    public static String replaceMacros(String url, Map<String, String> values) {
        if (values == null) {
            return url;
        }
        for (Map.Entry<String, String> value : values.entrySet()) {
            url = url.replace(value.getKey(), value.getValue());
        }
        return url;
    }
}
