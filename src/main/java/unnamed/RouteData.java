package unnamed;

/**
 * The routes of a stage, read after the waves (ByteReader): byte route count, then per route a
 * byte entrance index, a 2-byte cell count and that many 2-byte tile indices.
 */
public final class RouteData {
    public Route[] routes;

    public final void read(ByteReader reader) {
        routes = new Route[reader.readByte()];
        for (int i = 0; i < routes.length; i++) {
            Route route = routes[i] = new Route();
            route.start = reader.readByte();
            route.cells = new int[reader.readInt(2)];
            for (int j = 0; j < route.cells.length; j++) {
                route.cells[j] = reader.readInt(2);
            }
        }
    }
}
