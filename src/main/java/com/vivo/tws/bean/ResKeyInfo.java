/*
 * Read-only holder with no setters; a field stays null when the key file lacks it, so getFiles
 * needs a null check before iterating.
 */
package com.vivo.tws.bean;

import java.util.List;

/**
 * Gson-mapped content of a resource package's key file: the package name and the files it must
 * hold.
 */
public class ResKeyInfo {
    private String name;
    private List<String> files;

    public String getName() {
        return name;
    }

    public List<String> getFiles() {
        return files;
    }
}
