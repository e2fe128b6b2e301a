/*
 * A single rewrite of a DesenContent's result, with a priority that orders it among an event's
 * rules.
 */
package com.vivo.vcodeimpl.desen.rule;

import com.vivo.vcodeimpl.desen.DesenContent;

/**
 * One desensitizing rule of an event's config; rules of higher priority run first.
 */
public interface DesenRule {
    void apply(DesenContent content);

    int getPriority();
}
