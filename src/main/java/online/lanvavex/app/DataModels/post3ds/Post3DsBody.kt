/*
 * Payload carrying the MD and PaRes values returned by 3-D Secure.
 */
package online.lanvavex.app.DataModels.post3ds

import online.lanvavex.app.data.net.BackendServiceKt

data class Post3DsBody(val md: String, val paRes: String) : BackendServiceKt.Payload
