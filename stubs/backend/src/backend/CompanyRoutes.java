package backend;

/** Routes of the company area of the backend stand-in (see Backend). */
final class CompanyRoutes {
    private CompanyRoutes() {
    }

    static void register() {
    }
}
