package backend;

import static backend.Backend.relation;
import static backend.Backend.route;

/** Routes of the account area of the backend stand-in (see Backend). */
final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register() {
        // A collect is a relation row {uid, node_id, type} of the session's user.
        route("collect/create", true, relation("collects", true));
        route("collect/delete", true, relation("collects", false));
    }
}
