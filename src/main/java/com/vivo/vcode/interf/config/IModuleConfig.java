/*
 * Answers per-module questions: permitted apps, whether a module's config changed or is illegal,
 * and its permitted event ids.
 */
package com.vivo.vcode.interf.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The module config component, asked by other apps' modules.
 */
public interface IModuleConfig {
    List<String> getPermittedApps();

    boolean hasUpdatedConfigOrIllegal(String moduleId);

    ArrayList<String> getPermittedEventIds(String moduleId);
}
