/*
 * Shows and edits the two sleep slots of the connected speaker: tone, FM frequency, volume, light
 * mode, brightness, color and timer. updateDataForSleep reads the slot named by currentSleep from
 * the Bluetooth manager's device record and applies it to the galleries, seek bars, FM wheel,
 * timer text and switch. Saving goes through showConfirmationDialog, whose OK button calls
 * saveSleepLogic; that method hex-encodes the widget values into a setSleep command and then a
 * setSleepTimer command. When the connected device's name contains the model marker string,
 * alternate tone, description and timer tables are used. onCreateView binds every view that the
 * other methods read, so it has to run before them.
 */
package com.cylevel.zenergy.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cylevel.zenergy.R;
import com.cylevel.zenergy.activity.MainActivity;
import com.cylevel.zenergy.adapter.ArrayWheelAdapter;
import com.cylevel.zenergy.manager.IBluetoothManager;
import com.cylevel.zenergy.utils.SegmentedGroup;
import com.cylevel.zenergy.utils.iHomeColorScroller;
import com.cylevel.zenergy.utils.iHomeGallery;
import com.cylevel.zenergy.utils.iHomeGalleryAdapterView;
import com.cylevel.zenergy.utils.iHomeUtility;
import com.cylevel.zenergy.widget.OnWheelChangedListener;
import com.cylevel.zenergy.widget.OnWheelScrollListener;
import com.cylevel.zenergy.widget.WheelView;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

public class SleepFragment extends Fragment {

    /**
     * Keys under which newInstance stores its two strings in the arguments Bundle and onCreate
     * reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    Button sleep_save_button, sleep_cancel_button;
    ImageSwitcher bgImage;
    SeekBar sleep_volumeBar, sleep_brightnessBar;
    RadioButton sleep_button1, sleep_button2;
    Switch sleep_switch;
    /**
     * Root of the inflated layout. initWheel1, initTimeWheel and initFMWheel look their wheels up
     * inside it, so they depend on onCreateView having set it.
     */
    View view;
    RelativeLayout sleep_wheel_layout;
    DrawerLayout drawerLayout;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    /**
     * scrolledListener sets this to true between onScrollingStarted and onScrollingFinished.
     * changedListener reads it.
     */
    private boolean wheelScrolled = false;
    /**
     * Horizontal color strip. Its scroll position sets hexColor through the scroll listener in
     * onCreateView.
     */
    private iHomeColorScroller horizontalScrollView;
    private iHomeUtility utility;
    private LinearLayout horizontalContainer;
    /**
     * Slot being edited, 1 or 2. It selects which stored record updateDataForSleep reads and is
     * the first field that saveSleepLogic sends in both commands.
     */
    private int currentSleep = 1;
    private Bitmap scrollBitmap;
    /**
     * Six uppercase hex RGB digits with no alpha, e.g. "33AA00". It stays null until the strip
     * scrolls or a color light mode is selected. saveSleepLogic then falls back to "FF0000" and
     * appends the value as the last field of setSleep.
     */
    private String hexColor;
    private WheelView sleepfmwheel;
    /**
     * Labels for the cyclic wheel that initWheel1 builds.
     */
    String[] wheelMenu3 = new String[]{"10", "20", "30", "40", "50", "60"};
    /**
     * Timer labels. Entry i is sent as timer code i + 1, and a stored code n is shown as entry n -
     * 1. With this five-entry list, "60 min" is index 2 and is sent as 3. initTimeWheel replaces
     * it with a three-entry list for the marker device, which shifts the whole mapping.
     */
    String[] sleepWheelMenu = new String[]{"15 min", "30 min", "60 min", "90 min", "120 min"};
    private TextView sleep_audio_mode_description;
    private TextView sleep_light_mode_description;
    /**
     * Position of the stored FM frequency in the applyFMValues list. updateDataForSleep sets it to
     * -1 when the stored frequency is not in the list.
     */
    private int fmIndex = 0;
    private TextView sleep_time_text;
    private TextView sleep_time_value;
    private LayoutInflater alertinflater;
    private View dialogView;
    private NumberPicker numberpicker;
    /**
     * Tone gallery (adapter type 0) and light gallery (adapter type 1). saveSleepLogic sends their
     * selected positions as the tone and light fields.
     */
    private iHomeGallery sleep_audio_gallery, sleep_light_gallery;

    private RelativeLayout sleep_color_grid_layout;


    public SleepFragment() {
    }

