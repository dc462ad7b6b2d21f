/*
 * Sends every event to each delegate, in the order they were added through add. Adding the same
 * delegate twice makes it receive each event twice. With no delegates, events are dropped.
 */
package online.lanvavex.app

/**
 * Hands each user action to every analytics service the app was set up with.
 */
object Analytics {
    private val delegates = mutableListOf<AnalyticsDelegate>()

    fun add(delegate: AnalyticsDelegate) {
        delegates.add(delegate)
    }

    /**
     * param and sum are passed on unchanged. If one delegate throws, the delegates after it are
     * not called.
     */
    fun event(event: AnalyticsEvent, param: String?, sum: Int) {
        delegates.forEach { it.event(event, param, sum) }
    }

    /**
     * The entry names break Kotlin's naming style, and this suppresses that warning.
     */
    @Suppress("EnumEntryName")
    enum class AnalyticsEvent {
        marketing_ratefromchekout_call,
        ride_rate_choise,
        bankcards_add_tap,
        bankcards_delete_tap,
        signin_phone_sent,
        signin_captcha_sent,
        signin_phone_error,
        signin_pincode_sent,
        signup_submit_sent,
        signup_submit_ok,
        signup_agreement_checkbox_1,
        signup_agreement_checkbox_2,
        signup_agreement_checkbox_3,
        signup_attachbankcard_tap,
        signup_passport1_taked,
        signup_passport2_taked,
        signup_driverlicense1_taked,
        signup_driverlicense2_taked,
        signup_selfie1_taked,
        signup_name_filled,
        signup_surname_filled,
        signup_patronymic_filled,
        signup_email_filled,
        signup_password_filled,
        signup_password2_filled,
        signup_promo_filled,
        signup_phone_filled,
        signup_captcha_filled
    }
}

/**
 * Implemented once for each analytics service that Analytics fans out to.
 */
interface AnalyticsDelegate {
    fun event(event: Analytics.AnalyticsEvent, param: String?, sum: Int)
}
