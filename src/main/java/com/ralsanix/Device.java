/*
 * Finds a device type either from a numeric value or from a 19-character barcode. Barcode parsing
 * first checks the text with isLegal, then reads factory, family, model, channel and variant at
 * fixed positions, picks a constant by model and variant, and stores the parsed parts in that
 * constant. Enum constants are single shared instances, so every caller sees the parts from the
 * latest successful parse for that type.
 */
package com.ralsanix;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum Device {
    t1_2(1),
    t1_3(2),
    f1(3),
    lht201(4);


    /**
     * Public and not final, so any code can change the length that both getInstance and isLegal
     * require.
     */
    public static int codeLength = 19;

    private String factory;
    private String barCode;
    private String id;

    private int z;
    private int m;
    private int xx;
    private int c;

    private int value;

    Device(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear search by value; a value that matches no constant returns null.
     */
    public static Device getInstance(int value) {
        Device device = null;

        for (Device dev : Device.values()) {

            if (dev.getValue() == value) {
                device = dev;
                break;
            }
        }
        return device;
    }


    public static Device getInstance(String barCode) {
        Device device = null;

        // A wrong length, a failed isLegal check or a hex parse error each give null.
        if (barCode.length() == codeLength) {
            if (isLegal(barCode) == true) {
                barCode = barCode.toUpperCase();

                String factory = barCode.substring(0, 2);

                int family;
                int model;
                int channel;
                int variant;

                try {
                    // Positions: 0-1 factory, 2 family, 3-4 model, 5 channel, 6 variant, and 7
                    // onward the id (12 characters). The letters L and H pass isLegal but are not
                    // hex, so they fail here and the method returns null.
                    family = Integer.parseInt(barCode.substring(2, 3), 16);
                    model = Integer.parseInt(barCode.substring(3, 5), 16);
                    channel = Integer.parseInt(barCode.substring(5, 6), 16);
                    variant = Integer.parseInt(barCode.substring(6, 7), 16);
                } catch (Exception e) {
                    return null;
                }

                String id = barCode.substring(7, barCode.length());


                // For example, "AB10121" followed by twelve more characters parses to family 1,
                // model 1, channel 2 and variant 1, and yields t1_2. Model 1 with a variant other
                // than 1 or 2 yields null, while model 2 yields t1_3 whatever the variant.
                switch (model) {
                    case 1:
                        switch (variant) {
                            case 1:
                                device = t1_2;
                                break;
                            case 2:
                                device = t1_3;
                                break;
                        }
                        break;
                    case 2:
                        device = t1_3;
                        break;
                    case 3:
                        device = f1;
                        break;

                    case 4:
                        device = lht201;
                        break;
                }

                if (device != null) {
                    device.factory = factory;
                    // The field names differ from the parse names: m holds family, xx holds model,
                    // c holds channel and z holds variant.
                    device.m = family;
                    device.xx = model;
                    device.c = channel;
                    device.z = variant;
                    device.id = id;
                    device.barCode = barCode;
                }
            }
        }

        return device;
    }

    public static boolean isLegal(String barCode) {
        // Fails on any character other than a digit or A-F, L or H, in either case.
        Pattern pattern = Pattern.compile("[^0-9ABCDEFLHabcdeflh]");
        Matcher matcher = pattern.matcher(barCode);

        boolean isDevice = false;

        if (barCode.length() == codeLength)
            if (barCode.substring(2, 3).equals("1")) {
                isDevice = true;
            }

        return !matcher.find() && isDevice;
    }

    public String getFactory() {
        return factory;
    }

    public String getId() {
        return id;
    }

    public int getZ() {
        return z;
    }

    public int getM() {
        return m;
    }

    public int getXx() {
        return xx;
    }

    public int getC() {
        return c;
    }

    public String getBarCode() {
        return barCode;
    }
}
