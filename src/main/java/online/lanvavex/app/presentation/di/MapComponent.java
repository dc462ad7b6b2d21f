package online.lanvavex.app.presentation.di;

import online.lanvavex.app.presentation.presenter.CarReportPresenter;
import online.lanvavex.app.presentation.presenter.MapPresenter;

/**
 * The map screen's objects, under the session they belong to. The screen and the parts it opens
 * (the web app bridge, the inspection dialog) share one presenter.
 */
public interface MapComponent {
    MapPresenter getMapPresenter();

    CarReportPresenter getCarReportPresenter();
}
