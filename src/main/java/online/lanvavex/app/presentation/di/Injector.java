package online.lanvavex.app.presentation.di;

import android.content.Context;
import android.content.res.Resources;

/**
 * Builds and keeps the components: the application one for the process, the config one for the
 * current backend, and the session one under it. Dropping the config component drops everything
 * built on it, so the next call rebuilds against the server then configured.
 */
public class Injector {
    public static final Injector instance = new Injector();

    private Context context;
    private ApplicationComponent applicationComponent;
    private ConfigComponent configComponent;
    private SessionComponent sessionComponent;
    private MapComponent mapComponent;
    private LoadingComponent loadingComponent;
    private RegistrationComponent registrationComponent;
    private OrderCompleteComponent orderCompleteComponent;
    private OrderDetailsComponent orderDetailsComponent;

    public static Injector getInstance() {
        return instance;
    }

    public void buildApplicationComponent(Context context) {
        this.context = context;
        applicationComponent = new ApplicationComponentImpl(context);
        destroyConfigComponent();
    }

    public Resources getResources() {
        return context.getResources();
    }

    public ApplicationComponent provideApplicationComponent() {
        return applicationComponent;
    }

    public ConfigComponent provideConfigComponent() {
        if (configComponent == null) {
            configComponent = applicationComponent.plusConfigComponent(new ConfigModule());
        }
        return configComponent;
    }

    public void destroyConfigComponent() {
        configComponent = null;
        sessionComponent = null;
        mapComponent = null;
        loadingComponent = null;
        registrationComponent = null;
        orderCompleteComponent = null;
        orderDetailsComponent = null;
    }

    public SessionComponent provideSessionComponent() {
        if (sessionComponent == null) {
            sessionComponent = provideConfigComponent().plusSessionComponent(new SessionModule(), new SessionDomainModule());
        }
        return sessionComponent;
    }

    public MapComponent provideMapComponent() {
        if (mapComponent == null) {
            mapComponent = provideSessionComponent().plusMapComponent(new MapModule());
        }
        return mapComponent;
    }

    public LoadingComponent provideLoadingComponent() {
        if (loadingComponent == null) {
            loadingComponent = provideSessionComponent().plusLoadingComponent(new LoadingModule());
        }
        return loadingComponent;
    }

    /**
     * The loading screen calls this when it finishes.
     */
    public void destroyLoadingComponent() {
        loadingComponent = null;
    }

    /**
     * The map screen calls this when it finishes; its presenter is done then.
     */
    public void destroyMapComponent() {
        mapComponent = null;
    }

    public RegistrationComponent provideRegistrationComponent() {
        if (registrationComponent == null) {
            registrationComponent = provideSessionComponent().plusRegistrationComponent(new RegistrationModule());
        }
        return registrationComponent;
    }

    public void destroyRegistrationComponent() {
        registrationComponent = null;
    }

    public OrderCompleteComponent provideOrderCompleteComponent() {
        if (orderCompleteComponent == null) {
            orderCompleteComponent = provideSessionComponent().plusOrderCompleteComponent();
        }
        return orderCompleteComponent;
    }

    /**
     * The ride summary calls this when it finishes.
     */
    public void destroyOrderCompleteComponent() {
        orderCompleteComponent = null;
    }

    public OrderDetailsComponent provideOrderDetailsComponent(String orderId) {
        if (orderDetailsComponent == null) {
            orderDetailsComponent = provideSessionComponent().plusOrderDetailsComponent(orderId);
        }
        return orderDetailsComponent;
    }

    /**
     * The ride details screen calls this when it finishes.
     */
    public void destroyOrderDetailsComponent() {
        orderDetailsComponent = null;
    }
}
