package online.lanvavex.app.widgets.map

import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.internal.maps.zze
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * A GoogleMap whose engine side, Play services' map delegate that the host lacks, records what the app hands
 * it: markers, polygons and lines with their options, camera moves, padding, gesture settings and listeners.
 * Camera updates and icons stay as the arguments they were made from.
 */
class RecordingGoogleMap {
    class Shape(val options: Any) {
        var removed = false
    }

    private val shapes = mutableListOf<Pair<Any, Shape>>()
    private val listeners = mutableMapOf<String, Any>()
    val calls = mutableListOf<String>()
    val cameraMoves = mutableListOf<List<Any?>>()
    val gestures = mutableListOf<Boolean>()
    var padding: List<Any?> = emptyList()
    var camera = CameraPosition(LatLng(55.75, 37.61), 12f, 0f, 0f)

    val map = GoogleMap(remote(IGoogleMapDelegate::class.java) { method, args ->
        calls += method.name
        when {
            method.name == "getCameraPosition" -> camera
            method.name.startsWith("add") -> addShape(method.returnType, args[0]!!)
            method.name == "getUiSettings" -> remote(method.returnType) { m, a ->
                if (m.name == "setAllGesturesEnabled") gestures += a[0] as Boolean
                null
            }
            method.name.startsWith("animateCamera") -> cameraMoves.add(ObjectWrapper.unwrap(args[0] as IObjectWrapper) as List<Any?>).let { null }
            method.name.startsWith("setOn") -> listeners.put(method.name, args[0]!!).let { null }
            method.name == "setPadding" -> padding = args.toList()
            else -> null
        }
    } as IGoogleMapDelegate)

    private fun addShape(type: Class<*>, options: Any): Any {
        val shape = Shape(options)
        return remote(type) { m, _ ->
            when (m.name) {
                "remove" -> shape.removed = true
                "getPosition" -> return@remote (options as MarkerOptions).position
            }
            null
        }.also { shapes += it to shape }
    }

    inline fun <reified T> drawn(): List<T> = shapes().filter { !it.removed }.map { it.options }.filterIsInstance<T>()

    fun shapes(): List<Shape> = shapes.map { it.second }

    /** Hands the event to the listener the app set with the given setter, as the engine does. */
    fun fire(setter: String, vararg args: Any?) {
        val listenerType = IGoogleMapDelegate::class.java.methods.first { it.name == setter }.parameterTypes[0]
        listenerType.declaredMethods.single().invoke(listeners.getValue(setter), *args)
    }

    /** A tap on the marker or polygon drawn from these options. */
    fun tap(setter: String, options: Any) = fire(setter, shapes.first { it.second.options === options }.first)

    companion object {
        init {
            BitmapDescriptorFactory.zza(remote(zze::class.java) { _, args -> ObjectWrapper.wrap(args.toList()) } as zze)
            CameraUpdateFactory.zza(remote(ICameraUpdateFactoryDelegate::class.java) { m, args ->
                ObjectWrapper.wrap(listOf(m.name) + args)
            } as ICameraUpdateFactoryDelegate)
        }

        /** What an icon was made from: a resource id, or a bitmap. */
        fun source(icon: BitmapDescriptor) = (ObjectWrapper.unwrap(icon.zzb()) as List<*>).single()

        /**
         * An engine-side object: equal only to itself, and answering the rest with `answer`, or a default.
         */
        fun remote(type: Class<*>, answer: (Method, Array<Any?>) -> Any?): Any =
            Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { self, m, a ->
                val args = a ?: emptyArray()
                when {
                    m.declaringClass == Any::class.java -> when (m.name) {
                        "equals" -> self === args[0]
                        "hashCode" -> System.identityHashCode(self)
                        else -> type.simpleName
                    }
                    m.returnType == Boolean::class.javaPrimitiveType && m.parameterTypes.singleOrNull() == type -> self === args[0]
                    m.returnType == Int::class.javaPrimitiveType && args.isEmpty() && m.name.startsWith("zz") -> System.identityHashCode(self)
                    else -> answer(m, args) ?: when (m.returnType) {
                        Boolean::class.javaPrimitiveType -> false
                        Int::class.javaPrimitiveType -> 0
                        Float::class.javaPrimitiveType -> 0f
                        else -> null
                    }
                }
            }
    }
}
