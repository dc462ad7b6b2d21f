/*
 * Holds a table of translated strings keyed by code and persisted in a PaperCache. init sends the
 * stored hash to the backend. On success, setData decodes the returned Base64 text into key/value
 * pairs, replaces the cached map and records the new hash. The two getString overloads read that
 * map. A user setting can make them return the key itself instead of its text. Lookups by resource
 * id fall back to the app's base resources.
 */
package online.lanvavex.app

import android.util.Base64
import android.util.Log
import online.lanvavex.app.DataModels.TranslationTableJson
import online.lanvavex.app.data.local.PaperCache
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.data.repository.UserSettingsRepository
import online.lanvavex.app.presentation.di.Injector

object TranslationTable {
    /**
     * PaperCache needs a Class for the stored type, so LinkedHashMap's class is cast, unchecked,
     * to the MutableMap type.
     */
    val cache: PaperCache<MutableMap<String, String>> =
        PaperCache("translationTable", LinkedHashMap<String, String>().javaClass as java.lang.Class<MutableMap<String, String>>
        )

    val userSettingsRepository: UserSettingsRepository = Injector.getInstance().provideApplicationComponent().userSettingsRepository

    val translationTableHash: String
        get() = Preferences.translationTableHash

    fun setData(translationTableJson: TranslationTableJson) {
        val decoded = Base64.decode(translationTableJson.translationTable, Base64.DEFAULT)
        val str = String(decoded)
        // When the hash is empty, the cached map is left as it was, yet the empty hash is still
        // saved below.
        if (translationTableJson.translationTableHash.isNotEmpty()) {
            // распарсить полученный файл
            // строки с ":" \r "'" "\n"
            val input = str.trim()
            // Lines without a colon are dropped, and each remaining line splits at its first
            // colon, so values may contain colons. Example: title: 'Hi: there\n' gives key title
            // and value Hi: there followed by a real newline.
            val items = input.lines().filter { it.contains(":") }
            val translations = items.map {
                val i = it.indexOf(":")
                val key = it.substring(0, i).trim()
                var value = it.substring(i + 1).trim()
                // убираем одинарные кавычки в начале и в конце
                if (value.length >= 2 && value.first() == '\'' && value.last() == '\'') {
                    value = value.substring(1, value.length - 1)
                }
                value = value.replace("\\n", "\n")
                    .replace("\\r", "\r")
                    .replace("\\\"", "\"")
                    .replace("\\'", "'")
                key to value
            }.toMap()
            cache.value = translations.toMutableMap()
        }
        Preferences.translationTableHash = translationTableJson.translationTableHash
    }

    fun getString(key: String): String? {
        var res: String? = null
        // In show-codes mode, the key is returned in place of its text, but only when the table
        // has that key; otherwise the normal lookup runs.
        if (userSettingsRepository.isShowTranslationCodes) {
            if (cache.value?.containsKey(key) == true)  {
                res = key
            }
        }
        if (res == null) {
            res = cache.value?.get(key)
        }
        return res
    }

    fun getString(resId: Int): String {
        var res: String? = null
        // получить ключ по этому идентификатору
        val key = TranslationCodes.getCommonCode(resId)
        if (userSettingsRepository.isShowTranslationCodes) {
            if (cache.value?.containsKey(key) == true) {
                res = key
            }
        }
        if (res == null) {
            // This fallback has no try, so an id unknown to the base resources throws to the
            // caller.
            if (key.isNullOrEmpty()) {
                // ключа для такого идентификатора нет - получить строку из основного файла ресурсов
                res = LanvaVexApplication.instance.getBaseResources().getString(resId)
            } else {
                // поискать в офлайн-строках
                res = getString(key)
                // An empty translation counts as missing and falls back to the base resource
                // string. If that lookup also throws, the result is an empty string.
                if (res.isNullOrEmpty()) {
                    try {
                        // ничего не нашли, получить строку из основного файла ресурсов
                        res = LanvaVexApplication.instance.getBaseResources().getString(resId)
                    } catch (ex: Exception) {
                        Log.e("lanvavex", ex.toString())
                        res = ""
                    }
                }
            }
        }
        return res!!
    }

    /**
     * Asks the backend for the table, sending the hash of the one already stored.
     */
    fun init() {
        Injector.getInstance().provideConfigComponent().backendService.getTranslationTable(translationTableHash,
            object : RestApi.ResponseCallback<TranslationTableJson> {
                override fun onSuccess(responseData: TranslationTableJson) {
                    setData(responseData)
                }

                // On failure, the cached table and stored hash already in place stay in use.
                override fun onDataNotAvailable(code: Int, message: String?) {
                    Log.e("lanvavex", "translation table not loaded: $code $message")
                }
            })
    }
}
