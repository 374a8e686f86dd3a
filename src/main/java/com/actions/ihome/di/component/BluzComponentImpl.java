package com.actions.ihome.di.component;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ihome.CustomCommandSender;
import com.actions.ihome.GlobalStatusManager;
import com.actions.ihome.IHomeResponder;
import com.actions.ihome.OnDataReceiveListener;
import com.actions.ihome.RealIHomeTranslator;
import com.actions.ihome.TranslatorMembersInjector;
import com.actions.ihome.di.module.BluzManagerFactory;
import com.actions.ihome.di.module.BluzModule;
import com.actions.ihome.di.module.CommandRouterFactory;
import com.actions.ihome.di.module.CustomCommandSenderFactory;
import com.actions.ihome.di.module.GlobalStatusManagerFactory;
import com.actions.ihome.di.module.IHomeResponderFactory;
import com.actions.ihome.di.module.ManagerModule;
import com.actions.ihome.di.module.ResponseHandlerFactory;
import com.actions.ihome.di.module.StatusMonitorFactory;
import com.actions.ihome.di.module.StatusReporterFactory;
import com.actions.ihome.di.module.StatusSenderFactory;
import com.actions.ihome.processor.AlarmProcessor;
import com.actions.ihome.processor.CommandRouter;
import com.actions.ihome.processor.ModeSwitchProcessor;
import com.actions.ihome.processor.RadioProcessor;
import com.actions.ihome.processor.ResponseHandler;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

/**
 * Each ScopedProvider gives one instance per component, so all processors share one sender, one
 * status manager and one responder.
 */
public final class BluzComponentImpl implements BluzComponent {
  private Provider<OnDataReceiveListener> listenerProvider;
  private Provider<BluzManager> bluzManagerProvider;
  private Provider<CustomCommandSender> customCommandSenderProvider;
  private Provider<GlobalStatusManager> globalStatusManagerProvider;
  private Provider<IHomeResponder> responderProvider;
  private Provider<CommandRouter> statusSenderProvider;
  private Provider<AlarmProcessor> statusReporterProvider;
  private Provider<ModeSwitchProcessor> statusMonitorProvider;
  private Provider<RadioProcessor> commandRouterProvider;
  private Provider<ResponseHandler> responseHandlerProvider;
  private MembersInjector<RealIHomeTranslator> translatorInjector;

  private BluzComponentImpl(BluzComponentBuilder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static BluzComponentBuilder builder() {  
    return new BluzComponentBuilder();
  }

  /**
   * The order of these steps matters. Each factory receives provider fields when it is created, so
   * a provider must be assigned before any line that passes it on, or that factory would hold
   * null.
   */
  private void initialize(final BluzComponentBuilder builder) {  
    this.bluzManagerProvider = ScopedProvider.create(BluzManagerFactory.create(builder.bluzModule));
    this.customCommandSenderProvider = ScopedProvider.create(CustomCommandSenderFactory.create(builder.bluzModule, bluzManagerProvider));
    // This provider is not scoped. Each get asks appComponent again and throws
    // NullPointerException if it returns null.
    this.listenerProvider = new Factory<OnDataReceiveListener>() {
      private final AppComponent appComponent = builder.appComponent;
      
      @Override
      public OnDataReceiveListener get() {  
        return getListener();
      }
      
      public OnDataReceiveListener getListener() {  
        return Preconditions.checkNotNull(appComponent.getOnDataReceiveListener(), "Cannot return null from a non-@Nullable component method");
      }
      
    };
    this.responderProvider = ScopedProvider.create(IHomeResponderFactory.create(builder.bluzModule, listenerProvider));
    this.globalStatusManagerProvider = ScopedProvider.create(GlobalStatusManagerFactory.create(builder.bluzModule, bluzManagerProvider, responderProvider));
    // Field names differ from the types they hold: statusSenderProvider holds a CommandRouter,
    // statusReporterProvider an AlarmProcessor, statusMonitorProvider a ModeSwitchProcessor and
    // commandRouterProvider a RadioProcessor.
    this.statusSenderProvider = ScopedProvider.create(StatusSenderFactory.create(builder.commonModule, customCommandSenderProvider, globalStatusManagerProvider, responderProvider));
    this.statusReporterProvider = ScopedProvider.create(StatusReporterFactory.create(builder.commonModule, customCommandSenderProvider, globalStatusManagerProvider));
    this.statusMonitorProvider = ScopedProvider.create(StatusMonitorFactory.create(builder.commonModule, customCommandSenderProvider, globalStatusManagerProvider));
    this.commandRouterProvider = ScopedProvider.create(CommandRouterFactory.create(builder.commonModule, customCommandSenderProvider, globalStatusManagerProvider, responderProvider));
    this.responseHandlerProvider = ScopedProvider.create(ResponseHandlerFactory.create(builder.commonModule, responderProvider));
    // The argument order must match TranslatorMembersInjector.create.
    this.translatorInjector = TranslatorMembersInjector.create(customCommandSenderProvider, responderProvider, statusSenderProvider, statusReporterProvider, statusMonitorProvider, commandRouterProvider, responseHandlerProvider);
  }

  @Override
  public void injectTranslator(RealIHomeTranslator realIHomeTranslator) {  
    translatorInjector.injectMembers(realIHomeTranslator);
  }

  public static final class BluzComponentBuilder {
    private BluzModule bluzModule;
    private ManagerModule commonModule;
    private AppComponent appComponent;
    
    private BluzComponentBuilder() {}
    
    public BluzComponent build() {
      // bluzModule and appComponent are required, and build throws IllegalStateException naming
      // whichever is missing.
      if (bluzModule == null) {
        throw new IllegalStateException(BluzModule.class.getCanonicalName() + " must be set");
      }
      // The builder has no setter for commonModule, so build supplies a ManagerModule and reuses
      // it if build is called again.
      if (commonModule == null) {
        this.commonModule = new ManagerModule();
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new BluzComponentImpl(this);
    }
    
    public BluzComponentBuilder setBluzModule(BluzModule bluzModule) {
      this.bluzModule = Preconditions.checkNotNull(bluzModule);
      return this;
    }
    
    public BluzComponentBuilder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
