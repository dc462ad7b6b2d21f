package online.lanvavex.app.widgets.map;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * VTM's matrices live in its native library, which the host lacks. With org.oscim instrumented its natives do
 * nothing; this gives each matrix the buffer it wraps, so a VTM map can be built. Projections stay meaningless.
 */
@Implements(className = "org.oscim.renderer.GLMatrix", isInAndroidSdk = false)
public class ShadowGLMatrix {
    @Implementation
    protected static ByteBuffer getBuffer(long pointer) {
        return ByteBuffer.allocateDirect(64);
    }
}
