/*
 * From several possibly empty toolbar states, picks the present one with the lowest priority
 * value; ties go to the earliest, and it throws if none is present.
 */
package online.lanvavex.app.Activities

import online.lanvavex.app.utils.NullableWrapper

internal object ToolbarStateSelector : Function1<Array<NullableWrapper<MapActivityKt.ToolbarState>>, MapActivityKt.ToolbarState> {
    override fun invoke(it: Array<NullableWrapper<MapActivityKt.ToolbarState>>): MapActivityKt.ToolbarState {
        return it.filter { it.value != null }
            .map { it.value!! }
            .minByOrNull { it.priority }!!
    }
}
