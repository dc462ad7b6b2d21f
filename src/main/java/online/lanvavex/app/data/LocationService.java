package online.lanvavex.app.data;

import online.lanvavex.app.DataModels.Coordinates;

public interface LocationService {
    /**
     * The best position known now, or null when there is none yet.
     */
    Coordinates getLocation();
}
