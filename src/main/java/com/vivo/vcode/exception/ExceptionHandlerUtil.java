/*
 * Passes an error from the SDK's public code to the exception handler on the dispatcher thread, so
 * the caller returns at once.
 */
package com.vivo.vcode.exception;

import com.vivo.vcode.impl.component.ComponentProvider;
import com.vivo.vcode.interf.exception.IExceptionHandler;
import com.vivo.vcode.task.TaskDispatcher;

/**
 * Hands an error caught in the SDK's public code to the exception component, which records it.
 */
public final class ExceptionHandlerUtil {
    private ExceptionHandlerUtil() {
    }

    public static void handle(final Thread thread, final Throwable error) {
        TaskDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The handler is looked up when the task runs; a null result drops the error, and
                // force is always false here.
                IExceptionHandler handler = ComponentProvider.getExceptionHandler();
                if (handler != null) {
                    handler.handle(thread, error, false);
                }
            }
        });
    }
}
