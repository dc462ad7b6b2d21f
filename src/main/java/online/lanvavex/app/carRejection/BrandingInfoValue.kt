package online.lanvavex.app.carRejection

import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.presentation.di.Injector

/**
 * The operator's branding, which the app loads before any car can be rented.
 */
fun brandingInfoValue(): BrandingInfo = Injector.getInstance().provideApplicationComponent().brandingDataRepository.cachedBrandingInfo!!
