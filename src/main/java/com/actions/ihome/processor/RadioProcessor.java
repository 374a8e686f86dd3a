/*
 * Serves radio commands by combining the status manager's mode switching with a radio manager that
 * the status manager hands out through a callback. Nothing happens while the status mode is 8. Id
 * 3 is served only when the mode is already 4. In that case it installs a listener that caches
 * state, channel and band, and replies with the encoded channel, either at once if a nonzero
 * channel is cached or when the channel first turns nonzero. Every other id switches to mode 4 and
 * blocks on a latch until the mode callback runs. It then answers from the cached band, sets the
 * band or channel on the radio manager, or forwards a get or set through the sender.
 */
package com.actions.ihome.processor;

import android.util.Log;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IRadioManager;
import com.actions.ihome.CustomCommandSender;
import com.actions.ihome.GlobalStatusManager;
import com.actions.ihome.IHomeResponder;
import com.actions.ihome.command.IHomeCommand;
import com.actions.ihome.util.ByteUtils;

import java.util.concurrent.CountDownLatch;

public class RadioProcessor {
    private final CustomCommandSender sender;
    private final GlobalStatusManager statusManager;
    private final IHomeResponder responder;
    private CountDownLatch latch;

    public RadioProcessor(CustomCommandSender sender, GlobalStatusManager statusManager, IHomeResponder responder) {
        this.sender = sender;
        this.statusManager = statusManager;
        this.responder = responder;
    }

