/*
 * Single-method predicate deciding whether to accept a CommandResponse.
 */
package callback;

import protocol.CommandResponse;

public interface Filter {

    boolean accept(CommandResponse response);
}
