/*
 * Holds the BluzManager given at construction and builds the sender, status manager and responder
 * around it. None of these methods is scoped, so each call creates a new object; BluzComponentImpl
 * calls them through factories wrapped in ScopedProvider to keep one of each. The responder is
 * built from the listener, and the status manager needs both the manager and a responder.
 */
package com.actions.ihome.di.module;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ihome.CustomCommandSender;
import com.actions.ihome.GlobalStatusManager;
import com.actions.ihome.IHomeResponder;
import com.actions.ihome.OnDataReceiveListener;

import dagger.Module;
import dagger.Provides;

@Module
public class  BluzModule {
    BluzManager bluzManager;
    public BluzModule(BluzManager bluzManager){

        this.bluzManager = bluzManager;
    }

    @Provides
    public BluzManager provideBluzManager(){
        return bluzManager;
    }

    @Provides
    public CustomCommandSender provideCustomCommandSender(BluzManager bluzManager){
        return new CustomCommandSender(bluzManager);
    }


    @Provides
    public GlobalStatusManager provideGlobalStatusManager(BluzManager bluzManager, IHomeResponder responder){
        return new GlobalStatusManager(bluzManager, responder);
    }

    @Provides
    public IHomeResponder provideIHomeResponder(OnDataReceiveListener listener){
        return new IHomeResponder(listener);
    }

}
