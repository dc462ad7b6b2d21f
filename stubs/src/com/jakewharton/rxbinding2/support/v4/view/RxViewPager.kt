// Stand-in for RxBinding's RxViewPager (com.jakewharton.rxbinding2:rxbinding-support-v4). That artifact is
// served but takes the old support-library ViewPager; the app passes androidx's, so this one takes that.
package com.jakewharton.rxbinding2.support.v4.view

import androidx.viewpager.widget.ViewPager
import io.reactivex.Observable

object RxViewPager {
    /** Emits the current page at once, then each page that becomes selected. */
    @JvmStatic
    fun pageSelections(view: ViewPager): Observable<Int> = Observable.create { emitter ->
        val listener = object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = emitter.onNext(position)
        }
        emitter.onNext(view.currentItem)
        view.addOnPageChangeListener(listener)
        emitter.setCancellable { view.removeOnPageChangeListener(listener) }
    }
}
