/*
 * Part of the stand-in server (see StandInServer): the handlers for composite pages and flows that routes.json
 * names with "op":"handler".
 */
package standin;

import java.util.Map;

final class Handlers {

    private Handlers() {
    }

    static void register(Map<String, StandInServer.Handler> handlers) {
    }
}
