package backend;

/** Routes of the forum area of the backend stand-in (see Backend). */
final class ForumRoutes {
    private ForumRoutes() {
    }

    static void register() {
    }
}
