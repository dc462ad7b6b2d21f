package online.lanvavex.app

import android.app.Activity

/*
 * TEMPORARY SHIM for the missing web-app screen (it shows the "url" extra); replace it with the screen.
 */
class NextAppActivity : Activity()
