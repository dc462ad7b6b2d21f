/*
 * Declares the config-scoped graph entry points: injection into SupportMenuBottomSheetDialog,
 * getters for the backend, repositories, analytics, map type and mobile services, and a way to
 * open a session-level component on top of it.
 */
package online.lanvavex.app.presentation.di;

import com.google.firebase.analytics.FirebaseAnalytics;

import online.lanvavex.app.SupportMenuBottomSheetDialog;
import online.lanvavex.app.data.mobileservices.MobileServices;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.ConfigRepository;

@ConfigScope
public interface ConfigComponent {
    void inject(SupportMenuBottomSheetDialog supportMenuBottomSheetDialog);

    RestApi getBackendService();

    BrandingDataRepository getBrandingDataRepository();

    ConfigRepository getConfigRepository();

    FirebaseAnalytics getFirebaseAnalyticsInstance();

    ConfigRepository.MapType getMapType();

    MobileServices getMobileServices();

    /**
     * Returns a SessionComponent built from the two given module instances, which the caller must
     * supply.
     */
    SessionComponent plusSessionComponent(SessionModule sessionModule, SessionDomainModule sessionDomainModule);
}
