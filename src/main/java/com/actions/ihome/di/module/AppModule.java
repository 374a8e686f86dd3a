/*
 * Supplies the listener passed in at construction; @Singleton marks it as one shared instance, and
 * AppComponentImpl enforces that with a ScopedProvider.
 */
package com.actions.ihome.di.module;

import com.actions.ihome.OnDataReceiveListener;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class  AppModule {
    private final OnDataReceiveListener listener;
    public AppModule(OnDataReceiveListener listener){

        this.listener = listener;
    }

    @Provides @Singleton
    public OnDataReceiveListener provideListener(){
        return listener;
    }

}
