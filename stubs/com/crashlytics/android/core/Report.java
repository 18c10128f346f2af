// Stand-in for Crashlytics crash reporting (com.crashlytics.android.core): a stored crash report,
// as JavaReport implements it.
package com.crashlytics.android.core;

import java.io.File;
import java.util.Map;

interface Report {
    enum Type {
        JAVA
    }

    Map<String, String> getCustomHeaders();

    String getFileName();

    String getIdentifier();

    File getFile();

    File[] getFiles();

    Type getType();

    void remove();
}
