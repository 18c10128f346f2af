/*
 * Wraps an identifier and an array of report files as a Java-type Report, with its own copy of the
 * default headers. The first file in the array serves as the report's main file and name, and
 * remove deletes each file in turn, logging its path first.
 */
package com.crashlytics.android.core;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class JavaReport implements Report {

    private final File[] files;
    private final Map<String, String> customHeaders;
    private final String identifier;

    public JavaReport(String identifier, File[] files) {
        this.files = files;
        // The defaults are copied into a new map, so this report's headers stay separate from the
        // shared default map.
        this.customHeaders = new HashMap<>(ReportHeaders.defaultHeaders);
        this.identifier = identifier;
    }

    @Override
    public Map<String, String> getCustomHeaders() {
        return Collections.unmodifiableMap(customHeaders);
    }

    @Override
    public String getFileName() {
        // Needs at least one file; an empty array makes this and getFile throw
        // ArrayIndexOutOfBoundsException.
        return files[0].getName();
    }

    @Override
    public String getIdentifier(){
        return identifier;
    }

    @Override
    public File getFile() {
        return files[0];
    }

    @Override
    public File[] getFiles() {
        return files;
    }
    @Override
    public Type getType() {
        return Type.JAVA;
    }

    @Override
    public void remove() {
        for (File f : files) {
            io.fabric.sdk.android.Fabric.getLogger().e("CrashlyticsCore", "Removing invalid report file at " + f.getPath());
            f.delete();
        }
    }
}
