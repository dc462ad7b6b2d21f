/*
 * Checks which objects Injector's components share. The config component's backend service, config
 * repository and branding repository are the same instances the session and application components
 * return. After destroyConfigComponent, the next calls build new ones.
 */
package online.lanvavex.app.presentation.di

import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InjectorTest {

    @Test
    fun configObjectsAreSharedUntilTheServerIsSwitched() {
        val injector = Injector.getInstance()
        val config = injector.provideConfigComponent()
        val restApi = config.backendService
        assertSame(restApi, injector.provideConfigComponent().backendService)
        assertSame(config.configRepository, injector.provideSessionComponent().configRepository)
        val sessionRepository = injector.provideSessionComponent().sessionRepository
        assertSame(sessionRepository, injector.provideSessionComponent().getSessionRepository())
        assertSame(restApi, injector.provideApplicationComponent().restApi)
        assertSame(config.brandingDataRepository, injector.provideApplicationComponent().brandingDataRepository)

        // After this the config objects are rebuilt, and the session repository is new as well, so
        // a session component does not keep the config it was built on.
        injector.destroyConfigComponent()

        assertNotSame(restApi, injector.provideConfigComponent().backendService)
        assertNotSame(config.configRepository, injector.provideSessionComponent().configRepository)
        assertNotSame(sessionRepository, injector.provideSessionComponent().sessionRepository)
    }
}
