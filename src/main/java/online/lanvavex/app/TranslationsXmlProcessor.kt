/*
 * Reapplies translations to menus, views and activities by re-reading their compiled XML from the
 * base resources with an XmlPullParser. References in attributes come back as @ followed by a
 * decimal resource id. Each referenced string id is looked up through TranslationTable.getString.
 * A non-empty result is set on the element matched by its own id reference. Every function walks
 * all tags to END_DOCUMENT. Any exception ends the walk and is only logged, so elements already
 * updated keep the new text and later ones keep the old.
 */
package online.lanvavex.app

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.xmlpull.v1.XmlPullParser

object TranslationsXmlProcessor {
    /**
     * Every item tag must carry both a title and an id as resource references; a missing one
     * throws and ends the pass for the remaining items.
     */
    fun processMenuXml(resId: Int, menu: Menu) {
        try {
            val parser = LanvaVexApplication.instance.getBaseResources().getXml(resId)
            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("item" == parser.name) {
                        val title =
                            parser.getAttributeValue("http://schemas.android.com/apk/res/android", "title")
                        // Dropping the leading @ leaves the numeric id; for example, @123 gives
                        // 123.
                        val titleId = title!!.substring(1).toInt()
                        val id =
                            parser.getAttributeValue("http://schemas.android.com/apk/res/android", "id")
                        val itemId = id.substring(1).toInt()
                        val menuItem = menu.findItem(itemId)
                        val translation = TranslationTable.getString(titleId)
                        // Empty results and the literal two-quote string '' count as no
                        // translation, so the inflated title stays.
                        if (!TextUtils.isEmpty(translation) && translation != "''") {
                            menuItem.title = translation
                        }
                    }
                }
                eventType = parser.next()
            }
        } catch (ex: Exception) {
            Log.e("lanvavex", ex.toString())
        }
    }

    /**
     * Looks for target views inside the given view, so the layout must already be inflated into
     * it. The same view is returned for chaining.
     */
    fun processViewXml(resId: Int, view: View): View {
        try {
            val parser = LanvaVexApplication.instance.getBaseResources().getXml(resId)

            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Any tag with a text attribute counts, whatever its view type. Literal text
                    // without a leading @ is skipped.
                    val text =
                        parser.getAttributeValue("http://schemas.android.com/apk/res/android", "text")
                    if (text != null) {
                        if (text.startsWith("@")) {
                            // The part after @ must be a number; otherwise toInt throws and the
                            // rest of the layout is left untranslated.
                            val code = text.substring(1).toInt()
                            val translation = TranslationTable.getString(code)
                            if (!TextUtils.isEmpty(translation) && translation != "''") {
                                var viewId: Int? = null
                                val idSt =
                                    parser.getAttributeValue("http://schemas.android.com/apk/res/android", "id")
                                // Tags without an id cannot be matched to a view and are skipped.
                                if (idSt != null) {
                                    viewId = idSt.substring(1).toInt()
                                }
                                if (viewId != null) {
                                    val view = view.findViewById<View>(viewId)
                                    // Only a found view that is a TextView receives the text; a
                                    // missing view or any other type is left as it is.
                                    if (view is TextView) {
                                        view.setText(translation)
                                    } else if (view is Button) {
                                        view.setText(translation)
                                    }

                                }
                            }
                        }
                    }
                }
                eventType = parser.next()
            }
        } catch (ex: Exception) {
            Log.e("lanvavex", ex.toString())
        }
        return view
    }

    /**
     * Runs the same walk as processViewXml, but looks views up in the activity's content, so
     * setContentView must have run first for anything to match.
     */
    fun processActivityXml(resId: Int, activity: Activity): Activity {
        try {
            val parser = LanvaVexApplication.instance.getBaseResources().getXml(resId)
            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    val text =
                        parser.getAttributeValue("http://schemas.android.com/apk/res/android", "text")
                    if (text != null) {
                        if (text.startsWith("@")) {
                            val code = text.substring(1).toInt()
                            val translation = TranslationTable.getString(code)
                            if (!TextUtils.isEmpty(translation) && translation != "''") {
                                var viewId: Int? = null
                                val idSt =
                                    parser.getAttributeValue("http://schemas.android.com/apk/res/android", "id")
                                if (idSt != null) {
                                    viewId = idSt.substring(1).toInt()
                                }
                                if (viewId != null) {
                                    val view = activity.findViewById<View>(viewId)
                                    if (view is TextView) {
                                        view.setText(translation)
                                    } else if (view is Button) {
                                        view.setText(translation)
                                    }

                                }
                            }
                        }
                    }
                }
                eventType = parser.next()
            }
        } catch (ex: Exception) {
            Log.e("lanvavex", ex.toString())
        }
        return activity
    }
}
