// Stand-in for the HTTP task framework (org.fans.http.frame), which no registry serves:
// takes the rows of one page out of its reply.
package org.fans.http.frame.toolbox;

import java.util.Collection;

import org.fans.http.frame.packet.ApiResponse;

public interface CollectionFetcher {

    /**
     * The rows of the page, or null when the reply has none (the list is then left as it is).
     */
    Collection<?> fetch(ApiResponse<?> response);
}
