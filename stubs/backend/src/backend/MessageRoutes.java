package backend;

/** Routes of the message area of the backend stand-in (see Backend). */
final class MessageRoutes {
    private MessageRoutes() {
    }

    static void register() {
    }
}
