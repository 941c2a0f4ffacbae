package courseserver;

/** Test helper: a path of the server stand-in answers HTTP 500 until the routes are registered again. */
public final class Outage {
    private Outage() {
    }

    public static void begin(CourseServer server, String path) {
        server.route(path, call -> {
            throw new IllegalStateException("服务不可用");
        });
    }

    public static void end(CourseServer server) {
        Routes.register(server);
    }
}
