/*
 * Provides a developer settings screen: its switches write straight into userSettingsRepository or
 * DevConfig, and a radio group picks the server URL. The choice is either the typed text field or
 * the fixed test address, and it is held in DevConfig.baseUrl until applied. A button copies
 * device and marketing identifiers to the clipboard. Apply logs out, persists tech mode and the
 * base URL, and drops the config component. It then restarts LoadingActivity on a cleared task so
 * everything reloads against the chosen server.
 */
package online.lanvavex.app.Activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import com.appsflyer.AppsFlyerLib
import kotlinx.android.synthetic.main.activity_tech.*
import online.lanvavex.app.AdvertisingIdStorage
import online.lanvavex.app.Constants
import online.lanvavex.app.DevConfig
import online.lanvavex.app.R
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.utils.IpUtil

class TechActivity : BaseLanvavexActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When shouldAbort is true, this returns before the layout is set, so no listeners below
        // are attached.
        if (shouldAbort()) return

        setContentView(R.layout.activity_tech)

        val injector = Injector.getInstance()

        val userSettingsRepository = injector.provideApplicationComponent().userSettingsRepository

        val logoutUseCase = injector.provideSessionComponent().logoutUseCase

        // This default is overwritten by checkCurrentServerSwitch whenever the current server is
        // not the test address.
        textServerUrl.setText("http://192.168.1.35:4000")
        // Selecting a radio writes DevConfig.baseUrl immediately. The local option uses the field
        // text exactly as typed at that moment.
        serverUrlsRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radioServerUrlLocal -> setServerUrl(textServerUrl.text.toString())
                R.id.radioServerUrlTestLanvaVex -> setServerUrl(URL_TEST_LANVAVEX)
            }
        }

        textNextAppTargetName.setText(userSettingsRepository.nextAppTargetName)

        textNextAppTargetName.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The name is saved on every keystroke, not only when editing ends.
                userSettingsRepository.nextAppTargetName = s.toString()
            }
        })

        // The switches get their initial state before their listeners are attached, so
        // initialising them does not write back.
        betaFunctionsSwitch.isChecked = userSettingsRepository.isBetaFunctionsEnabled

        betaFunctionsSwitch.setOnCheckedChangeListener { _, isChecked ->
            userSettingsRepository.isBetaFunctionsEnabled = isChecked
        }

        translationCodesSwitch.isChecked = userSettingsRepository.isShowTranslationCodes

        translationCodesSwitch.setOnCheckedChangeListener { _, isChecked ->
            userSettingsRepository.isShowTranslationCodes = isChecked
        }

        techCopyMarketingInfo.setOnClickListener {
            val brandingInfo = Injector.getInstance().provideConfigComponent().brandingDataRepository.cachedBrandingInfo
            // Falls back to the string resource when there is no cached branding info or its
            // currency is null.
            val currency = brandingInfo?.currency ?: getString(R.string.rub)
            // trimIndent strips the shared leading indentation, leaving one "label: value" line
            // per field.
            val marketingInfo = """
                Advertising Id: ${AdvertisingIdStorage.getAdvertisingId()}
                Android bundle Id: $packageName
                Appsflyer Device ID: ${AppsFlyerLib.getInstance().getAppsFlyerUID(this)}
                Local IP: ${IpUtil.getMobileIPAddress()}
                Currency: $currency
            """.trimIndent()
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Marketing info", marketingInfo)
            clipboard.primaryClip = clip
        }

        enableSwitchers(DevConfig.isTechModeEnabled())
        techModeSwitch.isChecked = DevConfig.isTechModeEnabled()
        // Tech mode is saved as soon as the switch changes. The matching radio is re-selected and
        // the URL controls follow the new state.
        techModeSwitch.setOnCheckedChangeListener { _, isTechModeEnabled ->
            DevConfig.setTechModeEnabled(isTechModeEnabled)
            checkCurrentServerSwitch()
            enableSwitchers(isTechModeEnabled)
        }

        // Runs in this order: logout, then override the URL with the field text stripped of spaces
        // if local is chosen (e.g. "a b c" becomes "abc"). Then it persists tech mode and
        // DevConfig.baseUrl, destroys the config component so it is rebuilt, and relaunches
        // LoadingActivity. CLEAR_TOP with CLEAR_TASK empties the back stack before this activity
        // finishes.
        apply.setOnClickListener {
            logoutUseCase.logout()
            if (radioServerUrlLocal.isChecked) setServerUrl(textServerUrl.text.toString().replace(" ", ""))
            userSettingsRepository.setIsTechModeEnabled(techModeSwitch.isChecked)
            userSettingsRepository.setTechBaseUrl(DevConfig.baseUrl)
            injector.destroyConfigComponent()
            val loadingActivityIntent = LoadingActivity.newIntent().apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            startActivity(loadingActivityIntent)
            finish()
        }

        enableSwitchers(techModeSwitch.isChecked)

        // Runs after the radio group listener is attached, so checking a radio here also writes
        // the matching URL back to DevConfig.
        checkCurrentServerSwitch()

        // The field is editable only while tech mode is on and the local option is selected.
        radioServerUrlLocal.setOnCheckedChangeListener { _, isRadioServerUrlLocalChecked ->
            textServerUrl.isEnabled = techModeSwitch.isChecked && isRadioServerUrlLocalChecked
        }

        // Remembers that the tech menu has been opened
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean("hasAccessToTechMenu", true)
                .apply()
    }

    /**
     * Disabling also disables the URL field. Enabling leaves it alone; checkCurrentServerSwitch
     * and the local radio listener re-enable it.
     */
    private fun enableSwitchers(isEnable: Boolean) {
        radioServerUrlTestLanvaVex.isEnabled = isEnable
        radioServerUrlLocal.isEnabled = isEnable

        if (!isEnable) textServerUrl.isEnabled = isEnable
    }

    private fun checkCurrentServerSwitch() {
        val serverUrl = Constants.getServerUrl()
        // The when expression yields the radio button to check. Any URL not exactly equal to the
        // test address counts as local and is copied into the field.
        when (serverUrl) {
            URL_TEST_LANVAVEX -> radioServerUrlTestLanvaVex
            else -> {
                // The field is filled before the local radio is checked, so the group listener
                // reads this URL rather than the previous text.
                textServerUrl.setText(serverUrl)
                textServerUrl.isEnabled = techModeSwitch.isChecked
                radioServerUrlLocal
            }
        }.isChecked = true
    }

    private fun setServerUrl(url: String) {
        // Only changes the in-memory DevConfig value. It is saved to the repository only when
        // apply is pressed.
        DevConfig.baseUrl = url
    }

    companion object {

        private const val URL_TEST_LANVAVEX = "http://staging.fleetapp.example"
    }
}
