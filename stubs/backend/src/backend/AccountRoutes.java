package backend;

/** Routes of the account area of the backend stand-in (see Backend). */
final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register() {
    }
}