    /**
     * 进入radio模式
     */
    public void process(final IHomeCommand iHomeCommand) {

        // Mode 8 blocks every command here, including the ones that would otherwise switch to mode
        // 4.
        if (statusManager.getMode() != 8) {
            if (isFrequencyCommand(iHomeCommand)) {
                // A frequency command in any mode other than 4 or 8 gets no reply and causes no
                // mode change.
                if (statusManager.getMode() == 4) { //如果已经是radio模式 那么直接响应频率

                    statusManager.requestRadioManager(new GlobalStatusManager.RadioManagerCallback() {
                        @Override
                        public void onRadioManager(IRadioManager radioManager) {
                            // This listener keeps the three cached fields current and also sends
                            // this command's frequency reply once a usable channel appears.
                            radioManager.setOnRadioUIChangedListener(new BluzManagerData.OnRadioUIChangedListener() {

                                @Override
                                public void onStateChanged(int state) {
                                    RadioProcessor.this.state = state;
                                }

                                @Override
                                public void onChannelChanged(int channel) {
                                    // Comparing against the cached value before it is overwritten
                                    // gives one reply per 0-to-nonzero transition. For example, a
                                    // cached 0 followed by 98500 sends a reply, but a following
                                    // 98600 does not.
                                    if ((RadioProcessor.this.channel == 0) && channel != 0) { //channel的值从0变化为正确的值的时候 才需要处理


                                        Log.d("RadioProcessor", "onChannelChanged() mChannel ==0 called with: channel = [" + channel + "]");

                                        switch (iHomeCommand.getCommandId()) {
                                            case 3: //响应 频率
                                                // The channel is split into two bytes by
                                                // encodeFrequency, so 98500 is sent as 98 and 50.
                                                IHomeCommand iHomeCommandRetFmFreq = new IHomeCommand(131, 5, encodeFrequency(channel));
                                                responder.respond(iHomeCommandRetFmFreq);
                                                break;
                                        }
                                    }

                                    RadioProcessor.this.channel = channel;//channel的值 可能为0或者正常值

                                }

                                @Override
                                public void onBandChanged(int band) {
                                    RadioProcessor.this.band = band;
                                }
                            });
                            if (RadioProcessor.this.channel != 0) { //如果不为0 那么直接响应就可以
                                Log.d("RadioProcessor", "mChannel !=0 called with:  mChannel = [" + RadioProcessor.this.channel + "]");
                                // This covers a channel already cached by an earlier listener.
                                // With a cached 0, the reply waits for the listener above instead.
                                switch (iHomeCommand.getCommandId()) {
                                    case 3: //响应 频率
                                        IHomeCommand iHomeCommandRetFmFreq = new IHomeCommand(131, 5, encodeFrequency(RadioProcessor.this.channel));
                                        responder.respond(iHomeCommandRetFmFreq);
                                        break;
                                }
                            }
                        }
                    });


                }
            } else {
                //如果模式不正确 则需要切换模式，等待模式正确，然后提取参数
                latch = new CountDownLatch(1);

                // The latch wait covers only the mode-change callback. Whether the radio-manager
                // callback below has run by the time process returns depends on
                // requestRadioManager.
                statusManager.setMode(4, new GlobalStatusManager.ModeChangeListener() {
                    @Override
                    public void onModeChange(int newMode) {

                        // Re-reads the mode from the status manager rather than using newMode, so
                        // the radio work runs only if the switch took effect.
                        if (statusManager.getMode() == 4) {

                            statusManager.requestRadioManager(new GlobalStatusManager.RadioManagerCallback() {
                                @Override
                                public void onRadioManager(IRadioManager radioManager) {
                                    radioManager.setOnRadioUIChangedListener(new BluzManagerData.OnRadioUIChangedListener() {

                                        @Override
                                        public void onStateChanged(int state) {
                                            RadioProcessor.this.state = state;
                                        }

                                        @Override
                                        public void onChannelChanged(int channel) {
                                            // Unlike the frequency path, this listener only caches
                                            // the value and never replies.
                                            RadioProcessor.this.channel = channel;
                                        }

                                        @Override
                                        public void onBandChanged(int band) {
                                            RadioProcessor.this.band = band;
                                        }
                                    });

                                    switch (iHomeCommand.getCommandId()) {
                                        case 1: //响应 国家
                                            // Replies with whatever band is cached at this moment,
                                            // which is 0 if no listener has reported one yet.
                                            IHomeCommand iHomeCommandRetCountry = new IHomeCommand(129, 5, ByteUtils.BatteryEncoder.encode(band));
                                            responder.respond(iHomeCommandRetCountry);
                                            break;
                                        case 2: //设置 国家
                                            // Only the first parameter byte is used as the band;
                                            // an empty parameter array throws here.
                                            radioManager.setBand(iHomeCommand.getCommandParams()[0]);
                                            break;
                                        case 4: //设置手动调频
                                            // Needs at least two parameter bytes; decodeFrequency
                                            // sets the scale.
                                            radioManager.select(decodeFrequency(iHomeCommand.getCommandParams()));
                                            break;
                                        case 5:
                                            sender.sendGet(iHomeCommand);
                                            break;
                                        case 6:
                                            sender.sendSet(iHomeCommand);
                                            break;
                                    }



                                }
                            });
                        }

                        latch.countDown();//模式切换回调完成

                    }
                });

                // Block the current thread until the mode change callback has run
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag so callers can notice the abandoned wait.
                    Thread.currentThread().interrupt();
                }

            }
        }
    }


    /**
     * Cached radio values shared by every listener this instance installs. A channel of 0 is read
     * as no valid channel yet.
     */
    private int state;
    private int channel;
    private int band;

    private boolean isFrequencyCommand(IHomeCommand iHomeCommand) {
        boolean result = false;
        switch (iHomeCommand.getCommandId()) {
            case 3:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Inverse of encodeFrequency: the first byte counts thousands and the second counts tens, so
     * bytes 98 and 50 give 98*1000 + 50*10 = 98500. Bytes are signed, so values above 127 arrive
     * as negatives.
     */
    protected int decodeFrequency(byte[] params) {
        int param1 = params[0];
        int param2 = params[1];
        return param1 * 1000 + param2 * 10;
    }

    /**
     * Splits a frequency into thousands and the tens within the remaining thousand, dropping the
     * units digit. For example, 98505 gives 98 and 505/10 = 50, which decodes back to 98500. The
     * casts keep only the low 8 bits, so each part round-trips only when it is 0 to 127.
     */
    protected byte[] encodeFrequency(int frequency) {
        byte[] param = new byte[2];
        int portion1 = frequency / 1000;
        int portion2 = (frequency % 1000) / 10;
        param[0] = (byte) portion1;
        param[1] = (byte) portion2;
        return param;
    }


}
