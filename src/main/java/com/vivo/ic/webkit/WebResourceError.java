/*
 * Error code and description of a failed resource load, which onReceivedError flattens for the
 * legacy callback.
 */
package com.vivo.ic.webkit;

public interface WebResourceError
{
    CharSequence getDescription();
    
    int getErrorCode();
}
