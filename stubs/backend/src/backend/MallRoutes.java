package backend;

/** Routes of the mall area of the backend stand-in (see Backend). */
final class MallRoutes {
    private MallRoutes() {
    }

    static void register() {
    }
}
