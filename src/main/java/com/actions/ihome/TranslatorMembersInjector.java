/*
 * Fills the @Inject fields of a RealIHomeTranslator from one javax.inject Provider per field. The
 * constructor or create stores the seven providers, and injectMembers delegates to injectFields.
 * injectFields calls get on each provider once and writes the result straight into the
 * translator's package-private fields, so whether instances are shared or new depends on each
 * provider. Fields are assigned in declaration order, with no checks on the returned values.
 */
package com.actions.ihome;

import dagger.MembersInjector;

import com.actions.ihome.processor.AlarmProcessor;
import com.actions.ihome.processor.CommandRouter;
import com.actions.ihome.processor.ModeSwitchProcessor;
import com.actions.ihome.processor.RadioProcessor;
import com.actions.ihome.processor.ResponseHandler;

import javax.inject.Provider;

public final class TranslatorMembersInjector implements  MembersInjector<RealIHomeTranslator> {
    /**
     * Providers are stored, not called, so nothing is resolved until injection.
     */
    private final Provider<CustomCommandSender> customCommandSenderProvider;
    private final Provider<IHomeResponder> iHomeResponderProvider;
    private final Provider<CommandRouter> globalProcessorProvider;
    private final Provider<AlarmProcessor> alarmProcessorProvider;
    private final Provider<ModeSwitchProcessor> sleepProcessorProvider;
    private final Provider<RadioProcessor> radioProcessorProvider;
    private final Provider<ResponseHandler> respondProcessorProvider;

    /**
     * Entry point of the MembersInjector contract; all the work happens in injectFields.
     */
    @Override
    public void injectMembers(RealIHomeTranslator instance) {
        injectFields(instance);
    }

    public TranslatorMembersInjector(Provider<CustomCommandSender> mCustomCommandSenderProvider, Provider<IHomeResponder> mIHomeResponderProvider, Provider<CommandRouter> mGlobalProcessorProvider, Provider<AlarmProcessor> mAlarmProcessorProvider, Provider<ModeSwitchProcessor> mSleepProcessorProvider, Provider<RadioProcessor> mRadioProcessorProvider, Provider<ResponseHandler> mRespondProcessorProvider) {
        // These asserts run only when Java assertions are enabled; otherwise a null provider is
        // stored and fails later on get.
        assert mCustomCommandSenderProvider != null;
        this.customCommandSenderProvider = mCustomCommandSenderProvider;
        assert mIHomeResponderProvider != null;
        this.iHomeResponderProvider = mIHomeResponderProvider;
        assert mGlobalProcessorProvider != null;
        this.globalProcessorProvider = mGlobalProcessorProvider;
        assert mAlarmProcessorProvider != null;
        this.alarmProcessorProvider = mAlarmProcessorProvider;
        assert mSleepProcessorProvider != null;
        this.sleepProcessorProvider = mSleepProcessorProvider;
        assert mRadioProcessorProvider != null;
        this.radioProcessorProvider = mRadioProcessorProvider;
        assert mRespondProcessorProvider != null;
        this.respondProcessorProvider = mRespondProcessorProvider;
    }

    /**
     * Static factory equivalent to calling the constructor, returned as the MembersInjector
     * interface.
     */
    public static MembersInjector<RealIHomeTranslator> create(Provider<CustomCommandSender> mCustomCommandSenderProvider, Provider<IHomeResponder> mIHomeResponderProvider, Provider<CommandRouter> mGlobalProcessorProvider, Provider<AlarmProcessor> mAlarmProcessorProvider, Provider<ModeSwitchProcessor> mSleepProcessorProvider, Provider<RadioProcessor> mRadioProcessorProvider, Provider<ResponseHandler> mRespondProcessorProvider) {
        return new TranslatorMembersInjector(mCustomCommandSenderProvider, mIHomeResponderProvider, mGlobalProcessorProvider, mAlarmProcessorProvider, mSleepProcessorProvider, mRadioProcessorProvider, mRespondProcessorProvider);
    }

    public void injectFields(RealIHomeTranslator instance) {
        // A null target is rejected up front with a message instead of failing on the first field
        // write.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each call to injectFields, including repeated ones, replaces all seven fields with
        // whatever the providers return at that moment.
        instance.commandSender = this.customCommandSenderProvider.get();
        instance.responder = this.iHomeResponderProvider.get();
        instance.globalProcessor = this.globalProcessorProvider.get();
        instance.alarmProcessor = this.alarmProcessorProvider.get();
        instance.sleepProcessor = this.sleepProcessorProvider.get();
        instance.radioProcessor = this.radioProcessorProvider.get();
        instance.respondProcessor = this.respondProcessorProvider.get();
    }
}
