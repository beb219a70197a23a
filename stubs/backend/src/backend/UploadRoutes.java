package backend;

/** Routes of the uploads area of the backend stand-in (see Backend). */
final class UploadRoutes {
    private UploadRoutes() {
    }

    static void register() {
    }
}
