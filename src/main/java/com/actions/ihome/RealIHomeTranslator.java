/*
 * Implements the translator on top of BluzManager. send wraps raw bytes in an IHomeCommand and
 * queues a CommandTask on the dispatcher, whose worker thread calls process. process waits on
 * connectedLatch, then hands the command to the radio, alarm, mode-switch or router processor.
 * setConnectedDevice with a device builds a new dispatcher, latch and BluzManager, and the
 * manager's ready callback injects the processors, opens the latch, sets the device time,
 * registers the response and OTA data listeners, creates the OTA updater and starts a one-second
 * heartbeat; passing null tears this down. The upgrade methods delegate to the OTA updater and
 * report through the OTA listener.
 */
package com.actions.ihome;

import android.content.Context;
import android.util.Log;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.ota.updater.OTAUpdater;
import com.actions.ibluz.ota.updater.OnCheckFirmwareListener;
import com.actions.ibluz.ota.updater.OnSendOtaDataListener;
import com.actions.ibluz.ota.updater.OnUpdateListener;
import com.actions.ibluz.ota.updater.Update;
import com.actions.ihome.command.CommandModeMapper;
import com.actions.ihome.command.IHomeCommand;
import com.actions.ihome.di.component.AppComponent;
import com.actions.ihome.di.component.AppComponentImpl;
import com.actions.ihome.di.component.BluzComponent;
import com.actions.ihome.di.component.BluzComponentImpl;
import com.actions.ihome.di.module.AppModule;
import com.actions.ihome.di.module.BluzModule;
import com.actions.ihome.util.ByteUtils;
import com.actions.ihome.processor.AlarmProcessor;
import com.actions.ihome.processor.CommandRouter;
import com.actions.ihome.processor.ModeSwitchProcessor;
import com.actions.ihome.processor.RadioProcessor;
import com.actions.ihome.processor.ResponseHandler;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

public class RealIHomeTranslator extends IHomeTranslator implements OnSendOtaDataListener  {
	private final Context context;
    @Inject
    CustomCommandSender commandSender;
    @Inject
    IHomeResponder responder;
    @Inject
    CommandRouter globalProcessor;
    @Inject
    AlarmProcessor alarmProcessor;
    @Inject
    ModeSwitchProcessor sleepProcessor;
    @Inject
    RadioProcessor radioProcessor;

    IHomeCommandDispatcher dispatcher;
    private BluzManager bluzManager;
    private BluzComponent bluzComponent;
    private final AppComponent appComponent;

    /**
     * Counted down once by markReady; process waits on it, so no command reaches the injected
     * processors before they exist.
     */
    CountDownLatch connectedLatch;
    @Inject
    ResponseHandler respondProcessor;
    private IHomeDevice connectedDevice;
    private OnDataReceiveListener dataListener;
    private OTAUpdater otaUpdater;
    private String upgradeFilePath;
    private OnOTAListener otaListener;
    /**
     * Created up front so stopHeartbeat can cancel it even if startHeartbeat never ran.
     */
    private Timer heartbeatTimer= new Timer();

    public RealIHomeTranslator(Context context,OnDataReceiveListener listener) {
        this.context = context;
        this.dataListener = listener;

        this.appComponent = AppComponentImpl
                .builder()
                .setAppModule(new AppModule(listener))
                .build();
    }

    @Override
    public void setConnectedDevice(IHomeDevice device) {
        // Teardown stops the heartbeat, drops the component and releases the OTA updater and
        // manager; the dispatcher and latch are left as they are.
        if(device == null){
            stopHeartbeat();
            bluzComponent = null;
            if(otaUpdater != null){
                otaUpdater.release();
                otaUpdater = null;
            }
            if(bluzManager != null){
                bluzManager.release();
                bluzManager = null;
            }
        }else{
            // Each connection gets a fresh dispatcher and latch. Commands sent before the manager
            // is ready block in process until markReady.
            dispatcher = new IHomeCommandDispatcher();
            connectedLatch = new CountDownLatch(1);
            this.connectedDevice = device;

            // Setup continues asynchronously: everything in this callback runs only when the
            // manager reports ready.
            bluzManager = new BluzManager(context, device.getBluzDevice(), new BluzManagerData.OnManagerReadyListener() {
                @Override
                public void onReady() {
                    // Skips setup when setConnectedDevice(null) has already released and cleared
                    // the manager.
                    if (bluzManager != null) {
                        // initComponent must come before markReady, because waiting process calls
                        // use the processors it injects as soon as the latch opens.
                        initComponent(bluzManager);
                        markReady();

                        // set system time
                        bluzManager.setSystemTime();

                        bluzManager.setOnCustomCommandListener(new BluzManagerData.OnCustomCommandListener() {
                            @Override
                            public void onReady(int what, int i1, int i2, byte[] data) {
                                Log.d("RealIHomeTranslator", "onReady() called with: what = ["
                                        + what
                                        + "], i1 = ["
                                        + i1
                                        + "], i2 = ["
                                        + i2
                                        + "], data = ["
                                        + data
                                        + "]");
                                // Device responses go to the response handler with the raw what
                                // code and data; i1 and i2 are only logged.
                                respondProcessor.process(what, data);
                            }
                        });

                        // The updater exists only from here on, so the OTA methods below need the
                        // manager to be ready first.
                        otaUpdater = new OTAUpdater(context, RealIHomeTranslator.this);

                        //set ota listener
                        bluzManager.setOnCustomDataListener(new BluzManagerData.OnCustomDataListener() {
                            @Override
                            public void onReady(byte[] bytes) {
                                // Incoming custom data feeds the updater, which sends its own
                                // outgoing data back through onSend.
                                otaUpdater.onReceive(bytes);
                            }
                        });

                        startHeartbeat();
                    }
                }
            });
        }

    }

