package backend;

/** Routes of the match area of the backend stand-in (see Backend). */
final class MatchRoutes {
    private MatchRoutes() {
    }

    static void register() {
    }
}
