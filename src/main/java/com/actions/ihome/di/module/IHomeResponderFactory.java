/*
 * Builds an IHomeResponder around the listener its provider returns, through
 * BluzModule.provideIHomeResponder. In BluzComponentImpl the listener provider asks the parent
 * AppComponent on each call, while this factory sits inside a ScopedProvider, so the listener is
 * fetched once and one responder is shared by every dependent.
 */
package com.actions.ihome.di.module;

import com.actions.ihome.IHomeResponder;
import com.actions.ihome.OnDataReceiveListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class IHomeResponderFactory implements Factory<IHomeResponder> {
  private final BluzModule module;
  private final Provider<OnDataReceiveListener> listenerProvider;

  @Override
  public IHomeResponder get() {  
    return createIHomeResponder();
  }

  public IHomeResponderFactory(BluzModule module, Provider<OnDataReceiveListener> listenerProvider) {  
    assert module != null;
    this.module = module;
    assert listenerProvider != null;
    this.listenerProvider = listenerProvider;
  }

  public IHomeResponder createIHomeResponder() {  
    // A null responder throws NullPointerException here; in BluzComponentImpl a null listener has
    // already thrown inside the listener provider.
    return Preconditions.checkNotNull(module.provideIHomeResponder(listenerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IHomeResponder> create(BluzModule module, Provider<OnDataReceiveListener> listenerProvider) {  
    return new IHomeResponderFactory(module, listenerProvider);
  }
}