    private void initComponent(BluzManager bluzManager) {
        bluzComponent = BluzComponentImpl
                .builder()
                .setAppComponent(appComponent)
                .setBluzModule(new BluzModule(bluzManager))
                .build();
        bluzComponent.injectTranslator(this);
    }

    private void startHeartbeat(){

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                commandSender.sendQueue(96, 0, 0, null);
            }
        };
        // A cancelled java.util.Timer cannot be rescheduled, so each start makes a new Timer.
        heartbeatTimer = new Timer();
        // Sends the keyId 96 queue command at once and then every 1000 ms at a fixed rate until
        // stopHeartbeat.
        heartbeatTimer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    private void stopHeartbeat() {
        heartbeatTimer.cancel();
    }

    public void markReady(){
        connectedLatch.countDown();
    }

    @Override
    public void process(IHomeCommand iHomeCommand) throws InterruptedException {
        Log.d("RealIHomeTranslator", "process() called with: iHomeCommand = ["
                + iHomeCommand
                + "]");
        // wait until the manager is ready
        connectedLatch.await();
        // Routes by the value CommandModeMapper derives from the command's mode and id; any value
        // other than 4, 8, 23 and 99 drops the command without a response.
        switch (CommandModeMapper.getManagerMode(iHomeCommand.getCommandMode(),iHomeCommand.getCommandId())) {
            case 4:
                radioProcessor.process(iHomeCommand);
                break;
            case 8:
                alarmProcessor.process(iHomeCommand);
                break;
            case 23:
                sleepProcessor.process(iHomeCommand);
                break;
            case 99:
                globalProcessor.route(iHomeCommand);
                break;
            default:
                break;
        }

    }

    @Override
    public IHomeCommandDispatcher dispatcher() {
        return dispatcher;
    }

    @Override
    public void setOnOTAListener(OnOTAListener onOTAListener) {
         otaListener = onOTAListener;
    }

    @Override
    public void send(byte[] data) {
        Log.d("RealIHomeTranslator", "send() called with: data = ["
                + ByteUtils.toHexString(data)
                + "]");
        // The dispatcher comes from the last setConnectedDevice call with a device. A task queued
        // here runs process on a pool thread and blocks there, not in send, until the manager is
        // ready.
        IHomeCommand command = new IHomeCommand(data);
        dispatcher.enqueue(new CommandTask(this,command));
    }

    @Override
    public void setUpgradeFile(String updateFile) {
        this.upgradeFilePath = updateFile;
        // The current version arrives later through the checker callback, while the file version
        // is read from the firmware file right away; a version-check error is ignored.
        otaUpdater.getFirmWareVersion(new OnCheckFirmwareListener() {
            @Override
            public void onCheckFWVersionSuccess(String currentVersion,
                                                String descFile){
                otaListener.onOTACurrentVersion(currentVersion);
            }
            @Override
            public void onCheckFWVersionError(int errCode) {

            }


        });
        Update.Builder builder = new Update.Builder();
        builder.addFirmware(this.upgradeFilePath);
        Update  updateData =  builder.build();
        otaListener.onOTAUpgradeVersion(updateData.getFileVersion());
    }

    @Override
    public void startUpgrade(){
        Update.Builder builder = new Update.Builder();
        // A null or empty path builds the update without any firmware.
        if(null!=upgradeFilePath && upgradeFilePath.length()>0) {
            builder.addFirmware(upgradeFilePath);
        }

        builder.listener(new OnUpdateListener() {
            @Override
            public void onUpdateProgress(int currentProgress, int totalProgress)  {
                otaListener.onOTAProgress(currentProgress,totalProgress);
            }
            @Override
            public void onUpdateError(int errCode) {
                otaListener.onOTAError(errCode);
            }

            @Override
            public void onUpdateComplete() {
                otaListener.onOTAComplete();
            }

        });

        Update  updateData =  builder.build();
        otaUpdater.startUpdate(updateData);
    }

    @Override
    public void cancelUpgrade() {
        otaUpdater.suspendUpdate();
    }
    @Override
    public void resetOtaData() {
        otaUpdater.resetMachineData();
    }

    @Override
    public void reboot() {
        otaUpdater.confirmUpdateAndReboot();
    }

    @Override
    public void onSend(byte[] data) {
        // Data the updater asks to send is dropped once the manager has been released.
        if(bluzManager != null){
            bluzManager.sendCustomData(data);
        }
    }
}
