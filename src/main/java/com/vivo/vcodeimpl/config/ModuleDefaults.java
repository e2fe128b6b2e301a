/*
 * Builds a fresh Module with its constructor defaults; the module id does not change the result.
 */
package com.vivo.vcodeimpl.config;

/**
 * The settings a module reports with before the server has sent its config.
 */
final class ModuleDefaults {
    private ModuleDefaults() {
    }

    static ModuleConfig.Module getDefaultModule(String moduleId) {
        return new ModuleConfig.Module();
    }
}
