/*
 * Builds an editor for one of two alarm slots held in the Bluetooth manager's device record, and
 * writes the edited slot back to the device. onCreateView wires every widget and listener.
 * onResume and the segment control pick slot 1 or 2 and call updateDataForAlarm, which fills the
 * widgets from the stored pipe-separated strings. The save button, the alarm switch and the
 * confirmation dialog lead to saveAlarmLogic, which sends setAlarm, setPreWake, setPreAlarm and
 * setSnooze commands and stores matching strings for the current slot. When the connected device's
 * name contains the matched model string, the audio gallery uses a different item set, the slot
 * control and time row are hidden, and the shared audio arrays are replaced; fields such as
 * currentAlarm, hexColor and fmIndex carry state between these steps.
 */
package com.cylevel.zenergy.fragment;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.TimePicker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cylevel.zenergy.R;
import com.cylevel.zenergy.activity.MainActivity;
import com.cylevel.zenergy.adapter.ArrayWheelAdapter;
import com.cylevel.zenergy.manager.IBluetoothManager;
import com.cylevel.zenergy.utils.Logger;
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
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fragment whose widgets mirror the fields of the stored alarm strings, so the order of fields
 * written in saveAlarmLogic and read in updateDataForAlarm must stay in step.
 */
public class AlarmFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Root view inflated in onCreateView; initFMWheel, initWheel1 and initRepeatWheel look their
     * wheels up in it, so none of them may run before onCreateView has assigned it.
     */
    View view;
    private RelativeLayout alarm_color_grid_layout, alaram_prewake_below_layout;
    private RelativeLayout alarm_prewake_color_grid_layout;
    private iHomeColorScroller horizontalScrollView;
    private iHomeColorScroller prewake_horizontalScrollView;
    private LinearLayout horizontalContainer;
    /**
     * Snapshot of whichever colour scroller last reported a scroll; it is replaced on every scroll
     * event and sampled for the selected colour.
     */
    private Bitmap scrollBitmap;
    /**
     * Six hex digits of the chosen colour, shared by both colour scrollers and both light
     * galleries, so the value sent by saveAlarmLogic is whichever of them wrote last;
     * saveAlarmLogic falls back to FF0000 when it is still null.
     */
    private String hexColor;
    private iHomeUtility utility;
    private TextView alarm_time, repeat_alarm, repeat_alarm_value, alarm_snooze_time_value;
    private TextView alarm_audio_mode_description;
    private TextView alarm_light_mode_description;
    private TextView alarm_prewake_light_mode_description;
    private NumberPicker numberpicker, snoozeNumberpicker;
    /**
     * Receives the picked hour (0 to 23) and minute from the time dialog and hands them to
     * updateTime, which writes the 12-hour text that saveAlarmLogic later parses.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
                    updateTime(hourOfDay, minutes);
                }
            };
    private WheelView alarmfmwheel;
    /**
     * The position of each label is the snooze length in minutes, with position 0 meaning off;
     * saveAlarmLogic sends the position of the shown label and updateDataForAlarm rebuilds the
     * label from a stored number, so labels must keep the "N mins" form and this order.
     */
    final String[] snoozeWheelMenu = {"Off", "1 mins", "2 mins", "3 mins", "4 mins", "5 mins", "6 mins", "7 mins", "8 mins", "9 mins", "10 mins",
            "11 mins", "12 mins", "13 mins", "14 mins", "15 mins", "16 mins", "17 mins", "18 mins", "19 mins", "20 mins",
            "21 mins", "22 mins", "23 mins", "24 mins", "25 mins", "26 mins", "27 mins", "28 mins", "29 mins"};
    private AlertDialog.Builder dialogBuilder, snoozeDialogBuilder;
    private AlertDialog alertDialog, snoozeAlertDialog;
    private LayoutInflater alertinflater;
    RelativeLayout alarm_wheel_layout;
    private RelativeLayout alarm_time_layout;
    private RelativeLayout alarm_segment_layout;
    SeekBar alarm_volumeBar, alarm_brightnessBar;
    SeekBar prewake_volumeBar, prewake_brightnessBar;
    RadioButton alarm_button1, alarm_button2;
    Button alarm_save_button, alarm_cancel_button;
    Switch alarm_switch, alarm_prewake_switch;
    private View dialogView, snoozeDialogView;
    ImageSwitcher bgImage;
    DrawerLayout drawerLayout;
    private iHomeGallery alarm_audio_gallery, prewake_audio_gallery;
    private iHomeGallery alarm_light_gallery, prewake_light_gallery;
    /**
     * True between onScrollingStarted and onScrollingFinished of any wheel using scrolledListener;
     * changedListener reads it to tell scroll-in-progress changes from settled ones.
     */
    private boolean wheelScrolled = false;
    /**
     * Labels for the cyclic wheel configured by initWheel1.
     */
    String[] wheelMenu3 = {"10", "20", "30", "40", "50", "60"};
    /**
     * The position of each label is the schedule code sent in setAlarm and read back from field 6
     * of stored alarm data, so the order here defines the codes (for example "Weekend" is 2).
     */
    String[] repeatWheelMenu = {"Once Only", "Weekdays", "Weekend", "Everyday"};
    /**
     * fmIndex is the position of the shown frequency within the list from applyFMValues; it is
     * reset to 0 in onCreateView and replaced from stored data, and it becomes -1 when the stored
     * frequency is not in the list, since List.indexOf returns -1 on a miss.
     */
    private int fmIndex = 0, prealarmselection;
    /**
     * Parallel icon and label arrays for the alarm audio gallery: the same position gives an icon
     * and its label, so both must keep equal length; onCreateView swaps both for the alternative
     * set before the adapter reads them.
     */
    public Integer[] mImageIds = {R.drawable.buzzer, R.drawable.bt};
    public String[] mStringIds = {"BUZZER", "BT"};
    /**
     * Icons and labels for adapters of type 2, used by the pre-wake audio gallery; a position
     * chosen here later indexes prewake_tone_command_values in saveAlarmLogic.
     */
    public Integer[] mImageIds_prewake = {R.drawable.off, R.drawable.zen,
            R.drawable.dream, R.drawable.ocean, R.drawable.storm, R.drawable.nature, R.drawable.air, R.drawable.focus, R.drawable.quiet, R.drawable.peace, R.drawable.heart};
    public String[] mStringIds_prewake = {"NONE", "ZEN", "DREAM", "OCEAN", "STORM", "NATURE", "AIR", "FOCUS", "QUIET", "PEACE", "HEART"};
    /**
     * Alternative audio set of eight entries, substituted for mImageIds and mStringIds when the
     * device-name check matches.
     */
    public Integer[] izbt5ids = {R.drawable.bt, R.drawable.off, R.drawable.zen, R.drawable.ocean, R.drawable.storm, R.drawable.nature, R.drawable.heart, R.drawable.whitenoise};
    public String[] izbt5Strings = {"BT", "NONE", "ZEN", "OCEAN", "STORM", "NATURE", "HEART", "WHITE"};
    /**
     * Icons and labels for adapters of type 1, shared by both the alarm light gallery and the
     * pre-wake light gallery.
     */
    public Integer[] mImageIds_second = {R.drawable.off, R.drawable.light_dawn, R.drawable.light_flash,
            R.drawable.light_energy, R.drawable.light_glow, R.drawable.light_onecolor, R.drawable.light_pulse,
            R.drawable.light_lamp, R.drawable.light_aurora};
    public String[] mStringIds_second = {"NONE", "DAWN", "FLASH", "ENERGY", "GLOW", "COLOR", "PULSE", "LAMP", "AURORA"};
    /**
     * currentAlarm is 1 or 2; it picks which stored slot is read and written and is sent as the
     * alarm number at the start of every command. The two selection fields hold the last positions
     * chosen in the pre-wake galleries and index the pre-wake command arrays when saving.
     */
    private int currentAlarm, prewakealarm_audio_selection, prewakealarm_light_selection;
    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;

    public AlarmFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AlarmFragment.
     */
    public static AlarmFragment newInstance(String param1, String param2) {
        // Arguments set on the fragment are kept by the fragment manager across recreation, and
        // onCreate reads them back into mParam1 and mParam2.
        AlarmFragment fragment = new AlarmFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both parameters stay null when the fragment is built without arguments.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_alarm, container, false);
        // The wheel starts on the first FM value until updateDataForAlarm finds a stored
        // frequency.
        fmIndex = 0;
        // Slot 1 is the starting slot, matching alarm_button1 being checked below.
        currentAlarm = 1;
        utility = new iHomeUtility();


        alaram_prewake_below_layout = (RelativeLayout) view.findViewById(R.id.alaram_prewake_below_layout);
        alarm_color_grid_layout = (RelativeLayout) view.findViewById(R.id.alarm_color_grid_layout);
        alarm_prewake_color_grid_layout = (RelativeLayout) view.findViewById(R.id.alarm_prewake_color_grid_layout);
        alarm_volumeBar = (SeekBar) view.findViewById(R.id.alarm_volumeBar);
        alarm_brightnessBar = (SeekBar) view.findViewById(R.id.alarm_brightnessBar);

        repeat_alarm = (TextView) view.findViewById(R.id.repeat_alarm);
        // The repeat label and its value both open the same picker dialog.
        repeat_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayAlarmRepeatPicker();
            }
        });
        repeat_alarm_value = (TextView) view.findViewById(R.id.repeat_alarm_value);
        repeat_alarm_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayAlarmRepeatPicker();
            }
        });

        alarm_snooze_time_value = (TextView) view.findViewById(R.id.alarm_snooze_time_value);
        // Tapping the snooze value opens the snooze picker, whose Set button writes the chosen
        // label back into this view.
        alarm_snooze_time_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displaySnoozeTimePicker();
            }
        });
        alarm_button1 = (RadioButton) view.findViewById(R.id.alarm_button1);
        alarm_button2 = (RadioButton) view.findViewById(R.id.alarm_button2);
        // Checked before the group listener is attached, so this does not reload data; onResume
        // performs the first load.
        alarm_button1.setChecked(true);

        // Segmented control switching between alarm 1 and alarm 2
        SegmentedGroup group = (SegmentedGroup) view.findViewById(R.id.alarm_segment);
        RelativeLayout alarm_segment_layout = (RelativeLayout) view.findViewById(R.id.alarm_segment_layout);
        // For the matched model the slot control is hidden and no listener is attached, so only
        // slot 1 is ever edited; this relies on getConnectedDevice() returning a device when the
        // view is created.
        if (getIBluetoothManager().getConnectedDevice().getName() != null
                && getIBluetoothManager().getConnectedDevice().getName()
                .indexOf("iHome iZBT5") != -1) {

            alarm_segment_layout.setVisibility(View.GONE);

        } else {
            alarm_segment_layout.setVisibility(View.VISIBLE);
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    // Slot choice reads alarm_button1 rather than checkedId, so any state other
                    // than button 1 checked selects slot 2, after which the widgets are reloaded
                    // for that slot.
                    if (alarm_button1.isChecked()) {
                        currentAlarm = 1;
                        updateDataForAlarm();
                    } else {
                        currentAlarm = 2;
                        updateDataForAlarm();
                    }
                }
            });
        }

        // Add Save Button Listener
        alarm_switch = (Switch) view.findViewById(R.id.alarm_switch);
        // The switch starts with no listener; updateDataForAlarm attaches alarmSwitchListener only
        // after it has set the stored state, so loading a slot never opens the confirmation
        // dialog.
        alarm_switch.setOnCheckedChangeListener(null);

        alarm_save_button = (Button) view.findViewById(R.id.alarm_save_button);
        // Saving happens only after OK in the confirmation dialog; the message reflects whether
        // the alarm switch is currently on or off.
        alarm_save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmationDialog(alarm_switch.isChecked() ?
                        getActivity().getResources().getString(R.string.save_alarm_message_on) : getActivity().getResources().getString(R.string.save_alarm_message_off));
            }
        });
        alarm_cancel_button = (Button) view.findViewById(R.id.alarm_cancel_button);
        alarm_cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once alarmSwitchListener is attached, unchecking a switch that was on fires it,
                // which opens the confirmation dialog with the off message.
                alarm_switch.setChecked(false);

            }
        });
        alertinflater = getActivity().getLayoutInflater();

        //ALARM COLOR PICKER
        horizontalScrollView = (iHomeColorScroller) view.findViewById(R.id.alarm_horizontal_grid);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        // The spectrum strip is built from two copies of the same drawable, each added as a
        // fill-parent ImageView with 4 pixels of left padding.
        int[] images = {R.drawable.spectrum, R.drawable.spectrum};
        horizontalContainer = (LinearLayout) view.findViewById(R.id.alarm_horizontal_container);
        for (int i = 0; i < images.length; i++) {
            ImageView iv = new ImageView(getActivity());
            LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            iv.setPadding(4, 0, 0, 0);
            iv.setBackgroundResource(images[i]);
            iv.setLayoutParams(imageViewLayoutParams);
            horizontalContainer.addView(iv);
        }

        horizontalScrollView.getChildAt(0).getHeight();
        horizontalScrollView.getChildAt(0).getWidth();

        // Every scroll redraws the scroller into a bitmap and takes the pixel in row 20 at a
        // column derived from the scroll offset as the selected colour.
        horizontalScrollView.setOnScrollChangedListener(new iHomeColorScroller.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        scrollBitmap = loadBitmapFromView(horizontalScrollView);
                        // Sample column is the scroll offset plus half the bitmap width, capped
                        // back to half the width once it would reach the right edge: width 1080
                        // and scroll 200 give 740, while scroll 600 gives 1140, so x becomes 540.
                        int x = ((scrollBitmap.getWidth() / 2));
                        if (horizontalScrollView.getScrollX() + scrollBitmap.getWidth() / 2 >= scrollBitmap.getWidth()) {
                            x = (scrollBitmap.getWidth() / 2);
                        } else {
                            x = (horizontalScrollView.getScrollX() + scrollBitmap.getWidth() / 2);
                        }
                        if (x <= 0) {
                            x = (scrollBitmap.getWidth() / 2);
                        }
                        // A column beyond the display width is shifted left by that width, so with
                        // a display of 1080 a column of 1200 becomes 120.
                        if (x > getActivity().getWindowManager().getDefaultDisplay().getWidth()) {
                            x = x - getActivity().getWindowManager().getDefaultDisplay().getWidth();
                        }
                        // getPixel needs x inside the bitmap width and the bitmap taller than 20
                        // pixels, which depends on the height set for the scroller in the layout.
                        final int hotspotColor = scrollBitmap.getPixel(x, 20);
                        // Masking to the low 24 bits drops alpha, so a pixel of 0xFF3366CC becomes
                        // the text 3366CC.
                        hexColor = String.format("%06X", 0xFFFFFF & hotspotColor);

                        horizontalScrollView.setColor(hexColor);
                    }
                });

            }
        });


        // Returning true on ACTION_UP consumes the lift event before the scroller's own touch
        // handling sees it; all other actions return false and reach the scroller as usual.
        horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, final MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                        }
                    });
                    return true;
                }
                return false;
            }
        });


        alarm_time_layout = (RelativeLayout) view.findViewById(R.id.alarm_time_layout);
        alarm_prewake_switch = (Switch) view.findViewById(R.id.alarm_prewake_switch);
        // The pre-wake switch only shows or hides the pre-wake settings; whether pre-wake is on is
        // read from the switch when saving.
        alarm_prewake_switch.setOnCheckedChangeListener(prewakeAlarmSwitchListener);
        alarm_audio_mode_description = (TextView) view.findViewById(R.id.alarm_audio_mode_description);
        alarm_light_mode_description = (TextView) view.findViewById(R.id.alarm_light_mode_description);

        alarm_audio_gallery = (iHomeGallery) view.findViewById(R.id.alarm_gallery);
        // Galleries share this look: 35 pixels between items and unselected items drawn at 30
        // percent opacity.
        alarm_audio_gallery.setSpacing(35);
        // Set A Transparency Level For The Items That Are Not Selected
        alarm_audio_gallery.setUnselectedAlpha(0.3f);
        // The arrays are swapped before the adapter is created so getCount and getView read the
        // alternative set; the time row is hidden for this device.
        if (getIBluetoothManager().getConnectedDevice().getName() != null && getIBluetoothManager().getConnectedDevice().getName().indexOf("iHome iZBT5") != -1) {
            mImageIds = izbt5ids;
            mStringIds = izbt5Strings;
            alarm_time_layout.setVisibility(View.GONE);
        }
        // Adapter type 0 draws from mImageIds and mStringIds, so its count follows whichever audio
        // set is active.
        ImageAdapter galleryImageAdapter = new ImageAdapter(getActivity(), 0);
        alarm_audio_gallery.setAdapter(galleryImageAdapter);
        alarm_audio_gallery.setOnItemSelectedListener(new iHomeGalleryAdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(iHomeGalleryAdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                final int position = arg2;
                // The gallery position indexes audio_mode_desc_values directly, so that array
                // needs at least as many entries as the gallery; for the matched model
                // updateDataForAlarm replaces it with the alternative descriptions.
                alarm_audio_mode_description
                        .setText(IBluetoothManager.audio_mode_desc_values[position]);
                if (getIBluetoothManager().getConnectedDevice().getName() != null && getIBluetoothManager().getConnectedDevice().getName().indexOf("iHome iZBT5") != -1) {
                    // For the matched model the background index comes from the background_izbt5
                    // integer array at this position; otherwise the position is passed as is, and
                    // the FM wheel is shown and rebuilt at fmIndex only when the audio command at
                    // this position equals 3.
                    changeBackground((getActivity().getResources().getIntArray(R.array.background_izbt5))[position]);
                } else {
                    changeBackground(position);
                    if (IBluetoothManager.audio_command_values[position] == 3) {
                        alarm_wheel_layout
                                .setVisibility(View.VISIBLE);
                        initFMWheel(R.id.alarmfmwheel, fmIndex);
                    } else {
                        alarm_wheel_layout
                                .setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onNothingSelected(iHomeGalleryAdapterView<?> arg0) {
                // Positions past the end wrap by modulo before choosing a background, so position
                // 9 with 8 items becomes 1.
                int position = alarm_audio_gallery.getSelectedItemPosition();
                if (position >= mImageIds.length) {
                    position = position % mImageIds.length;
                }
                changeBackground(position);
            }
        });


        alarm_light_gallery = (iHomeGallery) view.findViewById(R.id.alarm_bottom_gallery);
        alarm_light_gallery.setSpacing(35);
        // Set A Transparency Level For The Items That Are Not Selected
        alarm_light_gallery.setUnselectedAlpha(0.3f);
        ImageAdapter bottom_galleryImageAdapter = new ImageAdapter(getActivity(), 1);
        alarm_light_gallery.setAdapter(bottom_galleryImageAdapter);
        alarm_light_gallery
                .setOnItemSelectedListener(new iHomeGalleryAdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(iHomeGalleryAdapterView<?> arg0,
                                               View arg1, int arg2, long arg3) {
                        final int position = arg2;
                        // The chosen light position is remembered in prealarmselection before the
                        // description and colour grid are updated on the UI thread.
                        prealarmselection = position;

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                alarm_light_mode_description
                                        .setText(IBluetoothManager.light_mode_desc_values[position]);
                                // The colour grid is shown only when the light command at this
                                // position equals 15; showing it copies the scroller's current
                                // colour into hexColor so a save without scrolling still uses the
                                // colour on screen.
                                if (IBluetoothManager.light_command_values[position] == 15) {
                                    alarm_color_grid_layout
                                            .setVisibility(View.VISIBLE);
                                    hexColor = horizontalScrollView.getColor();
                                } else {
                                    alarm_color_grid_layout.setVisibility(View.GONE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onNothingSelected(iHomeGalleryAdapterView<?> arg0) {
                    }
                });

        prewake_volumeBar = (SeekBar) view.findViewById(R.id.prewake_volumeBar);
        prewake_brightnessBar = (SeekBar) view.findViewById(R.id.prewake_brightnessBar);
        prewake_audio_gallery = (iHomeGallery) view.findViewById(R.id.alarm_prewake_tone_gallery);
        prewake_audio_gallery.setSpacing(35);
        // Set A Transparency Level For The Items That Are Not Selected
        prewake_audio_gallery.setUnselectedAlpha(0.3f);
        // Adapter type 2 lists the pre-wake sounds from mImageIds_prewake and mStringIds_prewake.
        ImageAdapter prewakeGalleryImageAdapter = new ImageAdapter(getActivity(), 2);
        prewake_audio_gallery.setAdapter(prewakeGalleryImageAdapter);
        prewake_audio_gallery
                .setOnItemSelectedListener(new iHomeGalleryAdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(iHomeGalleryAdapterView<?> arg0,
                                               View arg1, int arg2, long arg3) {
                        final int position = arg2;
                        // Stored for saveAlarmLogic, which indexes prewake_tone_command_values
                        // with this position instead of asking the gallery.
                        prewakealarm_audio_selection = position;
                    }

                    @Override
                    public void onNothingSelected(iHomeGalleryAdapterView<?> arg0) {
                    }
                });

        prewake_light_gallery = (iHomeGallery) view.findViewById(R.id.alarm_prewake_light_gallery);
        prewake_light_gallery.setSpacing(35);
        // Set A Transparency Level For The Items That Are Not Selected
        prewake_light_gallery.setUnselectedAlpha(0.3f);
        // The pre-wake light gallery reuses the type 1 light list, so prewake_light_command_values
        // and the prewake_light_mode_desc array must each be at least as long as mImageIds_second.
        ImageAdapter prewakeLightGalleryImageAdapter = new ImageAdapter(getActivity(), 1);
        prewake_light_gallery.setAdapter(prewakeLightGalleryImageAdapter);
        prewake_light_gallery
                .setOnItemSelectedListener(new iHomeGalleryAdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(iHomeGalleryAdapterView<?> arg0,
                                               View arg1, int arg2, long arg3) {
                        final int position = arg2;
                        prewakealarm_light_selection = position;
                        // alarm_prewake_light_mode_description is looked up after this listener is
                        // attached, so the listener depends on that lookup having run before the
                        // first selection event reaches it.
                        alarm_prewake_light_mode_description
                                .setText(getActivity().getResources().getStringArray(R.array.prewake_light_mode_desc)[position]);
                        // The pre-wake colour grid is shown only when the pre-wake light command
                        // at this position equals 5, and hexColor then takes the pre-wake
                        // scroller's current colour.
                        if (IBluetoothManager.prewake_light_command_values[position] == 5) {
                            alarm_prewake_color_grid_layout
                                    .setVisibility(View.VISIBLE);
                            hexColor = prewake_horizontalScrollView.getColor();
                        } else {
                            alarm_prewake_color_grid_layout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(iHomeGalleryAdapterView<?> arg0) {
                    }
                });
        alarm_prewake_light_mode_description = (TextView) view.findViewById(R.id.alarm_prewake_light_mode_description);
        prewake_horizontalScrollView = (iHomeColorScroller) view.findViewById(R.id.alarm_prewake_horizontal_grid);
        prewake_horizontalScrollView.setHorizontalScrollBarEnabled(false);
        // horizontalContainer is reassigned here, so from this point the field refers to the
        // pre-wake strip rather than the alarm strip.
        horizontalContainer = (LinearLayout) view.findViewById(R.id.alarm_prewake_horizontal_container);
        for (int i = 0; i < images.length; i++) {
            ImageView iv = new ImageView(getActivity());
            LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            iv.setPadding(4, 0, 0, 0);
            iv.setBackgroundResource(images[i]);
            iv.setLayoutParams(imageViewLayoutParams);
            horizontalContainer.addView(iv);
        }

        // Same sampling as the alarm scroller (row 20, column from scroll offset plus half width,
        // capped to half width), without the display-width shift.
        prewake_horizontalScrollView.setOnScrollChangedListener(new iHomeColorScroller.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        scrollBitmap = loadBitmapFromView(prewake_horizontalScrollView);
                        int x = ((scrollBitmap.getWidth() / 2));
                        if (prewake_horizontalScrollView.getScrollX() + scrollBitmap.getWidth() / 2 >= scrollBitmap.getWidth()) {
                            x = (scrollBitmap.getWidth() / 2);
                        } else {
                            x = (prewake_horizontalScrollView.getScrollX() + scrollBitmap.getWidth() / 2);
                        }
                        if (x <= 0) {
                            x = (scrollBitmap.getWidth() / 2);
                        }
                        final int hotspotColor = scrollBitmap.getPixel(x, 20);
                        hexColor = String.format("%06X", 0xFFFFFF & hotspotColor);

                        prewake_horizontalScrollView.setColor(hexColor);
                    }
                });

            }
        });


        // As for the alarm scroller, the lift event is consumed and all other touch actions pass
        // through.
        prewake_horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, final MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                        }
                    });
                    return true;
                }
                return false;
            }
        });
        alarm_time = (TextView) view.findViewById(R.id.alarm_time);

        Calendar calendar = Calendar.getInstance();
        calendar.get(Calendar.HOUR_OF_DAY);
        calendar.get(Calendar.MINUTE);
        alarm_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens at the current clock time rather than the alarm time shown, in
                // 12-hour mode because the last argument is false.
                Calendar c = Calendar.getInstance();
                int beginHour = c.get(Calendar.HOUR_OF_DAY);
                int beginMinute = c.get(Calendar.MINUTE);
                TimePickerDialog dialog = new TimePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog, timePickerListener,
                        beginHour, beginMinute, false);
                // A transparent window background lets the Holo dialog theme draw without the
                // default dialog frame colour.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });

        alarm_wheel_layout = (RelativeLayout) view.findViewById(R.id.alarm_wheel_layout);
        // Built here at fmIndex 0; updateDataForAlarm rebuilds it at the stored frequency's
        // position when a slot is loaded.
        initFMWheel(R.id.alarmfmwheel, fmIndex);
        return view;
    }

    /**
     * Reads every widget, converts each value with utility.convertToHex and sends four commands,
     * storing a pipe-separated copy per slot after each one. Nothing is sent unless alarm_time
     * contains a colon, so the "--.--" placeholder set by updateDataForAlarm blocks saving until a
     * time is picked.
     */
    private void saveAlarmLogic() {
        // toneValue is the audio command at the gallery position, used below only to choose the
        // wake source.
        String toneValue = utility.convertToHex(
                IBluetoothManager.audio_command_values[alarm_audio_gallery.getSelectedItemPosition()]);

        // Red is the fallback colour when neither scroller nor light gallery has set one.
        if (hexColor == null) {
            hexColor = "FF0000";
        }

        String alarm_number = utility.convertToHex(currentAlarm);
        String alarm_state = utility.convertToHex(alarm_switch.isChecked() ? 0x01 : 0x00);

        String presetTime = alarm_time.getText().toString();
        String presetAMPM = "";
        // Splits text such as "6:30 PM" into the time "6:30" and the suffix "PM"; text without a
        // space keeps presetAMPM empty.
        if (presetTime != null && presetTime.contains(" ")) {
            presetAMPM = presetTime.substring(presetTime.indexOf(" ") + 1, presetTime.length());
            presetTime = presetTime.substring(0, presetTime.indexOf(" "));
        }
        Logger.i("alarm fragment", "ampm " + presetAMPM);
        if (presetTime != null && presetTime.indexOf(":") != -1) {
            String[] timerArr = presetTime.split("\\:");
            int i = Integer.parseInt(timerArr[0]);
            // Conversion to 24-hour form: "12:15 AM" gives 0, "12:15 PM" gives 12, "6:30 PM" gives
            // 18 and "6:30 AM" gives 6; a missing suffix counts as not AM, so it takes the PM
            // branch.
            i = i == 12 ? 0 : Integer.parseInt(timerArr[0]);
            // 12 PM is hour 12, the other PM hours are shifted by 12
            String alarm_hour = utility.convertToHex(!presetAMPM.equalsIgnoreCase("AM") ? (i == 0 ? 12 : Integer.parseInt(timerArr[0]) + 12) : i);
            // Minutes are parsed as integers, so "05" becomes 5 before conversion.
            String alarm_min = utility.convertToHex(Integer.parseInt(timerArr[1]));
            String alarm_sec = utility.convertToHex(0x00);
            utility.convertToHex(0x00);
            String alarm_wakesource;
            // Wake source mapping: tone 01 gives 0, 02 gives 1, 03 and 00 give 2, 04 gives 3 and
            // anything else gives 0; the other branch applies the same mapping. updateDataForAlarm
            // uses this wake source as the audio gallery position when the slot is reloaded.
            if (getIBluetoothManager().getConnectedDevice().getName() != null
                    && getIBluetoothManager().getConnectedDevice().getName()
                    .indexOf("iHome iZBT5") != -1) {
                if (toneValue.equalsIgnoreCase("01")) {
                    alarm_wakesource = utility.convertToHex(0);
                } else if (toneValue.equalsIgnoreCase("02")) {
                    alarm_wakesource = utility.convertToHex(1);
                } else if (toneValue.equalsIgnoreCase("03")) {
                    alarm_wakesource = utility.convertToHex(2);
                } else if (toneValue.equalsIgnoreCase("00")) {
                    alarm_wakesource = utility.convertToHex(2);
                } else if (toneValue.equalsIgnoreCase("04")) {
                    alarm_wakesource = utility.convertToHex(3);
                } else {
                    alarm_wakesource = utility.convertToHex(0);
                }
            } else {
                if (toneValue.equalsIgnoreCase("01")) {
                    alarm_wakesource = utility.convertToHex(0);
                } else if (toneValue.equalsIgnoreCase("02")) {
                    alarm_wakesource = utility.convertToHex(1);
                } else if (toneValue.equalsIgnoreCase("03")) {
                    alarm_wakesource = utility.convertToHex(2);
                } else if (toneValue.equalsIgnoreCase("00")) {
                    alarm_wakesource = utility.convertToHex(2);
                } else if (toneValue.equalsIgnoreCase("04")) {
                    alarm_wakesource = utility.convertToHex(3);
                } else {
                    alarm_wakesource = utility.convertToHex(0);
                }
            }
            // The schedule is the position of the shown repeat label in repeatWheelMenu, for
            // example "Weekend" gives 2; a label not in the list gives -1.
            String alarm_schedule = utility.convertToHex(Arrays.asList(repeatWheelMenu
            ).indexOf(repeat_alarm_value.getText()));
            String alarm_volume = utility.convertToHex(alarm_volumeBar.getProgress());

            // The FM value on the wheel is split at its dot, and a one-digit fraction is padded,
            // so "87.5" becomes 87 and 50; every value from applyFMValues must contain a dot for
            // fmArr[1] to exist.
            List<String> fmValues = new iHomeUtility().applyFMValues(getIBluetoothManager());
            String selectedFmValue = fmValues.get(alarmfmwheel.getCurrentItem());
            String[] fmArr = selectedFmValue.split("\\.");
            fmArr[1] = fmArr[1].length() == 1 ? fmArr[1] + "0" : fmArr[1];
            String alarm_supp1 = utility.convertToHex(Integer.parseInt(fmArr[0]));
            String alarm_supp2 = utility.convertToHex(Integer.parseInt(fmArr[1]));

            // Payload order is number, state, hour, minute, second, wake source, schedule, volume,
            // FM whole part, FM fraction; the stored copy keeps the same order so
            // updateDataForAlarm can read fields 1 to 9 by index.
            getIBluetoothManager().setCommandToSpeaker(
                    "setAlarm",
                    (alarm_number + alarm_state + alarm_hour + alarm_min + alarm_sec + alarm_wakesource + alarm_schedule + alarm_volume + alarm_supp1 + alarm_supp2));

            if (currentAlarm == 1) {
                getIBluetoothManager().getZenergyDevice().setAlarmInfo1(utility.convertToString(alarm_number) + "|" + utility.convertToString(alarm_state) + "|" + utility.convertToString(alarm_hour)
                        + "|" + utility.convertToString(alarm_min) + "|" + utility.convertToString(alarm_sec) + "|" + utility.convertToString(alarm_wakesource) + "|" +
                        utility.convertToString(alarm_schedule) + "|" + utility.convertToString(alarm_volume) + "|" + utility.convertToString(alarm_supp1) + "|" + utility.convertToString(alarm_supp2));
            } else {
                getIBluetoothManager().getZenergyDevice().setAlarmInfo2(utility.convertToString(alarm_number) + "|" + utility.convertToString(alarm_state) + "|" + utility.convertToString(alarm_hour)
                        + "|" + utility.convertToString(alarm_min) + "|" + utility.convertToString(alarm_sec) + "|" + utility.convertToString(alarm_wakesource) + "|" +
                        utility.convertToString(alarm_schedule) + "|" + utility.convertToString(alarm_volume) + "|" + utility.convertToString(alarm_supp1) + "|" + utility.convertToString(alarm_supp2));
            }

            // Pre-wake on or off is sent as 1 or 0 together with the alarm number and stored per
            // slot in the same two-field form.
            String prewake = utility.convertToHex(alarm_prewake_switch.isChecked() ? 0x01 : 0x00);

            getIBluetoothManager().setCommandToSpeaker(
                    "setPreWake", (alarm_number + prewake));
            if (currentAlarm == 1) {
                getIBluetoothManager().getZenergyDevice().setPreWakeState1(utility.convertToString(alarm_number) + "|" + utility.convertToString(prewake));
            } else {
                getIBluetoothManager().getZenergyDevice().setPreWakeState2(utility.convertToString(alarm_number) + "|" + utility.convertToString(prewake));
            }
            utility.convertToHex(IBluetoothManager.tone_command_values[alarm_audio_gallery.getSelectedItemPosition()]);
            utility.convertToHex(IBluetoothManager.light_command_values[alarm_light_gallery.getSelectedItemPosition()]);
            utility.convertToHex(alarm_brightnessBar.getProgress());
            utility.convertToHex(prewake_volumeBar.getProgress());
            // Pre-wake tone and light come from the positions saved by the gallery listeners
            // rather than the galleries' current selection.
            String prewakealarmtone = utility.convertToHex(IBluetoothManager.prewake_tone_command_values[prewakealarm_audio_selection]);
            String prewakealarmlight = utility.convertToHex(IBluetoothManager.prewake_light_command_values[prewakealarm_light_selection]);
            String prewakealarmlightbright = utility.convertToHex(prewake_brightnessBar.getProgress());
            // The pre-alarm payload ends with hexColor as is, and the stored copy also keeps
            // hexColor unconverted as its fifth field.
            getIBluetoothManager().setCommandToSpeaker(
                    "setPreAlarm",
                    (alarm_number + prewakealarmtone + prewakealarmlight + prewakealarmlightbright + hexColor));
            if (currentAlarm == 1) {
                getIBluetoothManager().getZenergyDevice().setPreAlarmInfo1(utility.convertToString(alarm_number) + "|" + utility.convertToString(prewakealarmtone) + "|" + utility.convertToString(prewakealarmlight) +
                        "|" + utility.convertToString(prewakealarmlightbright) + "|" + hexColor);
            } else {
                getIBluetoothManager().getZenergyDevice().setPreAlarmInfo2(utility.convertToString(alarm_number) + "|" + utility.convertToString(prewakealarmtone) + "|" + utility.convertToString(prewakealarmlight) +
                        "|" + utility.convertToString(prewakealarmlightbright) + "|" + hexColor);
            }


            // The snooze value is the position of the shown label, so "5 mins" gives 5 and "Off"
            // gives 0; a result equal to "-1" is replaced by the conversion of 0.
            String snooze = utility.convertToHex(Arrays.asList(snoozeWheelMenu).indexOf(alarm_snooze_time_value.getText()));
            if (snooze == null || snooze.equals("-1")) {
                snooze = utility.convertToHex(0);
            }

            getIBluetoothManager().setCommandToSpeaker(
                    "setSnooze",
                    (alarm_number + snooze));
            // Each command's stored copy goes to the slot-1 or slot-2 setter according to
            // currentAlarm, the same choice updateDataForAlarm makes when reading.
            if (currentAlarm == 1) {
                getIBluetoothManager().getZenergyDevice().setSnooze1(utility.convertToString(alarm_number) + "|" + utility.convertToString(snooze));
            } else {
                getIBluetoothManager().getZenergyDevice().setSnooze2(utility.convertToString(alarm_number) + "|" + utility.convertToString(snooze));
            }


        }

    }

    /**
     * Measures the view with no size limits, creates a bitmap of that size, lays the view out at
     * the origin and draws it into the bitmap.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(bitmap);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * The bitmap height comes from the view's layout params rather than measurement, so the view
     * needs a fixed positive height; the view is laid out again from its left edge to the display
     * width before drawing.
     */
    public Bitmap loadBitmapFromView(View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(v.getLeft(), v.getTop(), getActivity().getWindowManager().getDefaultDisplay().getWidth(), v.getBottom());
        v.draw(c);
        return b;
    }

    /**
     * Draws the view's background, or plain white when it has none, under the view into a bitmap
     * of the given size.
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

    /**
     * Forwards the URI only when a listener is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume selects slot 1 and reloads it from stored data, replacing any unsaved edits
        // on screen.
        alarm_button1.setChecked(true);
        currentAlarm = 1;
        updateDataForAlarm();
    }

    /**
     * Posts to the UI thread, first resets every widget to a default, then overlays whatever
     * fields the stored strings for currentAlarm contain. Strings without a pipe leave the
     * defaults in place.
     */
    private void updateDataForAlarm() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // For the matched model the shared static tone and description arrays are
                // replaced, which affects every later reader of IBluetoothManager, including the
                // audio gallery listener.
                if (getIBluetoothManager().getConnectedDevice().getName() != null && getIBluetoothManager().getConnectedDevice().getName()
                        .indexOf("iHome iZBT5") != -1) {
                    IBluetoothManager.tone_command_values = getActivity().getResources().getIntArray(R.array.audio_tone_commands_izbt5);
                    IBluetoothManager.audio_mode_desc_values = getActivity().getResources().getStringArray(R.array.audio_mode_desc_izbt5);
                }
                String alarmdata = null, prealarmdata = null, prewakestate = null, snooze = null;
                if (currentAlarm == 1) {
                    alarmdata = getIBluetoothManager().getZenergyDevice().getAlarmInfo1();
                    prealarmdata = getIBluetoothManager().getZenergyDevice().getPreAlarmInfo1();
                    prewakestate = getIBluetoothManager().getZenergyDevice().getPreWakeState1();
                    snooze = getIBluetoothManager().getZenergyDevice().getSnooze1();
                } else {
                    alarmdata = getIBluetoothManager().getZenergyDevice().getAlarmInfo2();
                    prealarmdata = getIBluetoothManager().getZenergyDevice().getPreAlarmInfo2();
                    prewakestate = getIBluetoothManager().getZenergyDevice().getPreWakeState2();
                    snooze = getIBluetoothManager().getZenergyDevice().getSnooze2();
                }

                // Detaching the listener keeps the programmatic setChecked calls below from
                // opening the confirmation dialog.
                alarm_switch.setOnCheckedChangeListener(null);
                alarm_switch.setChecked(false);
                // This placeholder has no colon, which is what stops saveAlarmLogic from sending
                // an alarm with no time.
                alarm_time.setText("--.--");
                repeat_alarm_value.setText("Everyday");
                alarm_volumeBar.setProgress(5);
                alarm_audio_gallery.setSelection(0);
                int alarmAudioIndex = 0;
                if (alarmdata != null && alarmdata.indexOf("|") != -1) {
                    String[] alarmArr = alarmdata.split("\\|");
                    if (Integer.parseInt(alarmArr[1]) == 1) {
                        alarm_switch.setChecked(true);
                    } else {
                        alarm_switch.setChecked(false);
                    }
                    // Stored hours become 12-hour text: 18 gives 6 PM, 12 gives 12 PM, 9 gives 9
                    // AM, and 0 becomes "0", which the next check turns into 12 AM.
                    int formatTime = Integer.parseInt(alarmArr[2]);
                    String formatAMPM = "AM";
                    String finalHour = formatTime > 12 ? (formatTime - 12) + "" : formatTime + "";
                    if (formatTime >= 12) formatAMPM = "PM";
                    if (finalHour.equalsIgnoreCase("00") || finalHour.equalsIgnoreCase("0"))
                        finalHour = "12";

                    // Minutes are shown exactly as stored in field 3.
                    alarm_time.setText(finalHour + ":" + alarmArr[3] + " " + formatAMPM);
                    // Field 6 indexes repeatWheelMenu, so it must lie between 0 and 3.
                    repeat_alarm_value.setText(repeatWheelMenu[Integer.parseInt(alarmArr[6])]);
                    alarm_volumeBar.setProgress(Integer.parseInt(alarmArr[7]));
                    // The stored wake source is used directly as the audio gallery position.
                    alarmAudioIndex = Integer.parseInt(alarmArr[5]);
                    // On devices other than the matched model, wake source 2 restores the FM wheel
                    // to the saved frequency: "87" and "50" give "87.50", which DecimalFormat trims
                    // to the list entry "87.5".
                    if (alarmAudioIndex == 2 && getIBluetoothManager().getConnectedDevice().getName() != null && getIBluetoothManager().getConnectedDevice().getName()
                            .indexOf("iHome iZBT5") == -1) {
                        String finalFMValue = new DecimalFormat("0.####").format(Double.parseDouble(Integer.parseInt(alarmArr[8]) + "." + alarmArr[9]));
                        List<String> wheelValues = new iHomeUtility().applyFMValues(getIBluetoothManager());
                        fmIndex = wheelValues.indexOf(finalFMValue);
                        initFMWheel(R.id.alarmfmwheel, fmIndex);
                    }
                }
                alarm_audio_gallery.setSelection(alarmAudioIndex);
                alarm_light_gallery.setSelection(0);
                alarm_brightnessBar.setProgress(5);
                int index = 0;
                if (prealarmdata != null && prealarmdata.indexOf("|") != -1) {
                    String[] prealarmdataArr = prealarmdata.split("\\|");
                    index = 0;
                    // The loop looks for the first position whose pre-wake tone command equals
                    // stored field 1; index always equals i, and when nothing matches the gallery
                    // selection is left unchanged.
                    for (int i = 0; i < IBluetoothManager.prewake_tone_command_values.length; i++) {

                        if (Integer.parseInt(prealarmdataArr[1]) == IBluetoothManager.prewake_tone_command_values[i]) {
                            prewake_audio_gallery.setSelection(index);
                            break;
                        }
                        index++;
                    }
                    index = 0;
                    // Same lookup for the light, matching stored field 2 against
                    // prewake_light_command_values.
                    for (int i = 0; i < IBluetoothManager.prewake_light_command_values.length; i++) {
                        if (Integer.parseInt(prealarmdataArr[2]) == IBluetoothManager.prewake_light_command_values[i]) {
                            prewake_light_gallery.setSelection(index);
                            break;
                        }
                        index++;
                    }

                    // Field 3 holds the pre-wake brightness written by saveAlarmLogic.
                    prewake_brightnessBar.setProgress(Integer.parseInt(prealarmdataArr[3]));
                }

                // Pre-wake starts off, and field 1 of the stored state turns it on when it equals
                // 1; this setChecked also shows or hides the pre-wake settings through
                // prewakeAlarmSwitchListener.
                alarm_prewake_switch.setChecked(false);
                if (prewakestate != null && prewakestate.indexOf("|") != -1) {
                    String[] prewakestateArr = prewakestate.split("\\|");
                    if (Integer.parseInt(prewakestateArr[1]) == 1) {
                        alarm_prewake_switch.setChecked(true);
                    } else {
                        alarm_prewake_switch.setChecked(false);
                    }
                }


                // Snooze defaults to "Off". A stored index is shown as "N mins", with 0 and
                // negative values shown as "Off".
                alarm_snooze_time_value.setText(snoozeWheelMenu[0]);
                if (snooze != null && snooze.indexOf("|") != -1) {
                    String[] snoozeArr = snooze.split("\\|");
                    int snoozeIndex = 0;
                    if (snoozeArr.length > 0) {
                        // Field 1 holds the snooze minutes written by saveAlarmLogic.
                        snoozeIndex = Integer.parseInt(snoozeArr[1]);
                    }
                    if (snoozeIndex < 0) {
                        snoozeIndex = 0;
                    }
                    String timeUnit = " mins";
                    // A stored 5 is shown as "5 mins" and 0 as "Off", matching the labels that
                    // saveAlarmLogic looks up.
                    alarm_snooze_time_value.setText(snoozeIndex == 0 ? snoozeWheelMenu[0] : snoozeIndex + timeUnit);
                }

                // Reattached only after all stored values are on screen, so from now on user
                // toggles ask for confirmation.
                alarm_switch.setOnCheckedChangeListener(alarmSwitchListener);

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

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bgImage comes from a static field of MainActivity; changeBackground draws into it, so
        // gallery selection callbacks rely on this having run.
        drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        bgImage = MainActivity.bgImage;

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Configures a cyclic wheel over wheelMenu3 with four visible rows, starting at the first item
     * and dimmed to 30 percent opacity.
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
     * Configures a non-cyclic wheel over repeatWheelMenu with three visible rows, starting at
     * "Once Only".
     */
    private void initRepeatWheel(int id) {
        WheelView wheel = (WheelView) view.findViewById(id);
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), repeatWheelMenu));
        wheel.setVisibleItems(3);
        wheel.setCurrentItem(0);
        wheel.addChangingListener(changedListener);
        wheel.addScrollingListener(scrolledListener);
        wheel.drawShadows();
        wheel.setCyclic(false);
        wheel.setDrawShadows(true);
        wheel.setAlpha(0.3f);
    }

    /**
     * Shared by the wheels to mark when a scroll is in progress.
     */
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            wheelScrolled = true;
        }

        public void onScrollingFinished(WheelView wheel) {
            wheelScrolled = false;
        }
    };
    /**
     * Change events are acted on only when wheelScrolled is false, which filters out changes
     * reported during a scroll.
     */
    private final OnWheelChangedListener changedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (!wheelScrolled) {
                // Handle Complete Scroll Policy Here
            }
        }
    };

    //This is our viewholder class, it help in processing view quickly.
    private class ViewHolder {
        ImageView gallery_image;
        TextView gallery_text;
        RelativeLayout gallery_item_layout;
    }

    /**
     * Supplies gallery items for three lists chosen by type, reusing views through the ViewHolder
     * stored in each view's tag.
     */
    public class ImageAdapter extends BaseAdapter {
        int mGalleryItemBackground;
        private Context mContext;
        private int type = 0; // 0 = alarm audio gallery, 1 = light gallery, 2 = prewake audio gallery

        public ImageAdapter(Context c, int type) {
            mContext = c;
            this.type = type;
        }

        public int getCount() {
            // Type 0 counts the active audio set, type 1 the light list, and any other type the
            // pre-wake sound list.
            return type == 0 ? mImageIds.length : type == 1 ? mImageIds_second.length : mImageIds_prewake.length;
        }

        public Object getItem(int position) {
            // Items and ids are just positions; callers map positions to command values through
            // the IBluetoothManager arrays.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view brings its ViewHolder in its tag, so inflation and lookups happen
            // only for new views.
            ViewHolder holder = null;
            LayoutInflater mInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            //if convertView is null then inflate the appropriate layout file
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.gallery_item, null);
                holder = new ViewHolder();
                holder.gallery_text = (TextView) convertView.findViewById(R.id.gallery_text);
                holder.gallery_image = (ImageView) convertView.findViewById(R.id.gallery_image);
                holder.gallery_item_layout = (RelativeLayout) convertView.findViewById(R.id.gallery_item_layout);
                convertView.setTag(holder);
            } else {
                //if convertView is not null then get the viewholder object
                //so that we dont need to inflate it again
                holder = (ViewHolder) convertView.getTag();
            }

            if (type == 0) {
                // A position equal to the audio set's length is shown as the first item.
                position = position == mImageIds.length ? 0 : position;
                holder.gallery_image.setImageResource(mImageIds[position]);
                holder.gallery_text.setText(mStringIds[position]);
            } else if (type == 1) {
                holder.gallery_image.setImageResource(mImageIds_second[position]);
                holder.gallery_text.setText(mStringIds_second[position]);
            } else {
                holder.gallery_image.setImageResource(mImageIds_prewake[position]);
                holder.gallery_text.setText(mStringIds_prewake[position]);
            }
            // Every item gets the same background drawable whatever the type.
            holder.gallery_item_layout.setBackgroundResource(R.drawable.button_background);

            return convertView;
        }
    }

    /**
     * Positions 3 to 12 each load their own background image, and any other value, including 0 to
     * 2, loads the default; each load uses the default as placeholder, skips Glide's disk and
     * memory caches and cross-fades over 1000 ms into bgImage's current view.
     */
    public void changeBackground(int position) {
        if (position == 3) {
            Glide.with(getActivity().getApplicationContext()).load(R.drawable.bgzen)
                    .placeholder(R.drawable.defaultbg).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).crossFade(1000)
                    .into((ImageView)
                            bgImage.getCurrentView());
        } else if (position == 4) {
            Glide.with(getActivity().getApplicationContext()).load(R.drawable.bgdream)
                    .placeholder(R.drawable.defaultbg).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).crossFade(1000)
                    .into((ImageView)
                            bgImage.getCurrentView());
        } else if (position == 5) {
            Glide.with(getActivity().getApplicationContext()).load(R.drawable.bgocean)
                    .placeholder(R.drawable.defaultbg).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).crossFade(1000)
                    .into((ImageView)
                            bgImage.getCurrentView());
        } else if (position == 6) {
            Glide.with(getActivity().getApplicationContext()).load(R.drawable.bgstorm)
                    .placeholder(R.drawable.defaultbg).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).crossFade(1000)
                    .into((ImageView)
                            bgImage.getCurrentView());
        } else if (position == 7) {
            Glide.with(getActivity().getApplicationContext()).load(R.drawable.bgnature)
                    .placeholder(R.drawable.defaultbg).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).crossFade(1000)
                    .into((ImageView)
                            bgImage.getCurrentView());
        } else if (position == 8) {
            Glide.with(getActivity().getApplicationContext()).load(R.drawable.bgwhitenoise)
                    .placeholder(R.drawable.defaultbg).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).crossFade(1000)
                    .into((ImageView)
                            bgImage.getCurrentView());
        } else if (position == 9) {
            Glide.with(getActivity().getApplicationContext()).load(R.drawable.bgfocus)
                    .placeholder(R.drawable.defaultbg).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).crossFade(1000)
                    .into((ImageView)
                            bgImage.getCurrentView());
        } else if (position == 10) {
            Glide.with(getActivity().getApplicationContext()).load(R.drawable.bgquiet)
                    .placeholder(R.drawable.defaultbg).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).crossFade(1000)
                    .into((ImageView)
                            bgImage.getCurrentView());
        } else if (position == 11) {
            Glide.with(getActivity().getApplicationContext()).load(R.drawable.bgpeace)
                    .placeholder(R.drawable.defaultbg).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).crossFade(1000)
                    .into((ImageView)
                            bgImage.getCurrentView());
        } else if (position == 12) {
            Glide.with(getActivity().getApplicationContext()).load(R.drawable.bgheart)
                    .placeholder(R.drawable.defaultbg).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).crossFade(1000)
                    .into((ImageView)
                            bgImage.getCurrentView());
        } else {
            Glide.with(getActivity().getApplicationContext()).load(R.drawable.defaultbg)
                    .placeholder(R.drawable.defaultbg).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).crossFade(1000)
                    .into((ImageView)
                            bgImage.getCurrentView());
        }
        // The background view is left at 80 percent opacity whichever image is loaded.
        bgImage.setAlpha(0.8f);
    }

    private IBluetoothManager getIBluetoothManager() {
        // The manager is obtained from the application context each time, so every caller in this
        // fragment works with the object that getInstance returns for that context.
        return IBluetoothManager.getInstance(getActivity().getApplicationContext());
    }

    /**
     * Converts a 24-hour time to the 12-hour text that saveAlarmLogic parses: 18:07 becomes "6:07
     * PM", 0:15 becomes "12:15 AM" and 12:00 becomes "12:00 PM".
     */
    private void updateTime(int hours, int mins) {

        String timeSet = "";
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12)
            timeSet = "PM";
        else
            timeSet = "AM";


        String minutes = "";
        // Minutes below 10 get a leading zero, so 7 becomes "07".
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        String aTime = hours + ":" + minutes + " " + timeSet;

        alarm_time.setText(aTime);

    }

    /**
     * Every user toggle asks to save with a message for the new state; OK saves with the switch as
     * toggled.
     */
    private CompoundButton.OnCheckedChangeListener alarmSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            showConfirmationDialog(isChecked ?
                    getActivity().getResources().getString(R.string.save_alarm_message_on) : getActivity().getResources().getString(R.string.save_alarm_message_off));
        }
    };

    /**
     * Shows the pre-wake settings only while the switch is on.
     */
    private CompoundButton.OnCheckedChangeListener prewakeAlarmSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                alaram_prewake_below_layout.setVisibility(View.VISIBLE);
            }else{
                alaram_prewake_below_layout.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Rebuilds the FM wheel from applyFMValues on each call and sets it to the given position;
     * each call also adds changedListener and scrolledListener to the wheel again.
     */
    private void initFMWheel(int id, int index) {
        alarmfmwheel = (WheelView) view.findViewById(id);
        List<String> fmValues = new iHomeUtility().applyFMValues(getIBluetoothManager());
        alarmfmwheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), fmValues.toArray(new String[fmValues.size()])));
        alarmfmwheel.setVisibleItems(3);
        alarmfmwheel.setCurrentItem(index);
        alarmfmwheel.addChangingListener(changedListener);
        alarmfmwheel.addScrollingListener(scrolledListener);
        alarmfmwheel.drawShadows();
        alarmfmwheel.setFadingEdgeLength(50);
        alarmfmwheel.setCyclic(false);
        alarmfmwheel.setDrawShadows(true);
        alarmfmwheel.setAlpha(0.3f);
    }

    /**
     * Builds a new dialog on each call with a picker over the four repeat labels; Set copies the
     * chosen label into repeat_alarm_value, which saveAlarmLogic maps back to a schedule code.
     */
    private void displayAlarmRepeatPicker() {
        dialogView = null;
        dialogView = alertinflater.inflate(R.layout.number_picker_layout, null, false);
        numberpicker = (NumberPicker) dialogView.findViewById(R.id.numberPicker);

        numberpicker.setMinValue(0);
        numberpicker.setMaxValue(repeatWheelMenu.length - 1);
        numberpicker.setDisplayedValues(repeatWheelMenu);
        dialogBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancel_button);
        Button setButton = (Button) dialogView.findViewById(R.id.set_button);
        dialogBuilder.setView(dialogView);
        alertDialog = dialogBuilder.create();

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        setButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                System.out.println("Value is :: " + numberpicker.getValue());
                repeat_alarm_value.setText(repeatWheelMenu[numberpicker.getValue()]);
            }
        });
        alertDialog.show();
    }

    /**
     * Recolours the picker through the private field mSelectorWheelPaint, found by reflection, and
     * sets the input text to white at size 22. It returns true after the first EditText child
     * where this succeeds; any exception skips that child, and the result is false when there is
     * no EditText child or every attempt throws.
     */
    public boolean setNumberPickerTextColor(NumberPicker numberPicker, int color) {
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText) child).setTextColor(getActivity().getResources().getColor(R.color.white));
                    ((EditText) child).setTextSize(22f);
                    numberPicker.invalidate();
                    return true;
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * Same flow as the repeat picker over the thirty snooze labels, positions 0 to 29; Set copies
     * the chosen label into alarm_snooze_time_value.
     */
    private void displaySnoozeTimePicker() {
        snoozeDialogView = null;
        snoozeDialogView = alertinflater.inflate(R.layout.number_picker_layout1, null, false);
        snoozeNumberpicker = (NumberPicker) snoozeDialogView.findViewById(R.id.numberPicker1);

        snoozeNumberpicker.setMinValue(0);
        snoozeNumberpicker.setMaxValue(snoozeWheelMenu.length - 1);
        snoozeNumberpicker.setDisplayedValues(snoozeWheelMenu);
        snoozeDialogBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog);
        Button cancelButton = (Button) snoozeDialogView.findViewById(R.id.cancel_button1);
        Button setButton = (Button) snoozeDialogView.findViewById(R.id.set_button1);
        snoozeDialogBuilder.setView(snoozeDialogView);
        snoozeAlertDialog = snoozeDialogBuilder.create();
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                snoozeAlertDialog.dismiss();
            }
        });
        setButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                snoozeAlertDialog.dismiss();
                System.out.println("Value is :: " + snoozeNumberpicker.getValue());
                alarm_snooze_time_value.setText(snoozeWheelMenu[snoozeNumberpicker.getValue()]);
            }
        });
        snoozeAlertDialog.show();
    }

    /**
     * Formats the current time as 24-hour "HH:mm" with the US locale and posts it to alarm_time on
     * the UI thread.
     */
    private void updateCurrentTime() {
        String strDate = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
        final String finalTime = strDate;
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                alarm_time.setText(finalTime);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * OK runs saveAlarmLogic and then closes the dialog; Cancel unchecks the alarm switch, which
     * the switch listener reports as a new change if the switch was on.
     */
    private void showConfirmationDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(message);

        String positiveText = getString(android.R.string.ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveAlarmLogic();
                        dialog.dismiss();
                    }
                });

        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alarm_switch.setChecked(false);
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
