/*
 * Encodes each IHomeCommand passed to respond into bytes and hands them to the data listener fixed
 * at construction, which GlobalStatusManager uses for battery reports.
 */
package com.actions.ihome;

import android.util.Log;

import com.actions.ihome.command.IHomeCommand;

public class IHomeResponder {

    private final OnDataReceiveListener listener;

    public IHomeResponder(OnDataReceiveListener listener){
        this.listener = listener;
    }

    public void respond(IHomeCommand iHomeCommand){
        Log.d("IHomeResponder", "respond() called with: iHomeCommand = [" + iHomeCommand + "]");
        listener.onDataReceive(iHomeCommand.encode());
    }
}
