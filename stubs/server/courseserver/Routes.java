package courseserver;

/** Registers each area's paths on the server. */
final class Routes {
    private Routes() {
    }

    static void register(CourseServer server) {
        AccountRoutes.register(server);
        HomeRoutes.register(server);
        CourseRoutes.register(server);
        TeacherRoutes.register(server);
        LiveRoutes.register(server);
        MyRoutes.register(server);
        PayRoutes.register(server);
        SearchRoutes.register(server);
        WebRoutes.register(server);
    }
}
