package courseserver;

/** Registers each area's paths on the server. */
final class Routes {
    private Routes() {
    }

    static void register(CourseServer server) {
        CourseRoutes.register(server);
    }
}
