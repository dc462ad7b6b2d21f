/*
 * Wraps a real LayoutInflater and forwards every call to it, adding one step: views inflated from
 * a layout resource id are passed with that id through TranslationsXmlProcessor.processViewXml
 * before being returned. Parser-based inflation has no resource id and returns the wrapped
 * inflater's result untouched. Factories and filters are set on the wrapped inflater, so they take
 * effect in its inflation.
 */
package online.lanvavex.app

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import org.xmlpull.v1.XmlPullParser

internal class LanvaVexLayoutInflater(
  context: Context?
) : LayoutInflater(context) {
  /**
   * Set only by the secondary constructors; building through the primary constructor alone leaves
   * it uninitialized, and any forwarded call then throws.
   */
  lateinit var mLayoutInflater: LayoutInflater

  constructor(realLayoutInflater: LayoutInflater, context: Context?) : this(context) {
    mLayoutInflater = realLayoutInflater
  }

  constructor(realLayoutInflater: LayoutInflater) : this(null as Context?) {
    mLayoutInflater = realLayoutInflater
  }

  /**
   * Returns the wrapped inflater's clone, not a new wrapper, so views inflated from the clone skip
   * translation processing.
   */
  override fun cloneInContext(newContext: Context): LayoutInflater {
    return mLayoutInflater.cloneInContext(newContext)
  }

  override fun setFilter(filter: Filter) {
    mLayoutInflater.filter = filter
  }

  override fun getContext(): Context {
    return mLayoutInflater.getContext()
  }

  override fun getFilter(): Filter {
    return mLayoutInflater.getFilter()
  }

  override fun inflate(@LayoutRes resource: Int, root: ViewGroup?): View {
    return TranslationsXmlProcessor.processViewXml(
        resource,
        mLayoutInflater.inflate(resource, root)
    )
  }

  override fun inflate(parser: XmlPullParser, root: ViewGroup?): View {
    return mLayoutInflater.inflate(parser, root)
  }

  override fun inflate(@LayoutRes resource: Int, root: ViewGroup?, attachToRoot: Boolean): View {
    return TranslationsXmlProcessor.processViewXml(
        resource,
        mLayoutInflater.inflate(resource, root, attachToRoot)
    )
  }

  override fun inflate(parser: XmlPullParser, root: ViewGroup?, attachToRoot: Boolean): View {
    return mLayoutInflater.inflate(parser, root, attachToRoot)
  }

  override fun setFactory2(factory: Factory2?) {
    mLayoutInflater.factory2 = factory
  }

  override fun setFactory(factory: Factory?) {
    mLayoutInflater.factory = factory
  }

  // Delegates to the wrapped inflater through reflection, since onCreateView is protected
  override fun onCreateView(name: String, attrs: AttributeSet): View {
    // The method is looked up and made accessible on every call, and it runs on the wrapped
    // inflater rather than on this one.
    return LayoutInflater::class.java.getDeclaredMethod("onCreateView", String::class.java, AttributeSet::class.java)
        .apply { isAccessible = true }
        .invoke(mLayoutInflater, name, attrs) as View
  }

  override fun onCreateView(parent: View?, name: String, attrs: AttributeSet): View {
    return LayoutInflater::class.java.getDeclaredMethod("onCreateView", View::class.java, String::class.java, AttributeSet::class.java)
        .apply { isAccessible = true }
        .invoke(mLayoutInflater, parent, name, attrs) as View
  }

  companion object {
    /**
     * Wraps the context's standard inflater and keeps the context for the primary constructor.
     */
    fun from(context: Context): LayoutInflater {
      return LanvaVexLayoutInflater(LayoutInflater.from(context), context)
    }
  }
}
