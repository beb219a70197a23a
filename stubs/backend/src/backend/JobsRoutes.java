package backend;

/** Routes of the jobs area of the backend stand-in (see Backend). */
final class JobsRoutes {
    private JobsRoutes() {
    }

    static void register() {
    }
}
