package com.cylevel.zenergy.utils;

/**
 * The speaker's command frames as hex text: 01 FE, two zero bytes, mode, id, then the frame length
 * low byte first. Frames that take a slot or value end on a whole byte, and the caller appends the
 * payload that the length counts.
 */
public class iHomeCommand {

    /* Mode 0: system */
    public static final String GET_FW_VERSION = "01FE000000030800";
    public static final String GET_SPEAKER_STATE = "01FE000000100800";
    public static final String SWITCH_OFF_SPEAKER = "01FE000000110900";
    public static final String GET_AUDIO_MODE = "01FE000000120800";
    public static final String SET_AUDIO_MODE = "01FE000000130900";
    public static final String GET_SLEEP_TIMER = "01FE000000150900";
    public static final String SET_SLEEP_TIMER = "01FE000000160A00";
    public static final String GET_AUDIO_TONE = "01FE000000170800";
    public static final String SET_AUDIO_TONE = "01FE000000180900";

    /* Mode 1: time and alarms */
    public static final String GET_TIME = "01FE000001010800";
    public static final String SET_TIME = "01FE000001020B00";
    public static final String SET_DATE = "01FE000001040C00";
    public static final String GET_ALARM_INFO = "01FE000001050900";
    public static final String SET_ALARM = "01FE000001061200";
    public static final String GET_PRE_ALARM_INFO = "01FE000001070900";
    public static final String SET_PRE_ALARM = "01FE000001080F00";
    public static final String GET_SNOOZE = "01FE000001090900";
    public static final String SET_SNOOZE = "01FE0000010A0A00";
    public static final String GET_DST_STATE = "01FE0000010B0800";
    public static final String GET_12H_24H = "01FE0000010D0800";
    public static final String GET_SLEEP_INFO = "01FE000001100900";
    public static final String SET_SLEEP = "01FE000001111300";
    public static final String SET_PRE_ALARM_TONE_PREVIEW = "01FE000001120900";
    public static final String SET_PRE_ALARM_LIGHT_PREVIEW = "01FE000001130C00";
    public static final String GET_PRE_WAKE_INFO = "01FE000001160900";
    public static final String SET_PRE_WAKE = "01FE000001170A00";
    public static final String GET_NAP_INFO = "01FE000001180900";
    public static final String SET_NAP = "01FE000001190C00";

    /* Mode 2: volume, answered from the speaker's reported status */
    public static final String GET_VOLUME = "01FE000002030800";
    public static final String SET_VOLUME = "01FE000002040900";

    /* Mode 4: light */
    public static final String GET_LIGHT_MODE = "01FE000004010800";
    public static final String SET_LIGHT_MODE = "01FE000004020C00";
    public static final String GET_LIGHT_BRIGHTNESS = "01FE000004030800";
    public static final String SET_LIGHT_BRIGHTNESS = "01FE000004040900";

    /* Mode 5: radio */
    public static final String GET_RADIO_COUNTRY = "01FE000005010800";
    public static final String GET_FM_FREQ = "01FE000005030800";
    public static final String SET_FM_FREQ = "01FE000005040A00";

    /**
     * The band codes the speaker reports for each FM country.
     */
    public enum RadioCountry {
        USA(0), EUROPE(1), JAPAN(2), AUSTRALIA(3), CHINA(4);

        private final int value;

        RadioCountry(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static final String[] fmUsa = band(87.5, 107.9, 0.2);
    public static final String[] fmEurope = band(87.5, 108.0, 0.1);
    public static final String[] fmJapan = band(76.0, 90.0, 0.1);
    public static final String[] fmAustralia = band(87.5, 108.0, 0.1);
    public static final String[] fmChina = band(87.0, 108.0, 0.1);

    /** The frequencies of a band in MHz, as text with one decimal. */
    private static String[] band(double low, double high, double step) {
        int count = (int) Math.round((high - low) / step) + 1;
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            values[i] = String.format(java.util.Locale.US, "%.1f", low + i * step);
        }
        return values;
    }
}
