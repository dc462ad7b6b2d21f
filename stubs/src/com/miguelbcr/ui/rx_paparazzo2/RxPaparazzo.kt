// Stand-in for RxPaparazzo (com.github.miguelbcr:RxPaparazzo), which no registry serves.
// The app only registers it at start and takes its pictures through its own camera screen, so there is nothing to set up.
package com.miguelbcr.ui.rx_paparazzo2

import android.app.Application

object RxPaparazzo {
    fun register(application: Application) {
    }
}
