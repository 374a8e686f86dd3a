/*
 * Shows a nap settings screen for the connected speaker and sends the chosen settings to it.
 * onCreateView finds the switch, duration label, volume bar and tone gallery, swaps in the izbt5
 * arrays when the device name matches, and builds the galleries and wheels. It then calls
 * updateDataForNap, which fills the controls from the device's stored nap info and only then
 * attaches the switch listener. Flipping the switch or pressing Save opens a confirmation dialog,
 * and OK runs saveNapLogic, which encodes the controls into one hex string for the "setNap"
 * command. Changing the gallery selection also swaps the background in MainActivity's shared
 * ImageSwitcher.
 */
package com.cylevel.zenergy.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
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
import com.cylevel.zenergy.utils.iHomeGallery;
import com.cylevel.zenergy.utils.iHomeGalleryAdapterView;
import com.cylevel.zenergy.utils.iHomeUtility;
import com.cylevel.zenergy.widget.OnWheelChangedListener;
import com.cylevel.zenergy.widget.OnWheelScrollListener;
import com.cylevel.zenergy.widget.WheelView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class NapFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private boolean wheelScrolled = false;
    View view;
    private TextView nap_time_text;
    private TextView nap_time_value;
    /**
     * Labels for the first wheel; the cyclic wheel built from them in initWheel1 is not read by
     * any save or restore path here.
     */
    String[] wheelMenu3 = {"10", "20", "30", "40", "50", "60", };
    /**
     * Duration labels. A label's position plus one is the duration code sent to the device, so "30
     * mins" at index 1 is sent as 2. initTimeWheel replaces this array with three entries for the
     * name-matched model before anything else indexes it.
     */
    String[] napWheelMenu = {"15 mins", "30 mins", "60 mins", "90 mins", "120 mins"};

    Switch nap_switch;
    DrawerLayout drawerLayout;
    private iHomeUtility utility;
    SeekBar nap_volumeBar;
    private LayoutInflater alertinflater;
    private View dialogView;
    private NumberPicker numberpicker;
    private iHomeGallery nap_audio_gallery;
    Button nap_save_button;
    Button nap_cancel_button;
    /**
     * Gallery icons, kept parallel to mStringIds so that entry i of each describes the same tone.
     * onCreateView replaces both together with the izbt5 arrays.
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
            R.drawable.heart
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
     * Icon set used instead of mImageIds when the connected device's name matches. It has 7
     * entries instead of 11, which shrinks ImageAdapter.getCount.
     */
    public Integer[] izbt5ids = {
            R.drawable.off,
            R.drawable.zen,
            R.drawable.ocean,
            R.drawable.storm,
            R.drawable.nature,
            R.drawable.heart,
            R.drawable.whitenoise
    };
    /**
     * Labels parallel to izbt5ids; they are swapped in together so getView indexes matching
     * entries.
     */
    public String[] izbt5Strings = {
            "NONE",
            "ZEN",
            "OCEAN",
            "STORM",
            "NATURE",
            "HEART",
            "WHITE",
    };
    ImageSwitcher bgImage;

    public NapFragment() {

    }

    /**
     * Packs the two strings into the argument Bundle so onCreate can read them back after the
     * framework recreates the fragment.
     */
    public static NapFragment newInstance(String param1, String param2) {
        NapFragment fragment = new NapFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the no-argument constructor, so
        // both params stay null then.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_nap, container, false);
        utility = new iHomeUtility();
        nap_switch = (Switch) view.findViewById(R.id.nap_switch);
        // No listener is attached while the views are set up, so restoring the switch state in
        // updateDataForNap cannot open the confirmation dialog.
        nap_switch.setOnCheckedChangeListener(null);
        nap_volumeBar = (SeekBar) view.findViewById(R.id.nap_volumeBar);
        nap_time_text = (TextView) view.findViewById(R.id.nap_time_text);
        // The label and the value both open the same duration picker, so either one can be tapped.
        nap_time_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayNapTimePicker();

            }
        });
        nap_time_value = (TextView) view.findViewById(R.id.nap_time_value);
        nap_time_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayNapTimePicker();

            }
        });

        alertinflater = getActivity().getLayoutInflater();
        nap_save_button = (Button) view.findViewById(R.id.nap_save_button);
        nap_save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same message choice as napSwitchListener: the "on" text when the switch
                // is checked and the "off" text otherwise.
                showConfirmationDialog(nap_switch.isChecked() ? getActivity().getResources().getString(R.string.save_nap_message_on) : getActivity().getResources().getString(R.string.save_nap_message_off));
            }
        });

        nap_cancel_button = (Button) view.findViewById(R.id.nap_cancel_button);
        nap_cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once updateDataForNap has attached napSwitchListener, clearing a checked switch
                // fires it, so the "off" confirmation dialog opens.
                nap_switch.setChecked(false);
            }
        });


        nap_audio_gallery = (iHomeGallery) view.findViewById(R.id.nap_audio_gallery);
        nap_audio_gallery.setSpacing(15);
        // The device-name check is repeated in several methods. A name containing the model string
        // switches both arrays before the adapter below is built, because getCount and getView
        // read the fields on every call.
        if (getIBluetoothManager().getConnectedDevice().getName() != null && getIBluetoothManager().getConnectedDevice().getName().indexOf("iHome iZBT5") != -1) {
            mImageIds = izbt5ids;
            mStringIds = izbt5Strings;
            // For the matched model the main tone gallery is hidden. saveNapLogic still reads its
            // selected position, which updateDataForNap sets.
            nap_audio_gallery.setVisibility(View.GONE);
        }
        ImageAdapter galleryImageAdapter = new ImageAdapter(getActivity());
        nap_audio_gallery.setAdapter(galleryImageAdapter);
        nap_audio_gallery.setOnItemSelectedListener(new iHomeGalleryAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(iHomeGalleryAdapterView<?> iHomeGalleryAdapterView, View view, final int i, long l) {
                // For the matched model the gallery position goes through the nap_background_izbt5
                // resource array to a changeBackground code. Otherwise the position is used
                // directly, so position 3 loads the ocean background.
                if (getIBluetoothManager().getConnectedDevice().getName() != null && getIBluetoothManager().getConnectedDevice().getName().indexOf("iHome iZBT5") != -1) {
                    changeBackground(getActivity().getResources().getIntArray(R.array.nap_background_izbt5)[i]);
                } else {
                    changeBackground(i);
                }


                TextView gallary_text = (TextView) NapFragment.this.view.findViewById(R.id.nap_gallary_text);
                // The description is indexed by gallery position, so nap_audio_mode_desc_values
                // must have at least as many entries as the adapter. updateDataForNap reassigns it
                // for the matched model.
                gallary_text.setText(IBluetoothManager.nap_audio_mode_desc_values[i]);
                LinearLayout wheel_layout = (LinearLayout) NapFragment.this.view.findViewById(R.id.nap_wheel_layout);

                if (i == 2) {
                    gallary_text.setVisibility(View.VISIBLE);
                    wheel_layout.setVisibility(View.GONE);
                } else {
                    gallary_text.setVisibility(View.VISIBLE);
                    wheel_layout.setVisibility(View.GONE);
                }


            }

            public void onNothingSelected(iHomeGalleryAdapterView<?> parent) {
                // The position is wrapped with a modulo so it stays inside mImageIds. For example,
                // 13 with 11 images becomes 2.
                int currentPosition = nap_audio_gallery.getSelectedItemPosition();

                if (currentPosition >= mImageIds.length) {
                    currentPosition = currentPosition % mImageIds.length;
                }
                changeBackground(currentPosition);


            }
        });


        // A second gallery built from the same fragment arrays. Its click handler is empty, so it
        // has no effect on what gets saved.
        iHomeGallery bottom_gallery = (iHomeGallery) view.findViewById(R.id.nap_bottom_gallery);
        bottom_gallery.setSpacing(15);
        ImageAdapter bottom_galleryImageAdapter = new ImageAdapter(getActivity());
        bottom_gallery.setAdapter(bottom_galleryImageAdapter);
        bottom_gallery.setOnItemClickListener(new iHomeGalleryAdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(iHomeGalleryAdapterView<?> iHomeGalleryAdapterView, View view, int i, long l) {

            }

            public void onNothingSelected(iHomeGalleryAdapterView<?> parent) {
            }
        });


        // initTimeWheel must run before updateDataForNap, because it may replace napWheelMenu, and
        // the restore step then indexes the replaced array.
        initWheel1(R.id.nap_p1);
        initTimeWheel(R.id.nap_time_wheel);
        updateDataForNap();
        return view;
    }


    /**
     * Builds the command from four hex fields concatenated in a fixed order: state, duration,
     * tone, volume. The device side splits the payload by that order.
     */
    private void saveNapLogic() {

        // Nap on/off switch
        String nap_state = utility.convertToHex(nap_switch.isChecked() ? 1 : 0);
        List<String> translationList = Arrays.asList(napWheelMenu);
        // The duration code is the label's position in napWheelMenu plus one. A displayed label
        // that does not match any entry gives indexOf -1, so the code becomes 0.
        String nap_duration = utility.convertToHex(translationList.indexOf(nap_time_value.getText()) + 1);
        // When the switch is off, the duration is always sent as "00", whatever the label shows.
        if (nap_state.equals("00")) {
            nap_duration = "00";
        }

        // Nap tone.
        String nap_tone = utility.convertToHex(nap_audio_gallery.getSelectedItemPosition());
        //Nap tone volume
        String nap_volume = utility.convertToHex(nap_volumeBar.getProgress());


        getIBluetoothManager().setCommandToSpeaker("setNap", nap_state + nap_duration + nap_tone + nap_volume);
        // The second command is sent only after the nap settings, and only when the nap is
        // switched on.
        if (nap_switch.isChecked()) {
            getIBluetoothManager().setCommandToSpeaker("switchOffSpeaker", 0);
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bgImage comes from a static field on MainActivity. It is read here, after the activity
        // is created, so changeBackground depends on this having run first.
        drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        bgImage = MainActivity.bgImage;

    }

    /**
     * Forwards to mListener only when one is set; onDetach clears it, so calls after detach do
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Restores the controls from the device's nap info. The string is split on "|" into state,
     * duration code, tone index and volume, so "1|2|3|20" checks the switch, shows "30 mins", sets
     * volume 20 and selects sleep_tone_values[3].
     */
    private void updateDataForNap() {
        // When called from onCreateView this is already the UI thread, and runOnUiThread then runs
        // the block at once.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {


                if (getIBluetoothManager().getConnectedDevice().getName() != null && getIBluetoothManager().getConnectedDevice().getName().indexOf("iHome iZBT5") != -1) {
                    // Overwrites static arrays on IBluetoothManager, so every other user of those
                    // arrays sees the matched model's values from then on.
                    IBluetoothManager.tone_command_values = getActivity().getResources().getIntArray(R.array.audio_tone_commands_izbt5);
                    IBluetoothManager.nap_audio_mode_desc_values = getActivity().getResources().getStringArray(R.array.nap_audio_mode_desc);
                }
                String napdata = getIBluetoothManager().getZenergyDevice().getNapInfo();
                // When nap info is missing or has no separator, the controls keep their layout
                // defaults; only the listener is attached below.
                if (napdata == null || napdata.indexOf("|") == -1) {


                } else {
                    String[] napArr = napdata.split("\\|");
                    if (Integer.parseInt(napArr[0]) == 1) {
                        nap_switch.setChecked(true);

                    } else {
                        nap_switch.setChecked(false);
                    }
                    int napTime = Integer.parseInt(napArr[1]);
                    // The stored duration code is 1-based, so it is converted to an index; a code
                    // of 0 is clamped to index 0 rather than becoming -1.
                    if (napTime - 1 < 0) {
                        napTime = 0;
                    } else {
                        napTime = napTime - 1;
                    }

                    nap_time_value.setText(napWheelMenu[napTime]);
                    nap_volumeBar.setProgress(Integer.parseInt(napArr[3]));
                    // The stored tone index goes through sleep_tone_values to get the gallery
                    // position to select.
                    nap_audio_gallery.setSelection(IBluetoothManager.sleep_tone_values[Integer.parseInt(napArr[2])]);

                }


                // The listener is attached last so the setChecked calls above do not trigger a
                // confirmation dialog.
                nap_switch.setOnCheckedChangeListener(napSwitchListener);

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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    // Wheel scrolled flag
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            wheelScrolled = true;

        }

        public void onScrollingFinished(WheelView wheel) {
            wheelScrolled = false;
        }
    };

    // Wheel changed listener
    private final OnWheelChangedListener changedListener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (!wheelScrolled) {
            }
        }
    };


    /**
     * Configures the wheel as cyclic, shows 4 rows, starts on the first item and is drawn at 30%
     * opacity. It shares both listeners with the time wheel.
     */
    private void initWheel1(int id) {
        WheelView wheel = (WheelView) view.findViewById(id);
        wheel.setViewAdapter(new ArrayWheelAdapter<Object>(getActivity(), wheelMenu3));
        wheel.setVisibleItems(4);
        wheel.setCurrentItem(0);
        wheel.addChangingListener(changedListener);
        wheel.addScrollingListener(scrolledListener);
        wheel.drawShadows();
        wheel.setCyclic(true);
        wheel.setDrawShadows(true);
        wheel.setAlpha(0.3f);
    }

    private void initTimeWheel(int id) {
        // Shortens the duration menu for the matched model to three labels. This changes the
        // codes: "30 min" becomes code 1 here, against 2 in the default list.
        if (getIBluetoothManager().getConnectedDevice().getName() != null && getIBluetoothManager().getConnectedDevice().getName().indexOf("iHome iZBT5") != -1) {
            napWheelMenu = new String[]{"30 min", "60 min", "90 min"};
        }
        WheelView wheel = (WheelView) view.findViewById(id);
        wheel.setViewAdapter(new ArrayWheelAdapter<Object>(getActivity(), napWheelMenu));
        wheel.setVisibleItems(4);
        wheel.setCurrentItem(0);
        wheel.addChangingListener(changedListener);
        wheel.addScrollingListener(scrolledListener);
        wheel.drawShadows();
        wheel.setCyclic(true);
        wheel.setDrawShadows(true);
        wheel.setAlpha(0.3f);
    }


    // Nap switch listener

    private CompoundButton.OnCheckedChangeListener napSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            showConfirmationDialog(b ? getActivity().getResources().getString(R.string.save_nap_message_on) : getActivity().getResources().getString(R.string.save_nap_message_off));
        }
    };


    /**
     * Serves gallery cells from the fragment's current mImageIds and mStringIds, so the item count
     * follows whichever array set is in place.
     */
    public class ImageAdapter extends BaseAdapter {
        int mGalleryItemBackground;
        private Context mContext;


        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return mImageIds.length;
        }

        public Object getItem(int position) {
            // The item is just its position. Callers work with positions, and saveNapLogic sends
            // the position as the tone.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles cells through a ViewHolder kept in the view tag, so findViewById runs only when
         * a new cell is inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater)
                    getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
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
            holder.gallery_image.setImageResource(mImageIds[position]);
            holder.gallery_text.setText(mStringIds[position]);
            holder.gallery_item_layout.setBackgroundResource(R.drawable.button_background);
            return convertView;
        }

        private class ViewHolder {
            ImageView gallery_image;
            TextView gallery_text;
            RelativeLayout gallery_item_layout;
        }


    } // End ImageAdapter


    /**
     * Maps codes 1 to 10 to background drawables, and any other value, including 0 or negatives,
     * to the default. Each load skips Glide's disk and memory caches and cross-fades over 1000 ms
     * into the switcher's current image view.
     */
    public void changeBackground(int pos) {

        if (pos == 1) {

            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.bgzen)
                    .placeholder(R.drawable.defaultbg)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .crossFade(1000)
                    .into(((ImageView) bgImage.getCurrentView()));
        } else if (pos == 2) {
            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.bgdream)
                    .placeholder(R.drawable.defaultbg)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .crossFade(1000)

                    .into(((ImageView) bgImage.getCurrentView()));

        } else if (pos == 3) {
            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.bgocean)
                    .placeholder(R.drawable.defaultbg)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .crossFade(1000)

                    .into(((ImageView) bgImage.getCurrentView()));

        } else if (pos == 4) {
            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.bgstorm)
                    .placeholder(R.drawable.defaultbg)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .crossFade(1000)
                    .into(((ImageView) bgImage.getCurrentView()));

        } else if (pos == 5) {
            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.bgnature)
                    .placeholder(R.drawable.defaultbg)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .crossFade(1000)
                    .into(((ImageView) bgImage.getCurrentView()));

        } else if (pos == 6) {
            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.bgwhitenoise)
                    .placeholder(R.drawable.defaultbg)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .crossFade(1000)
                    .into(((ImageView) bgImage.getCurrentView()));

        } else if (pos == 7) {
            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.bgfocus)
                    .placeholder(R.drawable.defaultbg)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .crossFade(1000)
                    .into(((ImageView) bgImage.getCurrentView()));

        } else if (pos == 8) {
            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.bgquiet)
                    .placeholder(R.drawable.defaultbg)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .crossFade(1000)
                    .into(((ImageView) bgImage.getCurrentView()));

        } else if (pos == 9) {
            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.bgpeace)
                    .placeholder(R.drawable.defaultbg)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .crossFade(1000)
                    .into(((ImageView) bgImage.getCurrentView()));

        } else if (pos == 10) {
            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.bgheart)
                    .placeholder(R.drawable.defaultbg)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .crossFade(1000)
                    .into(((ImageView) bgImage.getCurrentView()));
        } else {

            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.defaultbg)
                    .placeholder(R.drawable.defaultbg)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .crossFade(1000)
                    .into(((ImageView) bgImage.getCurrentView()));
        }
        // Opacity is set after the load is started, for every code including the default.
        bgImage.setAlpha(0.8f);
    }

    /**
     * Builds a new dialog each time it is opened. The picker's range is 0 to the length of
     * napWheelMenu minus one and shows its labels, so the selected value is a direct index into
     * napWheelMenu.
     */
    private void displayNapTimePicker() {

        dialogView = null;
        dialogView = alertinflater.inflate(R.layout.number_picker_layout, null, false);
        numberpicker = (NumberPicker) dialogView.findViewById(R.id.numberPicker);
        numberpicker.setMinValue(0);
        numberpicker.setMaxValue(napWheelMenu.length - 1);
        numberpicker.setDisplayedValues(napWheelMenu);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog);

        final Button cancelButton = (Button) dialogView.findViewById(R.id.cancel_button);
        final Button setButton = (Button) dialogView.findViewById(R.id.set_button);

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
                // Only the label is updated here; nothing is sent until the user confirms a save,
                // and saveNapLogic then maps the label back to its code.
                nap_time_value.setText(napWheelMenu[numberpicker.getValue()]);
            }
        });

        alertDialog.show();


    }

    /**
     * Uses reflection to set the colour of the picker's private selector paint, and sets the
     * EditText child to white at size 22. It returns true after the first EditText child where
     * this works. Exceptions are ignored and the loop goes on, and it returns false when no child
     * succeeds.
     */
    public boolean setNumberPickerTextColor(NumberPicker numberPicker, int color) {
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText)
                try {
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText) child).setTextColor(getActivity().getResources().getColor(R.color.white));
                    ((EditText) child).setTextSize(22);
                    numberPicker.invalidate();
                    return true;
                } catch (Exception e) {
                }
        }
        return false;
    }

    /**
     * Looks up the manager with the application context on each call rather than keeping it in a
     * field, so no activity context is passed to it.
     */
    private IBluetoothManager getIBluetoothManager() {
        return IBluetoothManager.getInstance(getActivity().getApplicationContext());
    }

    /**
     * This dialog is the only path to saveNapLogic. OK saves the current controls, and Cancel
     * clears the switch.
     */
    private void showConfirmationDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(message);
        String positiveText = getString(android.R.string.ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveNapLogic();
                        dialog.dismiss();
                    }
                });
        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing a switch that is still checked fires napSwitchListener again,
                        // so a second dialog opens with the "off" message.
                        nap_switch.setChecked(false);
                        dialog.dismiss();
                    }
                });


        AlertDialog dialog = builder.create();
        dialog.show();
    }


}
