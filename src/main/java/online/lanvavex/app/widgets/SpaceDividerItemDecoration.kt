package online.lanvavex.app.widgets

import androidx.recyclerview.widget.DividerItemDecoration

/**
 * Keeps list items apart by its drawable, a transparent space.
 */
typealias SpaceDividerItemDecoration = DividerItemDecoration
