/*
 * Sign-in modes the branding can pick; BrandingInfo falls back to Sms.
 */
package online.lanvavex.app.DataModels.brandinginfo

enum class AuthMode {
    Sms,
    Password
}
