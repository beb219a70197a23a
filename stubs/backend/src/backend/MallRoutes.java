package backend;

/** Routes of the mall area of the backend stand-in (see Backend). */
final class MallRoutes {
    private MallRoutes() {
    }

    static void register() {
        // The customer service's WeChat QR (KefuDialog), borrowed by the forum's circle manager page.
        Backend.route("setting/weixinKefu", Backend.Op.CONFIG, "kefu", null, false);
    }
}
