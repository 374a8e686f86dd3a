/*
 * Builds a GlobalStatusManager from the BluzManager and IHomeResponder providers through
 * BluzModule.provideGlobalStatusManager. Both dependencies are read at each get, so with
 * BluzComponentImpl's scoped providers the status manager receives the same manager as the sender
 * and the same responder as the processors. The factory itself is wrapped in a ScopedProvider
 * there, giving one status manager per component.
 */
package com.actions.ihome.di.module;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ihome.GlobalStatusManager;
import com.actions.ihome.IHomeResponder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GlobalStatusManagerFactory implements Factory<GlobalStatusManager> {
  private final BluzModule module;
  private final Provider<BluzManager> bluzManagerProvider;
  private final Provider<IHomeResponder> responderProvider;

  @Override
  public GlobalStatusManager get() {  
    return createGlobalStatusManager();
  }

  public GlobalStatusManagerFactory(BluzModule module, Provider<BluzManager> bluzManagerProvider, Provider<IHomeResponder> responderProvider) {  
    assert module != null;
    this.module = module;
    assert bluzManagerProvider != null;
    this.bluzManagerProvider = bluzManagerProvider;
    assert responderProvider != null;
    this.responderProvider = responderProvider;
  }

  public GlobalStatusManager createGlobalStatusManager() {  
    // The manager is fetched before the responder; on first use the responder fetch also pulls the
    // listener from the AppComponent.
    return Preconditions.checkNotNull(module.provideGlobalStatusManager(bluzManagerProvider.get(), responderProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GlobalStatusManager> create(BluzModule module, Provider<BluzManager> bluzManagerProvider, Provider<IHomeResponder> responderProvider) {  
    return new GlobalStatusManagerFactory(module, bluzManagerProvider, responderProvider);
  }
}
