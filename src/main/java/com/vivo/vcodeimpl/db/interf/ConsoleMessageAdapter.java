package com.vivo.vcodeimpl.db.interf;

/**
 * Base of the lazily created entity stores (RetryingEntityStore); it holds nothing itself.
 */
public abstract class ConsoleMessageAdapter {
}
