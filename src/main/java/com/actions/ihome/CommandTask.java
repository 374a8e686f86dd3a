package com.actions.ihome;

import android.util.Log;

import com.actions.ihome.command.IHomeCommand;

public class CommandTask implements  Runnable{

    private final IHomeTranslator translator;
    private final IHomeCommand command;
    private boolean executed = false;
    private boolean cancelled = false;

    public CommandTask(IHomeTranslator translator,IHomeCommand command){
        this.translator = translator;
        this.command = command;
    }

    /**
     * finished() runs in finally, so the dispatcher frees its slot even when process is
     * interrupted or throws. Without it the queue would stall.
     */
    public void execute(){
        try {
            if(!cancelled){
                translator.process(command);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }finally {
            Log.i("IHomeAction", "execute: mIHomeTranslator.dispatcher().finished(this)");
            translator.dispatcher().finished(CommandTask.this);
        }
    }

    @Override
    public final void run() {
        execute();
    }
}
