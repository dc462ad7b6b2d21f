package online.lanvavex.app.presentation.di;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.carBluetooth.CarBluetoothController;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.utils.ImageUtils;

/**
 * Objects that live as long as the process.
 */
public interface ApplicationComponent {
    UserSettingsRepository getUserSettingsRepository();

    ImageUtils getImageUtils();

    AnalyticAggregator getAnalyticAggregator();

    CarBluetoothController getCarBluetoothController();

    /**
     * The current config component's; asked of the application by screens that outlive a server
     * switch.
     */
    BrandingDataRepository getBrandingDataRepository();

    /**
     * The current config component's backend client.
     */
    RestApi getRestApi();

    ConfigComponent plusConfigComponent(ConfigModule configModule);
}
