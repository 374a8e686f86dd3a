/*
 * Drives a speaker's home screen. It copies the state held in the Bluetooth manager's device model
 * into two galleries, two seek bars, an FM wheel and a color strip, and turns user input on those
 * controls into named commands passed to setCommandToSpeaker. The fragment registers itself as an
 * observer in onCreateView; the update, updateSpeakerState and noSync callbacks post their work to
 * the UI thread. applySpeakerValues, which also runs on resume and from the optional timer, is the
 * main path from the device model to the widgets. While it runs it detaches the seek bar and
 * gallery listeners, so that setting values from code sends nothing back to the speaker. Gallery
 * positions index both the adapter's image and label arrays and the manager's static command and
 * description tables, so those arrays must stay in step.
 */
package com.cylevel.zenergy.fragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cylevel.zenergy.R;
import com.cylevel.zenergy.activity.DiscoverActivity;
import com.cylevel.zenergy.activity.FirmwareUpdateActivity;
import com.cylevel.zenergy.activity.MainActivity;
import com.cylevel.zenergy.adapter.ArrayWheelAdapter;
import com.cylevel.zenergy.holder.ZenergyDevice;
import com.cylevel.zenergy.manager.IBluetoothManager;
import com.cylevel.zenergy.manager.IHomeObserver;
import com.cylevel.zenergy.utils.CircularImageView;
import com.cylevel.zenergy.utils.ColorPicker;
import com.cylevel.zenergy.utils.CompletionHandler;
import com.cylevel.zenergy.utils.iHomeColorScroller;
import com.cylevel.zenergy.utils.iHomeGallery;
import com.cylevel.zenergy.utils.iHomeGalleryAdapterView;
import com.cylevel.zenergy.utils.iHomeGradientView;
import com.cylevel.zenergy.utils.iHomeUtility;
import com.cylevel.zenergy.widget.OnWheelChangedListener;
import com.cylevel.zenergy.widget.OnWheelScrollListener;
import com.cylevel.zenergy.widget.WheelView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The color-picker callback has an empty body. The three observer methods are the ones that act,
 * and each checks for an attached activity before posting to the UI thread.
 */
public class HomeFragment extends Fragment implements ColorPicker.OnColorChangedListener, IHomeObserver {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Root of the inflated layout. Every later findViewById goes through it, so no other method
     * may run before onCreateView.
     */
    View view;
    ImageSwitcher bgImage;
    DrawerLayout drawerLayout;
    RelativeLayout wheel_layout,home_content_layout,home_color_grid_layout;
    TextView light_mode_description, firmware_text, firmware_value,audio_mode_description,time_text,time_value;
    View picker_view,device_status;
    /**
     * onCreateView creates this timer but does not schedule it. A cancelled Timer cannot take new
     * tasks, so startApplyTimer builds a fresh one each time.
     */
    private Timer applyTimer;

    private SeekBar brightnessBar;
    private iHomeGradientView mTopGradient,mBottom;
    private String mParam1;
    private WheelView fmwheel;
    private String mParam2;
    /**
     * Set true between the wheel's scroll start and scroll finish callbacks.
     */
    private boolean wheelScrolled = false;
    private iHomeColorScroller horizontalScrollView;
    private LinearLayout horizontalContainer;
    /**
     * Rendered copy of the color strip, rebuilt on every scroll event so that the pixel under its
     * center can be read.
     */
    private Bitmap scrollBitmap;
    /**
     * Last non-black color sampled from the strip, as six uppercase hex digits without '#'. It is
     * null until the first scroll, and the touch-up handler sends nothing while it is null.
     */
    private String hexColor;
    private iHomeGallery audioModeGallery = null;
    private iHomeGallery lightModeGallery = null;
    String[] wheelMenu3 = {"10","20","30","40","50","60"};
    private SeekBar volumeBar;
    private boolean inProcess = false;
    private iHomeUtility utility;
    /**
     * Starts at 0, so a first changeBackground(0) is treated as no change and loads nothing.
     */
    private int currentBgIndex = 0;
    /**
     * Built once by displayNoSyncDialog. Because it is never set back to null here, the dialog can
     * appear at most once per fragment instance.
     */
    AlertDialog syncDialog = null;

    /**
     * Default task object. startApplyTimer replaces it before scheduling, and stopApplyTimer
     * cancels and clears it.
     */
    TimerTask timerTaskObj = new TimerTask() {

        @Override
        public void run() {
            // Runs on the Timer's own thread. The sync-count check skips refreshes while the count
            // is zero, and applySpeakerValues posts the widget work to the UI thread itself.
            if (getIBluetoothManager().getSyncCount() > 0){
                applySpeakerValues();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_home, container, false);
        // Looked up here rather than in setup because the speaker on/off handlers and
        // updateSpeakerState toggle its visibility.
        home_content_layout = (RelativeLayout) view.findViewById(R.id.home_content_layout);
        applyTimer = new Timer();
        utility = new iHomeUtility();
        // Registration comes before the widgets are built, so an observer callback may arrive
        // early; applySpeakerValues and the other callbacks guard only on getActivity, not on the
        // widgets.
        getIBluetoothManager().register(this);
        // Binds and wires every control. It must follow the inflate above because it reads all
        // views through the view field.
        setupContentViewForHome();
        return view;
    }

    /**
     * Wires the whole screen in one pass. Speaker image and status come first, then the color
     * strip, the seek bars, the audio gallery, the color gradient, the firmware labels, the light
     * gallery and finally the FM wheel at index 0. The values shown come later, from
     * applySpeakerValues.
     */
    private void setupContentViewForHome(){

        device_status = view.findViewById(R.id.device_status);
        // The empty listener makes the status view consume clicks without acting on them.
        device_status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});

