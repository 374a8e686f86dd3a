/*
 * Builds a CommandRouter from a ManagerModule and three dependency providers, pulling a value from
 * each provider whenever get runs. With the scoped providers BluzComponentImpl passes in, those
 * values are the component's shared sender, status manager and responder. The router's own
 * provider is scoped as well, so through that path get runs once per component.
 */
package com.actions.ihome.di.module;

import com.actions.ihome.CustomCommandSender;
import com.actions.ihome.GlobalStatusManager;
import com.actions.ihome.IHomeResponder;
import com.actions.ihome.processor.CommandRouter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Produces a CommandRouter through ManagerModule.provideCommandRouter. BluzComponentImpl stores it
 * in commandRouterProvider.
 */
public final class CommandRouterFactory implements Factory<CommandRouter> {
  private final ManagerModule module;
  private final Provider<CustomCommandSender> customCommandSenderProvider;
  private final Provider<GlobalStatusManager> globalStatusManagerProvider;
  private final Provider<IHomeResponder> responderProvider;

  @Override
  public CommandRouter get() {  
    return createCommandRouter();
  }

  /**
   * Each assert fires only with assertions enabled; without them a null provider is stored and
   * fails later at get.
   */
  public CommandRouterFactory(ManagerModule module, Provider<CustomCommandSender> customCommandSenderProvider, Provider<GlobalStatusManager> globalStatusManagerProvider, Provider<IHomeResponder> responderProvider) {  
    assert module != null;
    this.module = module;
    assert customCommandSenderProvider != null;
    this.customCommandSenderProvider = customCommandSenderProvider;
    assert globalStatusManagerProvider != null;
    this.globalStatusManagerProvider = globalStatusManagerProvider;
    assert responderProvider != null;
    this.responderProvider = responderProvider;
  }

  public CommandRouter createCommandRouter() {  
    // Dependencies are fetched in order sender, status manager, responder; the first get on each
    // scoped provider creates that object here, and creating the status manager also creates the
    // responder.
    return Preconditions.checkNotNull(module.provideCommandRouter(customCommandSenderProvider.get(), globalStatusManagerProvider.get(), responderProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * BluzComponentImpl obtains the factory through this static method.
   */
  public static Factory<CommandRouter> create(ManagerModule module, Provider<CustomCommandSender> customCommandSenderProvider, Provider<GlobalStatusManager> globalStatusManagerProvider, Provider<IHomeResponder> responderProvider) {  
    return new CommandRouterFactory(module, customCommandSenderProvider, globalStatusManagerProvider, responderProvider);
  }
}
