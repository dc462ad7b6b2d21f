// Stand-in for SlidingSplashView (com.chabbal:slidingdotsplash), which no registry serves.
// A working view: a pager that shows, one page each, the images of the array given as app:imageResources
// (attrs in src/main/res/values/stubs.xml), and tells its page-change listeners which page is selected.
package com.chabbal.slidingdotsplash

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import online.lanvavex.app.R

class SlidingSplashView(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.SlidingSplashView)
        val arrayId = attributes.getResourceId(R.styleable.SlidingSplashView_imageResources, 0)
        attributes.recycle()
        val images = if (arrayId == 0) IntArray(0) else resources.obtainTypedArray(arrayId).run {
            IntArray(length()) { getResourceId(it, 0) }.also { recycle() }
        }
        adapter = object : PagerAdapter() {
            override fun getCount() = images.size

            override fun isViewFromObject(view: View, page: Any) = view === page

            override fun instantiateItem(container: ViewGroup, position: Int): Any = ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                setImageResource(images[position])
                container.addView(this)
            }

            override fun destroyItem(container: ViewGroup, position: Int, page: Any) = container.removeView(page as View)
        }
    }
}
