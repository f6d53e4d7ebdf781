// Stand-in for the app's servers (s.healthserver.example:7072 main and report server,
// fx.healthserver.example information server, bbs.healthserver.example circle/BBS server):
// booking: schedules, reservations and delegations.
package healthserver;

import java.util.Map;

final class Booking {

    private final Store store;

    Booking(Store store) {
        this.store = store;
    }

    void register(Map<String, BackendStandIn.Handler> routes) {
    }
}
