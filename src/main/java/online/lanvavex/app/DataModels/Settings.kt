package online.lanvavex.app.DataModels

import online.lanvavex.app.DataModels.radar.SettingsCarRadar

/**
 * The operator settings that come with the branding.
 */
data class Settings(
    val nextAppUrl: String? = null,
    val freeBookSeconds: Long? = null,
    val carRadar: SettingsCarRadar = SettingsCarRadar(),
    val maxPhotosCountOnInspect: Int = 0,
    val isUseCaptchaOnSignUp: Boolean = false
)
