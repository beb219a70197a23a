package backend;

/** Routes of the spreader-task-training area of the backend stand-in (see Backend). */
final class SpreaderTaskTrainingRoutes {
    private SpreaderTaskTrainingRoutes() {
    }

    static void register() {
    }
}
