/*
 * Supplies ResourceFeaturesManager instances through javax.inject.Provider. get() resolves a
 * Context from the wrapped provider and constructs a new manager on every call, with no caching.
 * create wraps a context provider, and newResourceFeaturesManager builds one directly from a
 * Context.
 */
package online.lanvavex.app.data;

import android.content.Context;

import javax.inject.Provider;

public final class ResourceFeaturesManager_Factory implements Provider<ResourceFeaturesManager> {
  private final Provider<Context> contextProvider;

  public ResourceFeaturesManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ResourceFeaturesManager get() {
    return provideInstance(contextProvider);
  }

  public static ResourceFeaturesManager provideInstance(Provider<Context> contextProvider) {
    return new ResourceFeaturesManager(contextProvider.get());
  }

  public static ResourceFeaturesManager_Factory create(Provider<Context> contextProvider) {
    return new ResourceFeaturesManager_Factory(contextProvider);
  }

  public static ResourceFeaturesManager newResourceFeaturesManager(Context context) {
    return new ResourceFeaturesManager(context);
  }
}
