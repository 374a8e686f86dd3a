/*
 * Abstract translator API whose create factory always returns a RealIHomeTranslator built from the
 * given context and data listener; the package-private constructor keeps subclasses inside this
 * package. process and dispatcher are package-private hooks used by CommandTask. The public
 * methods cover sending bytes, setting the connected device and firmware upgrade.
 */
package com.actions.ihome;

import android.content.Context;

import com.actions.ihome.command.IHomeCommand;

public abstract class IHomeTranslator {

    public static IHomeTranslator create(Context context, OnDataReceiveListener listener){
        return createImpl(context, listener);
    }

    private static IHomeTranslator createImpl(Context context, OnDataReceiveListener listener) {
        return new RealIHomeTranslator(context,listener);
    }

    IHomeTranslator() {}

    abstract void process(IHomeCommand command) throws InterruptedException;

    abstract IHomeCommandDispatcher dispatcher();

    public abstract void send(byte[] data);

    public abstract void setConnectedDevice(IHomeDevice device);

    public abstract void setOnOTAListener(OnOTAListener onOTAListener);

    public abstract void setUpgradeFile(String updateFile);

    public abstract void startUpgrade();

    public abstract void cancelUpgrade();

    /**
     * 重置底座固件数据
     */
    public abstract void resetOtaData();

    /**
     * 重启底座
     */
    public abstract void reboot();

}
