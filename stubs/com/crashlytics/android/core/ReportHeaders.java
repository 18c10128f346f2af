// Stand-in for Crashlytics crash reporting (com.crashlytics.android.core): the class, under the
// name JavaReport reads it by, that holds the headers every report starts with.
package com.crashlytics.android.core;

import java.util.HashMap;
import java.util.Map;

final class player2NameTeamB {
    static final Map<String, String> defaultHeaders = new HashMap<>();

    private player2NameTeamB() {}
}
