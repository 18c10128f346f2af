// Stand-in for Crashlytics crash reporting (com.crashlytics.android.core): the class that holds the
// headers every report starts with, as JavaReport reads them.
package com.crashlytics.android.core;

import java.util.HashMap;
import java.util.Map;

final class ReportHeaders {
    static final Map<String, String> defaultHeaders = new HashMap<>();

    private ReportHeaders() {}
}
