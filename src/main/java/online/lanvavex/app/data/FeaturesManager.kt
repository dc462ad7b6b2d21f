/*
 * Marker interface plus a context-taking implementation that declares no members.
 */
package online.lanvavex.app.data

import android.content.Context

interface FeaturesManager

class ResourceFeaturesManager(context: Context) : FeaturesManager
