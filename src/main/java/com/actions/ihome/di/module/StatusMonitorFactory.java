package com.actions.ihome.di.module;

import com.actions.ihome.CustomCommandSender;
import com.actions.ihome.GlobalStatusManager;
import com.actions.ihome.processor.ModeSwitchProcessor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Produces a ModeSwitchProcessor through ManagerModule.provideStatusMonitor. Unlike CommandRouter
 * and RadioProcessor, it takes no responder.
 */
public final class StatusMonitorFactory implements Factory<ModeSwitchProcessor> {
  private final ManagerModule module;
  private final Provider<CustomCommandSender> customCommandSenderProvider;
  private final Provider<GlobalStatusManager> globalStatusManagerProvider;

  @Override
  public ModeSwitchProcessor get() {  
    return createStatusMonitor();
  }

  public StatusMonitorFactory(ManagerModule module, Provider<CustomCommandSender> customCommandSenderProvider, Provider<GlobalStatusManager> globalStatusManagerProvider) {  
    assert module != null;
    this.module = module;
    assert customCommandSenderProvider != null;
    this.customCommandSenderProvider = customCommandSenderProvider;
    assert globalStatusManagerProvider != null;
    this.globalStatusManagerProvider = globalStatusManagerProvider;
  }

  public ModeSwitchProcessor createStatusMonitor() {  
    // The sender is fetched before the status manager. A null processor throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideStatusMonitor(customCommandSenderProvider.get(), globalStatusManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ModeSwitchProcessor> create(ManagerModule module, Provider<CustomCommandSender> customCommandSenderProvider, Provider<GlobalStatusManager> globalStatusManagerProvider) {  
    return new StatusMonitorFactory(module, customCommandSenderProvider, globalStatusManagerProvider);
  }
}
