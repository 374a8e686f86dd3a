/*
 * Builds the application-level component that hands out the OnDataReceiveListener supplied by an
 * AppModule. The builder must receive the module before build, and initialize wraps the module's
 * factory in a ScopedProvider, so every getOnDataReceiveListener call after the first returns the
 * same listener.
 */
package com.actions.ihome.di.component;

import com.actions.ihome.OnDataReceiveListener;
import com.actions.ihome.di.module.AppModule;
import com.actions.ihome.di.module.AppModuleListenerFactory;

import dagger.internal.Preconditions;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class AppComponentImpl implements AppComponent {

  private Provider<OnDataReceiveListener> listenerProvider;

  private AppComponentImpl(AppComponentBuilder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static AppComponentBuilder builder() {  
    return new AppComponentBuilder();
  }

  private void initialize(final AppComponentBuilder builder) {  
    // ScopedProvider calls the factory only on the first get, so the module's listener is fetched
    // once.
    this.listenerProvider = ScopedProvider.create(AppModuleListenerFactory.create(builder.appModule));
  }

  @Override
  public OnDataReceiveListener getOnDataReceiveListener() {  
    return listenerProvider.get();
  }

  public static final class AppComponentBuilder {
    private AppModule appModule;
    
    private AppComponentBuilder() {}
    
    public AppComponent build() {
      // build throws IllegalStateException when setAppModule was never called; setAppModule itself
      // rejects null at once.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new AppComponentImpl(this);
    }
    
    public AppComponentBuilder setAppModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
