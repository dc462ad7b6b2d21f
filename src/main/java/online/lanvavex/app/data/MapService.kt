/*
 * Class whose constructor takes a context, a network executor and an analytics sink, and keeps
 * none of them.
 */
package online.lanvavex.app.data

import android.content.Context
import online.lanvavex.app.data.executor.NetworkExecutor

class MapService(context: Context, networkExecutor: NetworkExecutor, analyticAggregator: AnalyticAggregator)
