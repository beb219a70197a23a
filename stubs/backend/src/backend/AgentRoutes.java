package backend;

/** Routes of the agent area of the backend stand-in (see Backend). */
final class AgentRoutes {
    private AgentRoutes() {
    }

    static void register() {
    }
}