		picker_view = view.findViewById(R.id.home_color_picker);
        // Horizontal Scroll View & Picker View Start
        horizontalScrollView = (iHomeColorScroller) view.findViewById(R.id.horizontal_grid);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        // Two copies of the same spectrum image are laid side by side, giving the strip room to
        // scroll past one image width.
        int[] images = { R.drawable.spectrum, R.drawable.spectrum};
        horizontalContainer = (LinearLayout) view.findViewById(R.id.horizontal_container);
        for(int i=0;i<images.length;i++) {
            ImageView iv = new ImageView(getActivity());
            LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            iv.setPadding(4, 0, 0, 0);
            iv.setBackgroundResource(images[i]);
            iv.setLayoutParams(imageViewLayoutParams);
            horizontalContainer.addView(iv);
        }
        // Seeds the scroller's color so that lightModeListener has a value to send before the user
        // ever scrolls.
        horizontalScrollView.setColor("FF0000");

        horizontalScrollView.setOnScrollChangedListener(new iHomeColorScroller.OnScrollChangedListener() {
            public void onScrollChanged(int l, int t, int oldl,int oldt) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Work runs on the UI thread because the view is measured, laid out and
                        // drawn into the bitmap.
                        scrollBitmap = loadBitmapFromView(horizontalScrollView);
                        // x is the bitmap column under the strip's center. With a bitmap width of
                        // 1080 and scrollX 200, the else branch gives x = 200 + 540 = 740. With
                        // scrollX 600, 600 + 540 = 1140 >= 1080, so x falls back to 540.
                        int x = scrollBitmap.getWidth() / 2;
                        if((horizontalScrollView.getScrollX()+(scrollBitmap.getWidth()/2))>=scrollBitmap.getWidth()){
                            x = scrollBitmap.getWidth() / 2;
                        }else{
                            x = horizontalScrollView.getScrollX()+(scrollBitmap.getWidth() / 2);
                        }
                        // A negative scroll position, or a zero-width bitmap, gives x <= 0, and x
                        // is then reset to half the width.
                        if(x<=0){
                            x = scrollBitmap.getWidth() / 2;
                        }
                        // A column past the display width is shifted back by one display width,
                        // keeping x inside the area loadBitmapFromView laid out.
                        if(x>getActivity().getWindowManager().getDefaultDisplay().getWidth()){
                            x-=getActivity().getWindowManager().getDefaultDisplay().getWidth();
                        }
                        // Samples a fixed row 20, so the rendered strip must be at least 21 pixels
                        // tall or getPixel throws.
                        int pixel = scrollBitmap.getPixel(x, 20);
                        // The mask drops alpha and keeps the RGB bits. A pixel 0xFF12AB34 becomes
                        // 0x12AB34, formatted as "12AB34".
                        String temphexColor = String.format( "%06X", ( 0xFFFFFF & pixel ) );
                        // A sample with all-zero RGB, from a black or fully transparent pixel, is
                        // ignored, so the previous color stays selected.
                        if(temphexColor != null && !temphexColor.equalsIgnoreCase("000000")){
                            hexColor = temphexColor;
                            horizontalScrollView.setColor(hexColor);
                        }
                    }
                });
            }
        });

        horizontalScrollView.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    // Only lifting the finger sends a command; scroll events just update the
                    // sampled color.
                    if(arg1.getAction()==MotionEvent.ACTION_UP){
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                        		getActivity().runOnUiThread(new Runnable() {
	                    			public void run() {
	        							if(hexColor != null){
	        								// The command value is the literal prefix "64"
	        								// followed by the six hex digits, for example
	        								// "6412AB34" for color 12AB34.
	        								getIBluetoothManager().setCommandToSpeaker("setLightMode","64"+hexColor);
	        							}
	                    			}
	                    		});
                            }
                        });
                        // Returning true consumes the up event, while returning false for the
                        // other actions lets the scroller keep handling drags.
                        return true;
                    }
					return false;
                }
        });
        // Horizontal Scroll View & Picker View End
        volumeBar = (SeekBar) view.findViewById(R.id.volumeBar);
        brightnessBar = (SeekBar) view.findViewById(R.id.brightnessBar);
        // Both bars start with no listener. applySpeakerValues attaches the real ones after it has
        // set their progress.
        volumeBar.setOnSeekBarChangeListener(null);
        brightnessBar.setOnSeekBarChangeListener(null);
        // Loaded here and kept in animFade; no code shown starts it.
        animFade = AnimationUtils.loadAnimation(getActivity(),R.anim.fade_out);
        device_status = view.findViewById(R.id.device_status);
        View empty_padding = view.findViewById(R.id.empty_padding);
        CircularImageView speaker_image = (CircularImageView) view.findViewById(R.id.speaker_image);
        // Without a connected device, the speaker image and status ring are hidden and a padding
        // view takes their place.
        BluetoothDevice connectedDevice = getIBluetoothManager().getConnectedDevice();
        if (connectedDevice != null) {
            //If device is connected
            speaker_image.setVisibility(View.VISIBLE);
            device_status.setVisibility(View.VISIBLE);
            empty_padding.setVisibility(View.GONE);

            TextView connectedSpeaker = (TextView) view.findViewById(R.id.connected_speaker);
            connectedSpeaker.setText(connectedDevice.getName());
        } else {
            // No device connected
            speaker_image.setVisibility(View.GONE);
            device_status.setVisibility(View.GONE);
            empty_padding.setVisibility(View.VISIBLE);
        }

        // Toggles the speaker using the device model's current state. Value 0 is sent when it
        // reports on, and 1 otherwise.
        speaker_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getIBluetoothManager().getZenergyDevice().isSpeakerState()) {
                            getIBluetoothManager().setCommandToSpeaker("switchOffSpeaker",0);
                            device_status.setBackgroundResource(R.drawable.rounded_image_border_off);
                            // Only the off branch changes home_content_layout. It is shown again
                            // in updateSpeakerState once the manager reports the speaker as on.
                            home_content_layout.setVisibility(View.GONE);
                            toggleBottomBar(false);
                        }else{
                            getIBluetoothManager().setCommandToSpeaker("switchOffSpeaker",1);
                            toggleBottomBar(true);
                        }
                    }
                });
            }
        });

        audio_mode_description = (TextView) view.findViewById(R.id.audio_mode_description);
        light_mode_description = (TextView) view.findViewById(R.id.light_mode_description);
        audioModeGallery = (iHomeGallery) view.findViewById(R.id.gallery);
        // Spacing and the alpha for unselected items only affect how the gallery looks; selection
        // logic does not depend on them.
        audioModeGallery.setSpacing(35);
        audioModeGallery.setUnselectedAlpha(0.3f);
        // A connected device whose name contains this model string gets the shorter audio and
        // light arrays. The swap must happen before the adapters are created below, so that their
        // first layout uses the right lengths.
        if (connectedDevice != null && connectedDevice.getName()!= null && connectedDevice.getName().indexOf("iHome iZBT5") != -1){
            mImageIds = izbt5ids;
            mStringIds = izbt5Strings;
            mImageIds_second = izbt5ids_second;
            mStringIds_second = izbt5Strings_second;
        }
        // Type 0 makes the adapter read the audio arrays (mImageIds and mStringIds); any other
        // type reads the light arrays.
        ImageAdapter galleryImageAdapter = new ImageAdapter(getActivity(), 0);
        audioModeGallery.setAdapter(galleryImageAdapter);
        // No listener is attached at first, so programmatic selections made during setup and
        // refresh send no audio command.
        audioModeGallery.setOnItemSelectedListener(null);
        audioModeGallery.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
        		// The audio listener is attached on any touch and stays attached until
        		// applySpeakerValues clears it again. Only selections that follow a touch
        		// therefore reach the speaker.
        		audioModeGallery.setOnItemSelectedListener(audioModeListener);
        		return false;
			}
    	});

        mTopGradient = (iHomeGradientView) view.findViewById(R.id.top);
        mBottom = (iHomeGradientView) view.findViewById(R.id.bottom);

        firmware_text= (TextView) view.findViewById(R.id.firmware_text);

        mTopGradient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view is the gradient itself, so its selected color is read straight
                // from it.
                final iHomeGradientView homeGradientView = (iHomeGradientView)v;

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Same formatting as the strip: selected color 0xFF394572 gives "394572"
                        // and the command value "64394572".
                        String temphexColor = String.format( "%06X", ( 0xFFFFFF & homeGradientView.getSelectedColor() ) );
                        getIBluetoothManager().setCommandToSpeaker("setLightMode", "64" + temphexColor);
                    }
                });
                return;
            }
        });

        home_color_grid_layout = (RelativeLayout) view.findViewById(R.id.home_color_grid_layout);
        firmware_value= (TextView) view.findViewById(R.id.firmware_value);

        firmware_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Prompts for a URL. Only a non-null response opens the update screen, with the
                // text passed as the "downloadUrl" extra.
                iHomeUtility.textAlertWithCompletion(getActivity(), "Firmware update", "Enter firmware url:", 0, "OK", new CompletionHandler() {

                    public void handle(Object response) {
                        if (response != null) {
                            Intent intent = new Intent(getActivity(), FirmwareUpdateActivity.class);
                            intent.putExtra("downloadUrl", (String)response);
                            startActivity(intent);
                        }
                    }
                });
            }
        });

        firmware_value.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Shows whatever text the label currently holds, which applySpeakerValues fills
				// from the device model.
				showInfoDialog("Firmware version is: "+ firmware_value.getText().toString());
			}
        });

        time_value = (TextView) view.findViewById(R.id.time_value);

        lightModeGallery = (iHomeGallery) view.findViewById(R.id.bottom_gallery);
        lightModeGallery.setSpacing(15);
        lightModeGallery.setUnselectedAlpha(0.3f);
        ImageAdapter bottom_galleryImageAdapter = new ImageAdapter(getActivity(),1);
        lightModeGallery.setAdapter(bottom_galleryImageAdapter);
        // Unlike the audio gallery, the light gallery gets its listener right away.
        // applySpeakerValues detaches it and puts it back when the stored light mode matches a
        // table entry.
        lightModeGallery.setOnItemSelectedListener(lightModeListener);
        wheel_layout = (RelativeLayout) view.findViewById(R.id.wheel_layout);
        // Index 0 selects the first value returned by applyFMValues. applySpeakerValues re-creates
        // the wheel at the stored frequency when the device is in audio mode 3.
        initFMWheel(R.id.homeFMWheel,0);
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, so the view sizes itself to its content. The view is
     * then laid out at the origin and drawn. A zero measured width or height makes createBitmap
     * throw.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        view.measure(0, 0);
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(bitmap);
        //Draw the view inside the canvas
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
        return bitmap;
    }


    /**
     * Used by the scroll handler. The bitmap height comes from the layout params rather than from
     * measuring, so the view needs a fixed positive height there; MATCH_PARENT or WRAP_CONTENT are
     * negative and createBitmap would reject them.
     */
    public Bitmap loadBitmapFromView(View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT  );
        Bitmap b = Bitmap.createBitmap( v.getMeasuredWidth(), v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // The view is laid out out to the display's width, so the rendered bitmap covers exactly
        // one screen width starting at the view's left edge.
        v.layout( v.getLeft(),v.getTop(), getActivity().getWindowManager().getDefaultDisplay().getWidth(), v.getBottom());
        v.draw(c);
        return b;
    }

    /**
     * The caller supplies the size. The background drawable is painted first at its current
     * bounds, or white when there is none, and then the view itself is drawn on top.
     */
    public Bitmap getBitmapFromView(View view, int totalHeight, int totalWidth) {
        Bitmap returnedBitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable =view.getBackground();

        if (bgDrawable!=null)  {
            bgDrawable.draw(canvas);
        }else{
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen refreshes every control from the device model, whether or not
        // the timer is running.
        applySpeakerValues();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A TimerTask cannot be scheduled twice and a cancelled Timer refuses new tasks, so both are
     * created anew on every start.
     */
    public void startApplyTimer(){
        applyTimer = new Timer();
        timerTaskObj = new TimerTask() {
            @Override
            public void run() {
                if(getIBluetoothManager().getSyncCount()>0){
                    applySpeakerValues();
                }
            }
        };
        // The first run comes after one second, then one run every second, each on the Timer's
        // background thread.
        applyTimer.scheduleAtFixedRate(timerTaskObj, 1000,1000);
    }

    /**
     * Cancels both the timer and the task and clears both references; calling it again is harmless
     * because of the null checks.
     */
    public void stopApplyTimer(){
        if(applyTimer != null) {
            applyTimer.cancel();
            applyTimer = null;
        }
        if(timerTaskObj != null) {
            timerTaskObj.cancel();
            timerTaskObj = null;
        }
    }
    /**
     * Looks up the shared manager through the application context. getActivity() must be non-null,
     * so calls made after detach throw.
     */
    private IBluetoothManager getIBluetoothManager() {
        return IBluetoothManager.getInstance(getActivity()
                .getApplicationContext());
    }
    /**
     * Copies the device model into the widgets in a fixed order: firmware and time labels, volume,
     * audio gallery and background, light gallery, brightness, color gradient, then the connection
     * views. The seek bar listeners are attached only at the end.
     */
    private void applySpeakerValues(){
    	// inProcess is true while the posted runnable applies the values, so calls that arrive
    	// meanwhile are skipped. The runnable clears it when it is done.
    	if (getActivity() != null && !inProcess) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The fragment can detach between posting and running, so the activity is
                    // checked again inside the runnable.
                    if (getActivity() == null) return;
    				inProcess = true;
                    // For the model string used in setup, the manager's static tone and
                    // description tables are replaced from resources. Since they are static, every
                    // later reader, audioModeListener included, sees the replaced tables.
                    if (getIBluetoothManager().getConnectedDevice() != null && getIBluetoothManager().getConnectedDevice().getName()!= null && getIBluetoothManager().getConnectedDevice().getName().indexOf("iHome iZBT5") != -1){
                    	IBluetoothManager.tone_command_values = getActivity().getResources().getIntArray(R.array.audio_tone_commands_izbt5);
                    	IBluetoothManager.audio_mode_desc_values = getActivity().getResources().getStringArray(R.array.audio_mode_desc_izbt5);
                    }
                	getActivity().getSharedPreferences(IBluetoothManager.ZENERGY_PREF, Context.MODE_PRIVATE);
                    ZenergyDevice device = getIBluetoothManager().getZenergyDevice();
                    if (device != null){
                    	// Each field is skipped when it is null or the literal text "null", so the
                    	// widget keeps its previous value.
                    	if(device.getFirmware() != null && !device.getFirmware().equalsIgnoreCase("null"))
	                        firmware_value.setText(device.getFirmware());
                    	if(device.getTime() != null && !device.getTime().equalsIgnoreCase("null"))
	                        time_value.setText(device.getTime());
                    	// Detaching before setProgress keeps the change made from code from
                    	// sending setVolume back to the speaker.
                    	volumeBar.setOnSeekBarChangeListener(null);
                    	if(device.getVolume() != null && !device.getVolume().equalsIgnoreCase("null"))
	                        volumeBar.setProgress(Integer.parseInt(device.getVolume()));
                    	// The audio listener is cleared so that setSelection below does not resend
                    	// the audio mode and tone.
                    	audioModeGallery.setOnItemSelectedListener(null);

                        brightnessBar.setOnSeekBarChangeListener(null);
                        if(device.getAudioTone() != null && !device.getAudioTone().equalsIgnoreCase("null")){
                        	// index follows i, so on a match it equals the table position of the
                        	// stored tone. For example, a tone equal to tone_command_values[5]
                        	// selects gallery item 5.
                        	int index = 0;
	                        for (int i=0; i < IBluetoothManager.tone_command_values.length; i++){
	                        	if (Integer.parseInt(device.getAudioTone()) == (IBluetoothManager.tone_command_values[i])){
	                                if(device.getAudioMode() != null && !device.getAudioMode().equalsIgnoreCase("null"))
	                                    if(getIBluetoothManager().getConnectedDevice().getName()!= null && getIBluetoothManager().getConnectedDevice().getName().indexOf("iHome iZBT5") == -1)
		                                    if((Integer.parseInt(device.getAudioMode())) == 3){
		                                    	index = 2;
		                                		if(device.getRadioFrequency() != null) {
		    		                                // The frequency is stored as two parts separated by
		    		                                // '|'. "98|5" becomes "98.5", and "101|30" becomes
		    		                                // "101.30", which the format trims to "101.3". Text
		    		                                // without a '|' makes fmValue[1] throw.
		    		                                String[] fmValue= device.getRadioFrequency().split("\\|");
		    		                                String finalFMValue = fmValue[0]+"."+fmValue[1];
		    		                                finalFMValue = new DecimalFormat("0.####").format(Double.parseDouble(finalFMValue));
		    		                                List<String> wheelValues = new iHomeUtility().applyFMValues(getIBluetoothManager());
		    		                                // indexOf returns -1 when the formatted value is not
		    		                                // among the wheel labels, and that value is passed
		    		                                // to initFMWheel as it is.
		    		                                int fmIndex = wheelValues.indexOf(finalFMValue);
		    		                                initFMWheel(R.id.homeFMWheel,fmIndex);
		                                		}
		                                	}

	                                // Selection and description both use the same index, so the
	                                // description table must be at least as long as the gallery.
	                                audioModeGallery.setSelection(index);
	                                audio_mode_description.setText(IBluetoothManager.audio_mode_desc_values[index]);
	                                
	                                if (getIBluetoothManager().getConnectedDevice().getName()!= null && getIBluetoothManager().getConnectedDevice().getName().indexOf("iHome iZBT5") != -1){
	                                	// For the alternate model, the background position is read
	                                	// from a resource table at the matched index, plus one,
	                                	// and the FM wheel handling below is skipped.
	                                	changeBackground(getActivity().getResources().getIntArray(R.array.background_izbt5)[index]+1);
	                                }else{
	                                	// For other devices the gallery index is used directly as
	                                	// the background position; index 6, for example, loads the
	                                	// ocean background.
	                                	changeBackground(index);
		                                
		                                // The wheel is shown only when the command at the matched
		                                // index is 3. Every other command hides it.
		                                if (IBluetoothManager.audio_command_values[index] == 3){
		                                    wheel_layout.setVisibility(View.VISIBLE);
		                                    if((device.getAudioMode() != null && !device.getAudioMode().equalsIgnoreCase("null")))
			                                    if(getIBluetoothManager().getConnectedDevice().getName()!= null && getIBluetoothManager().getConnectedDevice().getName().indexOf("iHome iZBT5") == -1)
				                                    if((Integer.parseInt(device.getAudioMode())) == 3){
				                                		if(device.getRadioFrequency() != null) {
				    		                                String[] fmValue= device.getRadioFrequency().split("\\|");
				    		                                String finalFMValue = fmValue[0]+"."+fmValue[1];
				    		                                finalFMValue = new DecimalFormat("0.####").format(Double.parseDouble(finalFMValue));
				    		                                List<String> wheelValues = new iHomeUtility().applyFMValues(getIBluetoothManager());
				    		                                int fmIndex = wheelValues.indexOf(finalFMValue);
				    		                                initFMWheel(R.id.homeFMWheel,fmIndex);
				                                		}
				                                	}
		                                }else {
		                                	wheel_layout.setVisibility(View.GONE);
		                                }
	                                }
	                                // The audio listener is left cleared at the end; only the
	                                // touch listener from setup attaches it again.
	                                audioModeGallery.setOnItemSelectedListener(null);
	                                break;
	                            }
	                        	index++;
	                        }
                        }

                    	// The light listener is cleared before setSelection. It is put back only
                    	// inside the match branch, so when the stored light mode matches no entry
                    	// it stays detached.
                    	lightModeGallery.setOnItemSelectedListener(null);
                        if(device.getLightMode() != null && !device.getLightMode().equalsIgnoreCase("null")){
                        	int index = 0;
	                        for (int i=0; i < IBluetoothManager.light_command_values.length; i++){
	                        	if (Integer.parseInt(device.getLightMode()) == (IBluetoothManager.light_command_values[i])){
	                                lightModeGallery.setSelection(index);
	                                // Records the restored position in the same field that
	                                // lightModeListener writes.
	                                currentLightPosition = index;
	                                lightModeGallery.setOnItemSelectedListener(lightModeListener);
	                                break;
	                            }
	                        	index++;
	                        }
                        }
                        // Brightness is set while its listener is still detached (since 416), so
                        // no setLightBrightness command is sent.
                        if(device.getBrightness() != null && !device.getBrightness().equalsIgnoreCase("null"))
	                        brightnessBar.setProgress(Integer.parseInt(device.getBrightness()));
                        if(device.getLightColor() != null && !device.getLightColor().equalsIgnoreCase("null")) {
                            try {
                                // Color.parseColor accepts the "#RRGGBB" text that
                                // displayColorPicker stores. Anything it cannot parse throws
                                // IllegalArgumentException, which is caught so that the rest of
                                // the refresh still runs.
                                mTopGradient.setColor(Color.parseColor(device.getLightColor()));
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }

                    // Repeats the connection check from setup on each refresh, so the views follow
                    // connects and disconnects; the bottom bar is shown only while a device is
                    // connected.
                    View empty_padding = view.findViewById(R.id.empty_padding);
                    CircularImageView speaker_image = (CircularImageView) view.findViewById(R.id.speaker_image);
                    BluetoothDevice connectedDevice = getIBluetoothManager().getConnectedDevice();
                    if (connectedDevice != null){
                        //If device is connected
                    	speaker_image.setVisibility(View.VISIBLE);
                    	device_status.setVisibility(View.VISIBLE);
                    	empty_padding.setVisibility(View.GONE);
                        TextView connectedSpeaker = (TextView) view.findViewById(R.id.connected_speaker);
                        connectedSpeaker.setText(connectedDevice.getName());
                        toggleBottomBar(true);
                    }else{
                        // No device connected
                        speaker_image.setVisibility(View.GONE);
                        device_status.setVisibility(View.GONE);
                        empty_padding.setVisibility(View.VISIBLE);
                        toggleBottomBar(false);
                    }

                    // Replaces the click listener installed in setup with one that runs directly,
                    // since this code is already on the UI thread.
                    speaker_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                            if(getIBluetoothManager().getZenergyDevice().isSpeakerState()) {
                                getIBluetoothManager().setCommandToSpeaker("switchOffSpeaker",0);
                                device_status.setBackgroundResource(R.drawable.rounded_image_border_off);
                                home_content_layout.setVisibility(View.GONE);
                                toggleBottomBar(false);
                            }else {
                                getIBluetoothManager().setCommandToSpeaker("switchOffSpeaker",1);
                                toggleBottomBar(true);
                            }

                        }
                    });

                    // Listeners go back on only after every setProgress above, so from here on
                    // only user moves send setVolume and setLightBrightness.
                    volumeBar.setOnSeekBarChangeListener(volumeSeekListener);
                    brightnessBar.setOnSeekBarChangeListener(brightnessSeekListener);
                    inProcess = false;
                }
            });
    	}
		inProcess = false;
    }
    
    /**
     * Loads the background for a gallery position into the switcher's current image. Positions 4
     * to 13 each have their own drawable; any other value, including 0 to 3 and negative numbers,
     * loads the default image.
     */
    public void changeBackground(int position) {

        // Choosing the same position again does nothing, so repeated refreshes do not restart the
        // one-second cross-fade.
        if(position != currentBgIndex) {
            if (position == 4){

                // No disk cache and skipMemoryCache(true) mean each change decodes the drawable
                // again. bgImage must already be set by onActivityCreated.
                Glide.with(getActivity().getApplicationContext())
                        .load(R.drawable.bgzen)
                        .placeholder(R.drawable.defaultbg)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .crossFade(1000)
                        .into((ImageView)bgImage.getCurrentView());

            } else if (position == 5){

                Glide.with(getActivity().getApplicationContext())
                        .load(R.drawable.bgdream)
                        .placeholder(R.drawable.defaultbg)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .crossFade(1000)
                        .into((ImageView)bgImage.getCurrentView());

            } else if (position == 6){

                Glide.with(getActivity().getApplicationContext())
                        .load(R.drawable.bgocean)
                        .placeholder(R.drawable.defaultbg)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .crossFade(1000)
                        .into((ImageView)bgImage.getCurrentView());

            } else if (position == 7){

                Glide.with(getActivity().getApplicationContext())
                        .load(R.drawable.bgstorm)
                        .placeholder(R.drawable.defaultbg)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .crossFade(1000)
                        .into((ImageView)bgImage.getCurrentView());

            } else if (position == 8){

                Glide.with(getActivity().getApplicationContext())
                        .load(R.drawable.bgnature)
                        .placeholder(R.drawable.defaultbg)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .crossFade(1000)
                        .into((ImageView)bgImage.getCurrentView());

            } else if (position == 9){

                Glide.with(getActivity().getApplicationContext())
                        .load(R.drawable.bgwhitenoise)
                        .placeholder(R.drawable.defaultbg)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .crossFade(1000)
                        .into((ImageView)bgImage.getCurrentView());

            } else if (position == 10){

                Glide.with(getActivity().getApplicationContext())
                        .load(R.drawable.bgfocus)
                        .placeholder(R.drawable.defaultbg)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .crossFade(1000)
                        .into((ImageView)bgImage.getCurrentView());

            } else if (position == 11){

                Glide.with(getActivity().getApplicationContext())
                        .load(R.drawable.bgquiet)
                        .placeholder(R.drawable.defaultbg)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .crossFade(1000)
                        .into((ImageView)bgImage.getCurrentView());

            } else if (position == 12){

                Glide.with(getActivity().getApplicationContext())
                        .load(R.drawable.bgpeace)
                        .placeholder(R.drawable.defaultbg)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .crossFade(1000)
                        .into((ImageView)bgImage.getCurrentView());

            } else if (position == 13){

                Glide.with(getActivity().getApplicationContext())
                        .load(R.drawable.bgheart)
                        .placeholder(R.drawable.defaultbg)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .crossFade(1000)
                        .into((ImageView)bgImage.getCurrentView());

            }else {

                Glide.with(getActivity().getApplicationContext())
                        .load(R.drawable.defaultbg)
                        .placeholder(R.drawable.defaultbg)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .crossFade(1000)
                        .into((ImageView)bgImage.getCurrentView());

            }

            // Alpha and the index are updated only when a new image was requested.
            bgImage.setAlpha(0.8F);
            currentBgIndex = position;
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both views belong to the host activity, so they can be looked up only once it exists;
        // bgImage comes from a static field of MainActivity.
        drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        bgImage = MainActivity.bgImage;
    }

    @Override
    public void colorChanged(String key, int color) {}

    @Override
    public void update() {
        // Manager notifications trigger a full refresh; applySpeakerValues handles the detached
        // case itself.
        applySpeakerValues();
    }

    @Override
    public void updateSpeakerState() {
        // Observer callbacks can arrive after the fragment has detached, and a tab switch can
        // detach it between posting and running, so the activity is checked at both points.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;

                    // The on branch restores home_content_layout, which the speaker-image off
                    // branch hid.
                    if(getIBluetoothManager().getZenergyDevice().isSpeakerState()) {

                        device_status.setBackgroundResource(R.drawable.rounded_image_border);
                        home_content_layout.setVisibility(View.VISIBLE);
                        toggleBottomBar(true);
                    }else {

                        device_status.setBackgroundResource(R.drawable.rounded_image_border_off);
                        home_content_layout.setVisibility(View.GONE);
                        toggleBottomBar(false);
                    }

                }
            });
        }
    }

    @Override
    public void noSync() {
        if (getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    // The dialog is shown only when the fragment is still attached when the
                    // runnable runs.
                    displayNoSyncDialog();

                }
            });
        }
    }
    
    //Implements the FM Wheel
    private void initFMWheel(int id, int index) {
        // Rebuilds the wheel's adapter from the current list returned by applyFMValues, so every
        // call reflects the latest frequency list.
        fmwheel = (WheelView) view.findViewById(id);
        List<String> fmValues = new iHomeUtility().applyFMValues(getIBluetoothManager());
        fmwheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), fmValues.toArray(new String[fmValues.size()])));
        // Three rows are visible, and with cyclic off the wheel stops at the first and last values
        // instead of wrapping.
        fmwheel.setVisibleItems(3);
        fmwheel.setCurrentItem(index);
        // Each call adds these listeners again to the same wheel view.
        fmwheel.addChangingListener(changedListener);
        fmwheel.addScrollingListener(scrolledListener);
        fmwheel.drawShadows();
        fmwheel.setFadingEdgeLength(50);
        fmwheel.setCyclic(false);
        fmwheel.setDrawShadows(true);
        // Semi-transparent
        fmwheel.setAlpha(0.3f);
    }

    /**
     * Sends the frequency once scrolling stops, not on each intermediate change.
     */
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            wheelScrolled = true;
        }
        public void onScrollingFinished(WheelView wheel) {
            wheelScrolled = false;
            List<String> fmValues = new iHomeUtility().applyFMValues(getIBluetoothManager());
            // Each wheel label must contain a dot. "98.5" splits into "98" and "5", and a label
            // without a dot makes fmArr[1] throw.
            String[] fmArr = fmValues.get(wheel.getCurrentItem()).split("\\.");
            // A single fractional digit is padded on the right, so "5" becomes "50" and 98.5 is
            // sent as convertToHex(98) followed by convertToHex(50).
            fmArr[1] = fmArr[1].length() == 1 ? fmArr[1]+"0" : fmArr[1];
            getIBluetoothManager().setCommandToSpeaker("setFMFreq",utility.convertToHex(Integer.parseInt(fmArr[0]))+utility.convertToHex(Integer.parseInt(fmArr[1])));
        }
    };

    private final OnWheelChangedListener changedListener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (!wheelScrolled) {}
        }
    };

    /**
     * Shows a two-part gradient picker. Every color change from the lower view is stored on the
     * device model as "#RRGGBB", so OK and Cancel both just dismiss.
     */
    private void displayColorPicker() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.color_picker_dialog, null);
        dialogBuilder.setView(dialogView);
        final iHomeGradientView mTopalert = (iHomeGradientView) dialogView.findViewById(R.id.topalert);
        final iHomeGradientView mBottomalert = (iHomeGradientView) dialogView.findViewById(R.id.bottomalert);
        // The upper gradient is linked to the lower one, which acts as its brightness view.
        mTopalert.setBrightnessGradientView(mBottomalert);
        mBottomalert.setOnColorChangedListener(new iHomeGradientView.OnColorChangedListener() {
            @Override
            public void onColorChanged(iHomeGradientView view, int color) {
                // Keeps the '#' prefix here, unlike the strip's commands, because
                // applySpeakerValues reads the value back with Color.parseColor. A color of
                // 0xFF394572, for example, is stored as "#394572".
                String temphexColor = String.format( "#%06X", ( 0xFFFFFF & color ) );
                getIBluetoothManager().getZenergyDevice().setLightColor(""+temphexColor);
            }
        });
        
        Button cancelButton = (Button) dialogView.findViewById(R.id.alertCancel);
        Button okButton = (Button) dialogView.findViewById(R.id.alertok);
        
        final AlertDialog alertDialog = dialogBuilder.create();
        cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        
        okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Initial color of the upper gradient, set before the dialog appears.
        int color = 0xFF394572;
        mTopalert.setColor(color);
        alertDialog.show();
    }

    /**
     * Plain message dialog titled with the app name; its OK button only closes it.
     */
    private void showInfoDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(message);
        String positiveText = getString(android.R.string.ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
    	});
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Handles a user-made audio selection. It sends the mode command for the position, stores it,
     * sends the tone when the tone is not negative, then switches the background and the FM wheel.
     */
    private iHomeGalleryAdapterView.OnItemSelectedListener audioModeListener = new iHomeGalleryAdapterView.OnItemSelectedListener() {
        public void onItemSelected(iHomeGalleryAdapterView<?> parent, View v, int position, long id) {
            final int audioPosition = position;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // The position indexes the manager's static description, command and tone
                    // tables, so each must be at least as long as the gallery's current image
                    // array.
                    audio_mode_description.setText(IBluetoothManager.audio_mode_desc_values[audioPosition]);
                    getIBluetoothManager().setCommandToSpeaker("setAudioMode",IBluetoothManager.audio_command_values[audioPosition]);
                    if(getIBluetoothManager().getZenergyDevice() != null) {
                        getIBluetoothManager().getZenergyDevice().setAudioMode(""+ IBluetoothManager.audio_command_values[audioPosition]);
                    }

                    // A negative tone entry sends no setAudioTone command, but the value is still
                    // stored on the device model below.
                    if(IBluetoothManager.tone_command_values[audioPosition] >= 0){
                        getIBluetoothManager().setCommandToSpeaker("setAudioTone",IBluetoothManager.tone_command_values[audioPosition]);
                    }
                    if(getIBluetoothManager().getZenergyDevice() != null)
                        getIBluetoothManager().getZenergyDevice().setAudioTone(""+IBluetoothManager.tone_command_values[audioPosition]);
                    // The alternate model takes its background from the resource table, plus one,
                    // and never shows the FM wheel.
                    if (getIBluetoothManager().getConnectedDevice().getName()!= null && getIBluetoothManager().getConnectedDevice().getName().indexOf("iHome iZBT5") != -1){
                        changeBackground((getActivity().getResources().getIntArray(R.array.background_izbt5)[audioPosition])+1);
                    }else {

                        changeBackground(audioPosition);

                        if (IBluetoothManager.audio_command_values[audioPosition] == 3) {
                            wheel_layout.setVisibility(View.VISIBLE);
                            // Choosing command 3 resets the wheel to its first value rather than
                            // to the stored frequency.
                            initFMWheel(R.id.homeFMWheel, 0);
                        } else {
                            wheel_layout.setVisibility(View.GONE);
                        }

                    }

                }});
        }

        public void onNothingSelected(iHomeGalleryAdapterView<?> parent) {
            int position = audioModeGallery.getSelectedItemPosition();
            // Positions past the end wrap around; position 16 with 14 images becomes 2.
            if (position >= mImageIds.length) {
                position = position % mImageIds.length;
            }

            changeBackground(position);

        }
    };

    /**
     * Handles a light selection. It shows the description, records the position, shows the color
     * grid only for command 15, and sends the command as convertToHex(command) followed by the
     * scroller's current color.
     */
    private iHomeGalleryAdapterView.OnItemSelectedListener lightModeListener = new iHomeGalleryAdapterView.OnItemSelectedListener() {
        public void onItemSelected(iHomeGalleryAdapterView<?> parent, View v, int position, long id) {
            final int lightPosition = position;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    light_mode_description.setText(IBluetoothManager.light_mode_desc_values[lightPosition]);
                    currentLightPosition = lightPosition;
                    // This local variable hides the field of the same name and reads the
                    // scroller's color, which setup seeds with "FF0000".
                    String hexColor = horizontalScrollView.getColor();
                    if (IBluetoothManager.light_command_values[lightPosition] == 15){
                        home_color_grid_layout.setVisibility(View.VISIBLE);
                    }else{
                        home_color_grid_layout.setVisibility(View.GONE);
                    }
                    if (hexColor != null){
                        getIBluetoothManager().setCommandToSpeaker("setLightMode",utility.convertToHex(IBluetoothManager.light_command_values[lightPosition])+hexColor);
                    }
                }});;
        }

        // Wraps the position by the light image count, then hides the color grid unless the result
        // is 2.
        public void onNothingSelected(iHomeGalleryAdapterView<?> parent) {
            int position = lightModeGallery.getSelectedItemPosition();
            if (position >= mImageIds_second.length) {
                position = position % mImageIds_second.length;
            }if (position != 2){
                home_color_grid_layout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Last light position, written both by applySpeakerValues and by lightModeListener.
     */
    private int currentLightPosition;

    /**
     * Sends every progress change, user-made or not. For that reason applySpeakerValues detaches
     * this listener while it sets the bar from the model.
     */
    private SeekBar.OnSeekBarChangeListener brightnessSeekListener = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            getIBluetoothManager().setCommandToSpeaker("setLightBrightness",progress);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Same pattern as brightness: every progress value becomes a setVolume command, so setting the
     * bar from code needs the listener removed first.
     */
    private SeekBar.OnSeekBarChangeListener volumeSeekListener = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            getIBluetoothManager().setCommandToSpeaker("setVolume", progress);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private void toggleBottomBar(boolean display) {
        // The bar belongs to the activity layout and is looked up on each call, so the fragment
        // must be attached.
        LinearLayout bottomBar = (LinearLayout)getActivity().findViewById(R.id.bottomBar);
        if(display) {
            bottomBar.setVisibility(LinearLayout.VISIBLE);
        } else {
            bottomBar.setVisibility(LinearLayout.GONE);
        }
    }
    
    /**
     * Serves both galleries. type selects the audio arrays (0) or the light arrays (other values),
     * and these fields are read on every call, so swapping them also changes what is shown.
     */
    public class ImageAdapter extends BaseAdapter {
        int mGalleryItemBackground;
        private Context mContext;
        private int type = 0;

        public ImageAdapter(Context c , int type) {
            mContext = c;
            this.type = type;
        }

        public int getCount() {
            // The count is the length of the selected image array, which must equal the length of
            // the matching label array used in getView.
            return (type == 0 ? mImageIds.length: mImageIds_second.length);
        }

        /**
         * Items are identified by position only; the adapter holds no item objects.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches the three child views on the row through setTag, so a recycled row skips the
         * lookups.
         */
        private class ViewHolder {
            RelativeLayout gallery_item_layout;
            ImageView gallery_image;
            TextView gallery_text;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
        	LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	ViewHolder holder;
            // A null convertView means a new row is inflated and its holder attached; otherwise
            // the holder is read back from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.gallery_item, null);
                holder = new ViewHolder();
                holder.gallery_text = (TextView) convertView.findViewById(R.id.gallery_text);
                holder.gallery_image = (ImageView) convertView.findViewById(R.id.gallery_image);
                holder.gallery_item_layout = (RelativeLayout) convertView.findViewById(R.id.gallery_item_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (type == 0){
                holder.gallery_image.setImageResource(mImageIds[position]);
                holder.gallery_text.setText(mStringIds[position]);
            }else{
                holder.gallery_image.setImageResource(mImageIds_second[position]);
                holder.gallery_text.setText(mStringIds_second[position]);
            }

            // Text size and background are reset on every bind, so rows that are reused look the
            // same as new ones.
            holder.gallery_text.setTextSize(14.0f);
            holder.gallery_item_layout.setBackgroundResource(R.drawable.button_background);
            return convertView;
        }
    }

    /**
     * Audio gallery images. Their indexes line up with mStringIds and with the background
     * positions in changeBackground, for example 4 for zen and 13 for heart.
     */
    public Integer[] mImageIds = {
            R.drawable.bt,
            R.drawable.auximage,
            R.drawable.fm,
			R.drawable.off,
            R.drawable.zen,
            R.drawable.dream,
            R.drawable.ocean,
            R.drawable.storm,
            R.drawable.nature,
            R.drawable.air,
            R.drawable.focus,
            R.drawable.quiet,
            R.drawable.peace,
            R.drawable.heart,
            };
    public String[] mStringIds = {
            "BT",
            "AUX",
            "FM",
			"NONE",
            "ZEN",
            "DREAM",
            "OCEAN",
            "STORM",
            "NATURE",
            "AIR",
            "FOCUS",
            "QUIET",
            "PEACE",
            "HEART"
            };

    /**
     * Shorter audio arrays used when the connected device's name contains the model string checked
     * in setup; with them, background positions come from a resource table instead.
     */
    public Integer[] izbt5ids = {
            R.drawable.bt,
            R.drawable.off,
            R.drawable.zen,
            R.drawable.ocean,
            R.drawable.storm,
            R.drawable.nature,
            R.drawable.heart,
            R.drawable.whitenoise
    };
    public String[] izbt5Strings = {
            "BT",
            "NONE",
            "ZEN",
            "OCEAN",
            "STORM",
            "NATURE",
            "HEART",
            "WHITE"
    };
    /**
     * Light gallery images, nine entries matching mStringIds_second; indexes are also used with
     * the manager's light command and description tables.
     */
    public Integer[] mImageIds_second = {
    		R.drawable.off,
            R.drawable.light_aurora,
            R.drawable.light_pulse,
            R.drawable.light_glow,
            R.drawable.light_onecolor,
            R.drawable.light_energy,
            R.drawable.light_calm,
            R.drawable.light_breath,
            R.drawable.light_lamp,

    };

    public String[] mStringIds_second = {
    		"NONE",
            "AURORA",
            "PULSE",
            "GLOW",
            "COLOR",
            "ENERGY",
            "CALM",
            "BREATH",
            "LAMP"
    };

    /**
     * The light arrays for the alternate model drop the last entry, leaving eight.
     */
    public Integer[] izbt5ids_second = {
            R.drawable.off,
            R.drawable.light_aurora,
            R.drawable.light_pulse,
            R.drawable.light_glow,
            R.drawable.light_onecolor,
            R.drawable.light_energy,
            R.drawable.light_calm,
            R.drawable.light_breath,
    };

    public String[] izbt5Strings_second = {
            "NONE",
            "AURORA",
            "PULSE",
            "GLOW",
            "COLOR",
            "ENERGY",
            "CALM",
            "BREATH"
    };
    private Animation animFade;

    /**
     * Asks the user to go to the discovery screen. It cannot be cancelled, and its one button
     * opens DiscoverActivity and finishes the current activity.
     */
    public void displayNoSyncDialog() {

        if (syncDialog == null){

            // show() is chained onto the builder, so the reference is stored only after the dialog
            // is already on screen.
            syncDialog=new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.app_name))
                    .setCancelable(false)
                    .setMessage(getString(R.string.no_sync_msg))
                    .setPositiveButton(
                            getString(R.string.dialog_positive_button),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                    Intent i = new Intent(getActivity(),DiscoverActivity.class);
                                    startActivity(i);
                                    // The hosting activity is finished after starting discovery,
                                    // which also removes this fragment.
                                    getActivity().finish();
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

        }


    }

}
