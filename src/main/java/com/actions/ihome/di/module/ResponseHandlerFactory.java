/*
 * Builds the ResponseHandler by passing the responder from its provider to
 * ManagerModule.provideResponseHandler, which returns a RespondProcessorImpl. BluzComponentImpl
 * wraps this factory in a ScopedProvider and gives it the scoped responder provider, so the
 * handler and the other processors answer through one IHomeResponder.
 */
package com.actions.ihome.di.module;

import com.actions.ihome.IHomeResponder;
import com.actions.ihome.processor.ResponseHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ResponseHandlerFactory implements Factory<ResponseHandler> {
  private final ManagerModule module;
  private final Provider<IHomeResponder> responderProvider;

  @Override
  public ResponseHandler get() {  
    return createResponseHandler();
  }

  public ResponseHandlerFactory(ManagerModule module, Provider<IHomeResponder> responderProvider) {  
    assert module != null;
    this.module = module;
    assert responderProvider != null;
    this.responderProvider = responderProvider;
  }

  public ResponseHandler createResponseHandler() {  
    // Each get outside a ScopedProvider would create a new handler; a null from the module throws
    // NullPointerException.
    return Preconditions.checkNotNull(module.provideResponseHandler(responderProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ResponseHandler> create(ManagerModule module, Provider<IHomeResponder> responderProvider) {  
    return new ResponseHandlerFactory(module, responderProvider);
  }
}
