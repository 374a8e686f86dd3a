package com.actions.ihome.di.module;

import com.actions.ihome.CustomCommandSender;
import com.actions.ihome.GlobalStatusManager;
import com.actions.ihome.processor.AlarmProcessor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Produces an AlarmProcessor through ManagerModule.provideStatusReporter. The factory is named
 * after that module method, not after the type it returns.
 */
public final class StatusReporterFactory implements Factory<AlarmProcessor> {
  private final ManagerModule module;
  private final Provider<CustomCommandSender> customCommandSenderProvider;
  private final Provider<GlobalStatusManager> globalStatusManagerProvider;

  @Override
  public AlarmProcessor get() {  
    return createStatusReporter();
  }

  public StatusReporterFactory(ManagerModule module, Provider<CustomCommandSender> customCommandSenderProvider, Provider<GlobalStatusManager> globalStatusManagerProvider) {  
    assert module != null;
    this.module = module;
    assert customCommandSenderProvider != null;
    this.customCommandSenderProvider = customCommandSenderProvider;
    assert globalStatusManagerProvider != null;
    this.globalStatusManagerProvider = globalStatusManagerProvider;
  }

  public AlarmProcessor createStatusReporter() {  
    // The sender is fetched before the status manager. A null processor throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideStatusReporter(customCommandSenderProvider.get(), globalStatusManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AlarmProcessor> create(ManagerModule module, Provider<CustomCommandSender> customCommandSenderProvider, Provider<GlobalStatusManager> globalStatusManagerProvider) {  
    return new StatusReporterFactory(module, customCommandSenderProvider, globalStatusManagerProvider);
  }
}