    /**
     * Factory that puts both strings into the arguments Bundle before the fragment is attached.
     * onCreate reads them back from there.
     */
    public static SleepFragment newInstance(String param1, String param2) {
        SleepFragment fragment = new SleepFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_sleep, container, false);
        // Each new view starts on slot 1, which matches sleep_button1 being checked a few lines
        // below.
        currentSleep = 1;
        utility = new iHomeUtility();

        sleep_color_grid_layout = (RelativeLayout) view.findViewById(R.id.sleep_color_grid_layout);
        sleep_audio_mode_description = (TextView) view.findViewById(R.id.sleep_audio_mode_description);
        sleep_light_mode_description = (TextView) view.findViewById(R.id.sleep_light_mode_description);
        sleep_time_text = (TextView) view.findViewById(R.id.sleep_time_text);
        sleep_time_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displaySleepTimePicker();
            }
        });
        sleep_time_value = (TextView) view.findViewById(R.id.sleep_time_value);
        sleep_time_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displaySleepTimePicker();
            }
        });
        // Kept for displaySleepTimePicker, which inflates a fresh dialog layout on each call.
        alertinflater = getActivity().getLayoutInflater();

        // This in-layout picker covers indices 0 to length - 1 of the five-entry default timer
        // list. initTimeWheel has not run yet at this point, so a shorter list for the marker
        // device does not affect this picker.
        NumberPicker picker = (NumberPicker) view.findViewById(R.id.time_picker);
        picker.setMinValue(0);
        picker.setMaxValue(sleepWheelMenu.length - 1);
        picker.setDisplayedValues(sleepWheelMenu);
        // The color is applied again in the change listener below, which calls
        // setNumberPickerTextColor on every value change.
        setNumberPickerTextColor(picker, getActivity().getResources().getColor(R.color.white));
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                setNumberPickerTextColor(numberPicker, Color.WHITE);
            }
        });
        sleep_volumeBar = (SeekBar) view.findViewById(R.id.sleep_volumeBar);
        sleep_brightnessBar = (SeekBar) view.findViewById(R.id.sleep_brightnessBar);
        sleep_button1 = (RadioButton) view.findViewById(R.id.sleep_button1);
        sleep_button2 = (RadioButton) view.findViewById(R.id.sleep_button2);
        // The slot is checked before the group listener is attached, so this selection does not
        // trigger a reload.
        sleep_button1.setChecked(true);
        SegmentedGroup group = (SegmentedGroup) view.findViewById(R.id.sleep_segment);
        RelativeLayout sleep_segment_layout = (RelativeLayout) view.findViewById(R.id.sleep_segment_layout);
        // When the device name contains the marker, the slot selector is hidden and currentSleep
        // stays 1. Otherwise each change of the segmented group switches the slot.
        if (getIBluetoothManager().getConnectedDevice().getName() !=null && getIBluetoothManager().getConnectedDevice().getName().indexOf("iHome iZBT5") != -1) {
            sleep_segment_layout.setVisibility(View.GONE);
        } else {
            sleep_segment_layout.setVisibility(View.VISIBLE);
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {

                    // Both branches reload the form from the stored data for the new slot. Unsaved
                    // edits on the previous slot are overwritten.
                    if (sleep_button1.isChecked()) {
                        currentSleep = 1;
                        updateDataForSleep();
                    } else {
                        currentSleep = 2;
                        updateDataForSleep();
                    }
                }

            });
        }

        sleep_save_button = (Button) view.findViewById(R.id.sleep_save_button);
        sleep_save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message depends on the switch state. The device is written only if the user
                // presses OK, which calls saveSleepLogic.
                showConfirmationDialog(sleep_switch.isChecked() ? getActivity().getResources().getString(R.string.save_sleep_message_on) : getActivity().getResources().getString(R.string.save_sleep_message_off));
            }
        });

        sleep_cancel_button = (Button) view.findViewById(R.id.sleep_cancel_button);
        sleep_cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unchecking an on switch fires sleepSwitchListener (if updateDataForSleep has
                // attached it), which opens the "off" confirmation dialog. Unchecking a switch
                // that is already off changes nothing, so no dialog appears.
                sleep_switch.setChecked(false);
            }
        });

        // Bound after the save and cancel listeners that refer to it. Those listeners read the
        // field only when clicked, which is after this line has run.
        sleep_switch = (Switch) view.findViewById(R.id.sleep_switch);

        // No listener is attached while the stored state is applied. updateDataForSleep clears it
        // at the start of each load and attaches it as its last step.
        sleep_switch.setOnCheckedChangeListener(null);


        sleep_audio_gallery = (iHomeGallery) view.findViewById(R.id.sleep_audio_gallery);
        sleep_audio_gallery.setSpacing(15);
        // The tone image and label arrays are swapped before the adapter is built, because
        // ImageAdapter reads mImageIds for its count and both arrays in getView.
        if (getIBluetoothManager().getConnectedDevice().getName() != null && getIBluetoothManager().getConnectedDevice().getName().indexOf("iHome iZBT5") != -1) {
            mImageIds = izbt5ids;
            mStringIds = izbt5Strings;
        }

        // Adapter type 0 draws the tone arrays. Type 1 draws the light arrays.
        ImageAdapter galleryImageAdapter = new ImageAdapter(getActivity(), 0);
        sleep_audio_gallery.setAdapter(galleryImageAdapter);
        sleep_audio_gallery.setOnItemSelectedListener(new iHomeGalleryAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(iHomeGalleryAdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The position indexes the static description table. For the marker device,
                // updateDataForSleep has swapped that table before loading the data.
                int position = arg2;
                sleep_audio_mode_description.setText(IBluetoothManager.sleep_audio_mode_desc_values[position]);
                if (getIBluetoothManager().getConnectedDevice().getName() != null && getIBluetoothManager().getConnectedDevice().getName().indexOf("iHome iZBT5") != -1) {
                    // For the marker device, a resource int array maps the gallery position to a
                    // changeBackground index. Otherwise the position is used directly, so position
                    // 3 loads the ocean background. In that branch the FM wheel layout is also
                    // hidden; that field is bound later in onCreateView but before any selection
                    // callback runs.
                    changeBackground(getActivity().getResources().getIntArray(R.array.sleep_background_izbt5)[position]);
                } else {
                    changeBackground(position);
                    sleep_wheel_layout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(iHomeGalleryAdapterView<?> arg0) {
                int position = sleep_audio_gallery.getSelectedItemPosition();
                // Wraps a position past the end back into range. For example, 13 with 11 images
                // gives 2.
                if (position >= mImageIds.length) {
                    position = position % mImageIds.length;
                }
                changeBackground(position);
            }
        });

        sleep_light_gallery = (iHomeGallery) view.findViewById(R.id.sleep_light_gallery);
        sleep_light_gallery.setSpacing(15);
        ImageAdapter bottom_galleryImageAdapter = new ImageAdapter(getActivity(), 1);
        sleep_light_gallery.setAdapter(bottom_galleryImageAdapter);
        sleep_light_gallery.setOnItemSelectedListener(new iHomeGalleryAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(iHomeGalleryAdapterView<?> parent, View view, int position, long id) {
                final int lightPosition = position;
                // The update is posted to the UI thread through runOnUiThread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sleep_light_mode_description.setText(IBluetoothManager.sleep_light_mode_desc_values[lightPosition]);
                        // The literal 06 is octal and equals 6. The color strip is shown only when
                        // the light value table holds 6 at this position, and hexColor then takes
                        // the strip's current color.
                        if (IBluetoothManager.sleep_light_values[lightPosition] == 06) {
                            sleep_color_grid_layout.setVisibility(View.VISIBLE);
                            hexColor = horizontalScrollView.getColor();
                        } else {
                            sleep_color_grid_layout.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onNothingSelected(iHomeGalleryAdapterView<?> parent) {

            }
        });
        horizontalScrollView = (iHomeColorScroller) view.findViewById(R.id.sleep_horizontal_grid);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);

        // The same spectrum drawable is placed twice side by side, which gives the strip the width
        // it needs to scroll.
        int[] images = new int[]{R.drawable.spectrum, R.drawable.spectrum};
        horizontalContainer = (LinearLayout) view.findViewById(R.id.sleep_horizontal_container);

        for (int i = 0; i < images.length; i++) {
            ImageView iv = new ImageView(getActivity());
            LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            iv.setPadding(4, 0, 0, 0);

            iv.setBackgroundResource(images[i]);
            iv.setLayoutParams(imageViewLayoutParams);
            horizontalContainer.addView(iv);
        }

        // The color is sampled again on every scroll step.
        horizontalScrollView.setOnScrollChangedListener(new iHomeColorScroller.OnScrollChangedListener() {
            public void onScrollChanged(int l, int t, int oldl, int oldt) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // loadBitmapFromView captures the strip as it is currently drawn, and the
                        // pixel is read from that bitmap.
                        scrollBitmap = loadBitmapFromView(horizontalScrollView);
                        // x = scrollX + half the bitmap width, but if that reaches the bitmap
                        // width, half the width is used instead. For a 1080-wide bitmap, scrollX
                        // 200 gives 740, and scrollX 600 gives 1140, which is 1080 or more, so x
                        // becomes 540.
                        int x = horizontalScrollView.getScrollX() + scrollBitmap.getWidth() / 2 >= scrollBitmap.getWidth() ? scrollBitmap.getWidth() / 2 : horizontalScrollView.getScrollX() + scrollBitmap.getWidth() / 2;
                        if (x <= 0) {
                            x = scrollBitmap.getWidth() / 2;
                        }
                        if (x > getActivity().getWindowManager().getDefaultDisplay().getWidth()) {
                            x = x - getActivity().getWindowManager().getDefaultDisplay().getWidth();
                        }
                        // The sample is taken at row 20, so the bitmap must be at least 21 pixels
                        // tall.
                        int pixel = scrollBitmap.getPixel(x, 20);
                        // The mask drops the alpha byte and %06X pads the rest to six uppercase
                        // digits. For example, 0xFF33AA00 becomes "33AA00".
                        hexColor = String.format("%06X", (0xFFFFFF & pixel));
                        horizontalScrollView.setColor(hexColor);

                    }
                });
            }
        });
        // Returns true only for ACTION_UP, so only the finger lift is consumed. Down and move
        // events are not consumed, and the strip keeps scrolling.
        horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean consume = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

                    consume = true;

                }

                return consume;
            }
        });

        // Bound here because the tone gallery's selection listener hides this layout.
        sleep_wheel_layout = (RelativeLayout) view.findViewById(R.id.sleep_wheel_layout);
        // The FM wheel is first built at index 0. updateDataForSleep rebuilds it at the stored
        // frequency's index.
        initFMWheel(R.id.sleepfmwheel, fmIndex);
        // May replace sleepWheelMenu with the three-entry list. That changes the timer picker
        // dialog, the text-to-code mapping in saveSleepLogic and the code-to-text mapping in
        // updateDataForSleep.
        initTimeWheel(R.id.sleep_time_wheel);

        //****** Set data on views depending upon device selected.********//

        updateDataForSleep();

        return view;
    }

    /**
     * Builds the setSleep payload in this field order: slot, source, tone, FM whole part, FM
     * fractional part, volume, light, brightness, color. It then sends the setSleepTimer command.
     * updateDataForSleep reads stored records by these same field positions.
     */
    private void saveSleepLogic() {

        if (hexColor == null) {
            hexColor = "FF0000";
        }

        String sleep_number = utility.convertToHex(currentSleep);
        // The source field is sent as the constant 1.
        String sleep_source = utility.convertToHex(1);
        String sleep_tone = "";
        String sleep_volume = utility.convertToHex(sleep_volumeBar.getProgress());
        if (sleep_audio_gallery.getSelectedItemPosition() > 0) {
            sleep_tone = utility.convertToHex(sleep_audio_gallery.getSelectedItemPosition());

        } else {
            sleep_tone = utility.convertToHex(sleep_audio_gallery.getSelectedItemPosition());
        }

        List<String> fmValues = new iHomeUtility().applyFMValues(getIBluetoothManager());
        // The selected FM entry must contain a dot. For example, "87.5" splits into "87" and "5".
        // The one-digit fraction is padded to "50", so 87 and 50 are encoded.
        String[] fmArr = fmValues.get(sleepfmwheel.getCurrentItem()).split("\\.");
        fmArr[1] = (fmArr[1].length() == 1) ? fmArr[1] + "0" : fmArr[1];
        String sleep_supp1 = utility.convertToHex(Integer.parseInt(fmArr[0]));
        String sleep_supp2 = utility.convertToHex(Integer.parseInt(fmArr[1]));
        // The light field is the raw gallery position. The brightness field is the seek bar
        // progress.
        String sleep_light = utility.convertToHex(sleep_light_gallery.getSelectedItemPosition());
        String sleep_bright = utility.convertToHex(sleep_brightnessBar.getProgress());
        // hexColor is appended last, as six digits.
        getIBluetoothManager().setCommandToSpeaker("setSleep", sleep_number + sleep_source + sleep_tone + sleep_supp1 + sleep_supp2 + sleep_volume + sleep_light + sleep_bright + hexColor);
        String sleep_enable = utility.convertToHex(sleep_switch.isChecked() ? 1 : 0);
        // The timer code is the index of the displayed label plus one. For example, "30 min" gives
        // 2 with the five-entry list. Text that is not in the list gives indexOf -1, which becomes
        // 0.
        String sleep_timer = utility.convertToHex(Arrays.asList(sleepWheelMenu).indexOf(sleep_time_value.getText()) + 1);
        // When the enable field reads "00", the switch is left unchecked and the timer field is
        // forced to "00".
        if (sleep_enable != null) {
            if (sleep_enable.equalsIgnoreCase("00")) {
                sleep_switch.setChecked(false);
                sleep_timer = "00";
            } else {
                sleep_switch.setChecked(true);
            }
        }

        // Sends the slot followed by "00" when the switch is off, or by the timer code when it is
        // on.
        getIBluetoothManager().setCommandToSpeaker("setSleepTimer", sleep_number + (!sleep_switch.isChecked() ? "00" : sleep_timer));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up from the hosting activity once the activity exists.
        drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        // A shared background switcher owned by MainActivity. changeBackground draws into its
        // current child view, so that method relies on this assignment.
        bgImage = MainActivity.bgImage;
    }

    /**
     * Does nothing while mListener is null; onDetach sets it back to null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Measures with UNSPECIFIED, lays the view out at the origin and draws it into an ARGB_8888
     * bitmap of its measured size. The layout call moves the view to the origin as a side effect.
     */
    public static Bitmap getBitmapFromView(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * The bitmap height comes from the view's layout params, so that height must be a positive
     * pixel value. MATCH_PARENT or WRAP_CONTENT are negative constants and would make
     * Bitmap.createBitmap throw.
     */
    public Bitmap loadBitmapFromView(View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // The right edge is stretched to the screen width before drawing, so the captured width
        // matches the window rather than the scroll content.
        v.layout(v.getLeft(), v.getTop(), getActivity().getWindowManager().getDefaultDisplay().getWidth(), v.getBottom());
        v.draw(c);
        return b;
    }

    /**
     * Paints the view's background (or plain white if it has none) and then the view into a bitmap
     * of the given size. No measure or layout pass is run.
     */
    public Bitmap getBitmapFromView(View view, int totalHeight, int totalWidth) {
        Bitmap returnedBitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }

    public void onResume() {
        super.onResume();
        // Each resume goes back to slot 1, marks it and reloads it from the device data.
        sleep_button1.setChecked(true);
        currentSleep = 1;
        updateDataForSleep();

    }

    /**
     * Posts the load through runOnUiThread.
     */
    private void updateDataForSleep() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String sleepdata = null;
                String sleeptimerdata = null;
                sleep_switch.setOnCheckedChangeListener(null);
                // The device name check replaces the static tone command and description tables on
                // IBluetoothManager. Every reader of those statics sees the marker device's values
                // after this runs.
                if (getIBluetoothManager().getConnectedDevice().getName() != null && getIBluetoothManager().getConnectedDevice().getName().indexOf("iHome iZBT5") != -1) {
                    IBluetoothManager.tone_command_values = getActivity().getResources().getIntArray(R.array.audio_tone_commands_izbt5);
                    IBluetoothManager.sleep_audio_mode_desc_values = getActivity().getResources().getStringArray(R.array.sleep_audio_mode_desc_izbt5);
                }
                // Slot 1 and slot 2 each keep their own sleep record and timer record on the
                // device object.
                if (currentSleep == 1) {
                    sleepdata = getIBluetoothManager().getZenergyDevice().getSleepInfo1();
                    sleeptimerdata = getIBluetoothManager().getZenergyDevice().getSleepTimerInfo1();
                } else {
                    sleepdata = getIBluetoothManager().getZenergyDevice().getSleepInfo2();
                    sleeptimerdata = getIBluetoothManager().getZenergyDevice().getSleepTimerInfo2();
                }

                // The record is '|'-separated, in the order saveSleepLogic sends. Fields 2, 3, 4, 5,
                // 6 and 7 are read. A shorter record throws ArrayIndexOutOfBoundsException.
                if (sleepdata != null && sleepdata.indexOf("|") != -1) {
                    //**********decode data sleep data**********//
                    String[] sleepArr = sleepdata.split("\\|");
                    // Fields 3 and 4 are the FM frequency's whole and hundredths parts, as
                    // saveSleepLogic sends them: "87" and "50" give "87.50", which DecimalFormat
                    // trims to "87.5" to match the FM list entry. With no match indexOf returns -1,
                    // and that index is passed to the wheel.
                    if (getIBluetoothManager().getConnectedDevice().getName() != null && getIBluetoothManager().getConnectedDevice().getName().indexOf("iHome iZBT5") == -1) {
                        String finalFMValue = new DecimalFormat("0.####").format(Double.parseDouble(Integer.parseInt(sleepArr[3]) + "." + sleepArr[4]));
                        List<String> wheelValues = new iHomeUtility().applyFMValues(getIBluetoothManager());
                        fmIndex = wheelValues.indexOf(finalFMValue);
                        initFMWheel(R.id.sleepfmwheel, fmIndex);
                    }
                    // Fields 5 and 7 go straight into the volume and brightness seek bars.
                    sleep_volumeBar.setProgress(Integer.parseInt(sleepArr[5]));
                    // The stored tone and light numbers are translated to gallery positions
                    // through the static value tables. For example, a field 2 of "3" selects
                    // position sleep_tone_values[3]. Setting the selection triggers the gallery
                    // listeners, which update the descriptions, background and color strip.
                    sleep_audio_gallery.setSelection(IBluetoothManager.sleep_tone_values[Integer.parseInt(sleepArr[2])]);
                    sleep_brightnessBar.setProgress(Integer.parseInt(sleepArr[7]));
                    sleep_light_gallery.setSelection(IBluetoothManager.sleep_light_values[Integer.parseInt(sleepArr[6])]);
                }
                // A stored timer n greater than 0 turns the switch on and shows entry n - 1. A
                // stored 0 turns it off and shows the first entry. For example, "3" shows "60 min"
                // in the five-entry list. A code larger than the list length throws
                // ArrayIndexOutOfBoundsException, and non-numeric text throws
                // NumberFormatException.
                if (sleeptimerdata != null) {
                    int tempSleep = Integer.parseInt(sleeptimerdata);
                    int sleepDuration = tempSleep - 1;
                    if (sleepDuration < 0) {
                        sleepDuration = 0;
                    }
                    if (tempSleep > 0) {

                        sleep_switch.setChecked(true);
                    } else {
                        sleep_switch.setChecked(false);
                    }
                    sleep_time_value.setText(sleepWheelMenu[sleepDuration]);
                }
                // The switch had no listener while the stored state was applied, so a load opens
                // no dialog. From here on a change by the user shows the confirmation dialog.
                sleep_switch.setOnCheckedChangeListener(sleepSwitchListener);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Builds a cyclic wheel over wheelMenu3 with four visible items, shadows and 0.3 alpha. It
     * shares changedListener and scrolledListener with the other wheels.
     */
    private void initWheel1(int id) {
        WheelView wheel = (WheelView) view.findViewById(id);

        wheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), wheelMenu3));
        wheel.setVisibleItems(4);
        wheel.setCurrentItem(0);

        wheel.addChangingListener(changedListener);
        wheel.addScrollingListener(scrolledListener);
        wheel.drawShadows();
        wheel.setCyclic(true);
        wheel.setDrawShadows(true);
        wheel.setAlpha(0.3f);

    }

    /**
     * The timer list is replaced before the adapter is created, so the wheel shows the three-entry
     * list for the marker device.
     */
    private void initTimeWheel(int id) {
        if (getIBluetoothManager().getConnectedDevice().getName() != null && getIBluetoothManager().getConnectedDevice().getName().indexOf("iHome iZBT5") != -1) {
            sleepWheelMenu = new String[]{"30 min", "60 min", "90 min"};
        }
        WheelView wheel = (WheelView) view.findViewById(id);

        wheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), sleepWheelMenu));
        wheel.setVisibleItems(4);
        wheel.setCurrentItem(0);

        wheel.addChangingListener(changedListener);
        wheel.addScrollingListener(scrolledListener);
        wheel.drawShadows();
        wheel.setCyclic(true);
        wheel.setDrawShadows(true);
        wheel.setAlpha(0.3f);
    }

    /**
     * Rebinds the FM wheel to the applyFMValues list and positions it at the given index.
     * updateDataForSleep calls it on each load with the stored frequency's index.
     */
    private void initFMWheel(int id, int index) {
        sleepfmwheel = (WheelView) view.findViewById(id);
        List<String> fmValues = new iHomeUtility().applyFMValues(getIBluetoothManager());
        sleepfmwheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), fmValues.toArray(new String[fmValues.size()])));
        sleepfmwheel.setVisibleItems(3);
        sleepfmwheel.setCurrentItem(index);
        sleepfmwheel.addChangingListener(changedListener);
        sleepfmwheel.addScrollingListener(scrolledListener);
        sleepfmwheel.drawShadows();
        sleepfmwheel.setFadingEdgeLength(50);
        // The wheel is not cyclic, so it stops at both ends of the frequency list.
        sleepfmwheel.setCyclic(false);
        sleepfmwheel.setDrawShadows(true);
        sleepfmwheel.setAlpha(0.3f);
    }

    /**
     * Tracks whether any of the wheels is being scrolled by setting wheelScrolled.
     */
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
            wheelScrolled = true;
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            wheelScrolled = false;

        }
    };
    private final OnWheelChangedListener changedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (!wheelScrolled) {

            }
        }
    };

    /**
     * Tone images, paired by index with mStringIds. The gallery position is what saveSleepLogic
     * sends as the tone field. Both arrays need the same length, because getCount uses this one
     * and getView indexes both.
     */
    public Integer[] mImageIds = {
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
     * Alternate tone images and labels that onCreateView swaps in when the device name contains
     * the marker.
     */
    public Integer[] izbt5ids = {
            R.drawable.off,
            R.drawable.zen,
            R.drawable.storm,
            R.drawable.nature,
            R.drawable.heart,
            R.drawable.whitenoise
    };

    public String[] izbt5Strings = {
            "NONE",
            "ZEN",
            "STORM",
            "NATURE",
            "HEART",
            "WHITE"
    };

    /**
     * Light mode images, paired by index with mStringIds_second and shown by adapter type 1.
     */
    public Integer[] mImageIds_second = {
            R.drawable.off,
            R.drawable.light_sunset,
            R.drawable.light_breath,
            R.drawable.light_calm,
            R.drawable.light_aurora,
            R.drawable.light_glow,
            R.drawable.light_onecolor,
            R.drawable.light_pulse,
            R.drawable.light_lamp
    };

    public String[] mStringIds_second = {
            "NONE",
            "SUNSET",
            "BREATH",
            "CALM",
            "AURORA",
            "GLOW",
            "ONECOLOR",
            "PULSE",
            "LAMP"
    };

    /**
     * One adapter class serves both galleries. type 0 reads the tone arrays and any other value
     * reads the light arrays. Items and ids are simply the position.
     */
    public class ImageAdapter extends BaseAdapter {
        int mGalleryItemBackground;
        private Context mContext;
        private int type;

        public ImageAdapter(Context c, int type) {
            mContext = c;
            this.type = type;

        }

        public int getCount() {
            return type == 0 ? mImageIds.length : mImageIds_second.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled views keep their child lookups in a ViewHolder stored as the tag, so each bind
         * only swaps the image, label and background.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            final LayoutInflater mInflater = (LayoutInflater)
                    getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            ViewHolder holder;

            // The item is inflated with no parent, so the gallery applies its own layout to it.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.gallery_item, null);

                holder = new ViewHolder();
                holder.gallery_text = (TextView) convertView
                        .findViewById(R.id.gallery_text);
                holder.gallery_image = (ImageView) convertView
                        .findViewById(R.id.gallery_image);
                holder.gallery_item_layout = (RelativeLayout) convertView
                        .findViewById(R.id.gallery_item_layout);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            if (type == 0) {
                holder.gallery_image.setImageResource(mImageIds[position]);
                holder.gallery_text.setText(mStringIds[position]);


            } else {
                holder.gallery_image.setImageResource(mImageIds_second[position]);
                holder.gallery_text.setText(mStringIds_second[position]);

            }
            // The item background is reset on every bind because recycled views may come from
            // either position.
            holder.gallery_item_layout.setBackgroundResource(R.drawable.button_background);


            return convertView;
        }

        private class ViewHolder {
            ImageView gallery_image;
            TextView gallery_text;
            RelativeLayout gallery_item_layout;
        }


    }

    /**
     * Positions 1 to 10 load their own background drawable. Any other value, including 0 and
     * negatives, loads the default. Each load skips the memory and disk caches and crossfades for
     * 1000 ms into the switcher's current view.
     */
    public void changeBackground(int position) {
        if (position == 1) {

            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.bgzen)
                    .placeholder(R.drawable.defaultbg)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).crossFade(1000)
                    .into((ImageView) bgImage.getCurrentView());

        } else if (position == 2) {
            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.bgdream)
                    .placeholder(R.drawable.defaultbg)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).crossFade(1000)
                    .into((ImageView) bgImage.getCurrentView());
        } else if (position == 3) {
            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.bgocean)
                    .placeholder(R.drawable.defaultbg)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).crossFade(1000)
                    .into((ImageView) bgImage.getCurrentView());
        } else if (position == 4) {
            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.bgstorm)
                    .placeholder(R.drawable.defaultbg)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).crossFade(1000)
                    .into((ImageView) bgImage.getCurrentView());
        } else if (position == 5) {
            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.bgnature)
                    .placeholder(R.drawable.defaultbg)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).crossFade(1000)
                    .into((ImageView) bgImage.getCurrentView());
        } else if (position == 6) {
            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.bgwhitenoise)
                    .placeholder(R.drawable.defaultbg)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).crossFade(1000)
                    .into((ImageView) bgImage.getCurrentView());
        } else if (position == 7) {
            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.bgfocus)
                    .placeholder(R.drawable.defaultbg)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).crossFade(1000)
                    .into((ImageView) bgImage.getCurrentView());
        } else if (position == 8) {
            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.bgquiet)
                    .placeholder(R.drawable.defaultbg)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).crossFade(1000)
                    .into((ImageView) bgImage.getCurrentView());
        } else if (position == 9) {
            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.bgpeace)
                    .placeholder(R.drawable.defaultbg)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).crossFade(1000)
                    .into((ImageView) bgImage.getCurrentView());
        } else if (position == 10) {
            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.bgheart)
                    .placeholder(R.drawable.defaultbg)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).crossFade(1000)
                    .into((ImageView) bgImage.getCurrentView());
        } else {
            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.defaultbg)
                    .placeholder(R.drawable.defaultbg)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).crossFade(1000)
                    .into((ImageView) bgImage.getCurrentView());
        }

        // The switcher is left partly transparent at alpha 0.8.
        bgImage.setAlpha(0.8f);
    }

    /**
     * Builds a new picker dialog on each call, bounded by the current sleepWheelMenu. Set writes
     * the chosen label into sleep_time_value, which saveSleepLogic later converts back to a timer
     * code. Cancel leaves the label unchanged.
     */
    private void displaySleepTimePicker() {
        dialogView = null;
        dialogView = alertinflater.inflate(R.layout.number_picker_layout, null, false);
        numberpicker = (NumberPicker) dialogView.findViewById(R.id.numberPicker);
        numberpicker.setMinValue(0);
        numberpicker.setMaxValue(sleepWheelMenu.length - 1);
        numberpicker.setDisplayedValues(sleepWheelMenu);
        // android.R.style.Theme_Material_Dialog is a platform theme added in API 21.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancel_button);
        Button setButton = (Button) dialogView.findViewById(R.id.set_button);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.dismiss();
                sleep_time_value.setText(sleepWheelMenu[numberpicker.getValue()]);
            }
        });

        alertDialog.show();
    }


    /**
     * Colors the first EditText child that the reflection succeeds on. The private selector paint
     * gets the given color, while the text is set to the white resource at size 22. It returns
     * true on success. It returns false when there is no EditText child or every attempt throws,
     * since exceptions are swallowed and the loop moves on.
     */
    public boolean setNumberPickerTextColor(NumberPicker numberPicker, int color) {
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    // The selector wheel paint is private, so it is reached by reflection
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText) child).setTextColor(getActivity().getResources().getColor(R.color.white));
                    ((EditText) child).setTextSize(22);
                    numberPicker.invalidate();
                    return true;
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Returns the singleton for the application context. getActivity() is called here, so the
     * fragment must be attached.
     */
    private IBluetoothManager getIBluetoothManager() {
        return IBluetoothManager.getInstance(getActivity().getApplicationContext());
    }

    /**
     * OK calls saveSleepLogic and closes the dialog. Cancel unchecks the switch. If the switch was
     * on, that uncheck fires sleepSwitchListener and opens the "off" dialog in turn.
     */
    private void showConfirmationDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(message);
        String positiveText = getString(android.R.string.ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveSleepLogic();
                        dialog.dismiss();
                    }
                });
        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sleep_switch.setChecked(false);
                        dialog.dismiss();
                    }
                });
        AlertDialog confirmDialog = builder.create();
        confirmDialog.show();
    }


    /**
     * updateDataForSleep attaches this listener as its last step. From then on, every change of
     * the switch, by the user or by code, opens a confirmation dialog whose message matches the
     * new state.
     */
    private CompoundButton.OnCheckedChangeListener sleepSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            showConfirmationDialog(b ? getActivity().getResources().getString(R.string.save_sleep_message_on) : getActivity().getResources().getString(R.string.save_sleep_message_off));

        }
    };
}
