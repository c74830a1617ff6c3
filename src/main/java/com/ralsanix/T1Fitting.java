/*
 * Holds one accessory record for display and for passing between Android components as a Parcel.
 * The integer type code drives most derived behavior: setType stores the code and its high nibble
 * in species, and the name and image lookups branch first on that nibble, then on the full code.
 * getName and getPosition fall back to localized strings from the given Context when the stored
 * value is empty, and getPosition also stores its fallback. The Parcel constructor and
 * writeToParcel must list the same fields in the same order, because Parcel data carries no field
 * names.
 */
package com.ralsanix;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norrolor.R;

public class T1Fitting implements Parcelable, Cloneable {
    private String devicePartId;//配件ID
    private String userId;//所属用户
    private String deviceId;//所属主机
    private String name;//配件名称
    /**
     * The six defend flags have no logic here; they only pass through the getters, setters, Parcel
     * and toString.
     */
    private boolean unDefend;
    private boolean awayDefend;
    private boolean homeDefend;
    private boolean masterUnDefend;
    private boolean masterAwayDefend;
    private boolean masterHomeDefend;
    private int type;//配件类型
    private String description;//配件描述信息
    private int partCode;//配件型号
    private String barCode;//条码
    private int manufacturerCode;//配件厂商
    private String manufacturerName;//制造商名称
    /**
     * Always equals the high nibble of type, since setType is the only code that writes it. It is
     * not parcelled, and the Parcel constructor rebuilds it by calling setType.
     */
    private byte species;//品种编号
    private String users;//用户
    private boolean lowVoltage;//是否电量不足 true：电量不足 false：正常
    private boolean alwaysDefend;
    /**
     * These field defaults apply only to objects built with the no-argument constructor; the
     * Parcel constructor overwrites every one of them.
     */
    private int state = 1;//配件状态值，用于界面显示
    private String position;//配件防区位置
    private int dataState = 3;//数据同步状态
    private String zigbeeMacAddress;//mac地址
    private long deleteOn;
    private long addOn;
    private int sirenVolume = 2;//警笛音量
    private int sirenDuration = 60;//鸣叫持续时间（秒）
    private int warningDirection = 2;
    private boolean lightSwitch;// 灯光是否开启
    private boolean sirenSwitch;//警笛是否开启
    private boolean offNet;//是否离网
    private String productVersion;//版本号
    private float temperature = 0.00f;//温度
    private float maxTemperature;//温度上限
    private float minTemperature;//温度下限
    private float humidness = 0.00f;//湿度
    private float maxHumidness;//湿度上限
    private float minHumidness;//湿度下限


    /**
     * When position is null or empty, picks a localized default from the Context and stores it in
     * the field. Type 0x91 gets a different string from every other type. Later calls,
     * writeToParcel and toString then see that stored string, so the object keeps the language
     * that was active at the first call.
     */
    public String getPosition(Context context) {
        if (TextUtils.isEmpty(position)) {
            if (getType() != 0x91) {
                position = context.getString(R.string.t1_fitting_info_position);
            } else {
                position = context.getString(R.string.t1_fitting_info_user);
            }
        }
        return position;
    }

    /**
     * Setting null or an empty string makes the next getPosition call fill in the localized
     * default again.
     */
    public void setPosition(String position) {
        this.position = position;
    }

    public T1Fitting() {
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them, since a mismatch in order or
     * read method shifts every later field. Booleans were written with writeValue, so they come
     * back as Boolean objects and are unboxed here.
     */
    public T1Fitting(Parcel in) {
        devicePartId = in.readString();
        userId = in.readString();
        deviceId = in.readString();
        name = in.readString();
        unDefend = (boolean) in.readValue(Boolean.class.getClassLoader());
        awayDefend = (boolean) in.readValue(Boolean.class.getClassLoader());
        homeDefend = (boolean) in.readValue(Boolean.class.getClassLoader());
        masterUnDefend = (boolean) in.readValue(Boolean.class.getClassLoader());
        masterAwayDefend = (boolean) in.readValue(Boolean.class.getClassLoader());
        masterHomeDefend = (boolean) in.readValue(Boolean.class.getClassLoader());
        // Uses setType instead of assigning type, so species, which is not in the parcel, is
        // recomputed.
        setType(in.readInt());
        description = in.readString();
        partCode = in.readInt();
        barCode = in.readString();
        manufacturerCode = in.readInt();
        manufacturerName = in.readString();
        users = in.readString();
        lowVoltage = (boolean) in.readValue(Boolean.class.getClassLoader());
        alwaysDefend = (boolean) in.readValue(Boolean.class.getClassLoader());
        state = in.readInt();
        position = in.readString();
        dataState = in.readInt();
        zigbeeMacAddress = in.readString();
        deleteOn = in.readLong();
        addOn = in.readLong();
        sirenVolume = in.readInt();
        sirenDuration = in.readInt();
        warningDirection = in.readInt();
        lightSwitch = (boolean) in.readValue(Boolean.class.getClassLoader());
        sirenSwitch = (boolean) in.readValue(Boolean.class.getClassLoader());
        offNet = (boolean) in.readValue(Boolean.class.getClassLoader());
        productVersion = in.readString();
        temperature = in.readFloat();
        maxTemperature = in.readFloat();
        minTemperature = in.readFloat();
        humidness = in.readFloat();
        maxHumidness = in.readFloat();
        minHumidness = in.readFloat();
    }


    public String getDevicePartId() {
        return devicePartId;
    }

    public void setDevicePartId(String devicePartId) {
        this.devicePartId = devicePartId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Chooses the product name from the high nibble of the code (ptype), then refines some groups
     * by the full code. For example 37 is 0x25, so ptype is 2, and because it equals 37 the window
     * sensor name is returned; 0x21 in the same group gets the PIR name. Codes that match no
     * branch return an empty string, which getName(Context) then passes on. Examples are ptype 0,
     * ptype 0x0B to 0x0F, or 0x62 in group 6.
     */
    public static String getProduceNameByType(Context context, int type) {
        String name = "";
        // Only bits 4 to 7 of type count here, so ptype is always 0 to 15, even for negative or
        // wide codes; the byte cast does not change that range.
        int ptype = (byte) ((type >> 4) & 0x0f);
        if (ptype == 0x01) {
            name = context.getString(R.string.t1_fitting_name_beams_detector);
        } else if (ptype == 0x02) {
            if (type == 37) {
                name = context.getString(R.string.t1_fitting_name_window_sensor);
            } else {
                name = context.getString(R.string.t1_fitting_new_name_pir_detector);
            }
        } else if (ptype == 0x03) {
            name = context.getString(R.string.t1_fitting_new_name_sensor);
        } else if (ptype == 0x04) {
            name = context.getString(R.string.t1_fitting_new_name_gas_detector);
        } else if (ptype == 0x05) {
            name = context.getString(R.string.t1_fitting_name_smoke_detector);
        } else if (ptype == 0x06) {
            if (type == 0x60) {
                name = context.getString(R.string.t1_fitting_name_poisonous_gas_detector);
            } else if (type == 0x61) {
                name = context.getString(R.string.t1_fitting_name_co_detector);
            }
        } else if (ptype == 0x07) {
            if (type == 0x71) {
                name = context.getString(R.string.t1_fitting_name_glass_break_detector);
            } else if (type == 0x72) {
                name = context.getString(R.string.t1_fitting_name_vibration_detector);
            } else if (type == 0x73) {
                name = context.getString(R.string.t1_fitting_name_water_sensor);
            }
        } else if (ptype == 0x08) {
            name = context.getString(R.string.t1_fitting_name_beams_detector);
        } else if (ptype == 0x09) {
            // Group 9 starts with the remote control name and only 0x92, 0x93 and 0x95 replace it,
            // so 0x91 or 0x94 keep the remote control name.
            name = context.getString(R.string.t1_fitting_name_remote_control);
            if (type == 0x92) {
                name = context.getString(R.string.t1_fitting_name_emergency_button);
            } else if (type == 0x93) {
                name = context.getString(R.string.t1_fitting_name_scene_control);
            } else if (type == 0x95) {
                name = context.getString(R.string.t1_fitting_name_siren);
            }
        } else if (ptype == 0x0A) {
            if (type == 0xA1) {
                name = context.getString(R.string.t1_fitting_name_heat_detector);
            } else if (type == 0xA2) {
                name = context.getString(R.string.t1_fitting_name_humidity_detector);
            } else if (type == 0xA3) {
                name = context.getString(R.string.t1_fitting_name_heat_humidity_detector);
            }
        }
        return name;
    }

    /**
     * Uses the stored type, so a fitting whose type was never set gets ptype 0 and an empty name.
     */
    public String getProduceNameByType(Context context) {
        return getProduceNameByType(context, getType());
    }

    public String getName() {
        return name;
    }

    /**
     * Falls back to the type-based product name when name is null or empty; unlike getPosition,
     * this fallback is not stored.
     */
    public String getName(Context context) {
        return TextUtils.isEmpty(name) ? getProduceNameByType(context) : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isUnDefend() {
        return unDefend;
    }

    public void setUnDefend(boolean unDefend) {
        this.unDefend = unDefend;
    }

    public boolean isAwayDefend() {
        return awayDefend;
    }

    public void setAwayDefend(boolean awayDefend) {
        this.awayDefend = awayDefend;
    }

    public boolean isHomeDefend() {
        return homeDefend;
    }

    public void setHomeDefend(boolean homeDefend) {
        this.homeDefend = homeDefend;
    }

    public boolean isMasterUnDefend() {
        return masterUnDefend;
    }

    public void setMasterUnDefend(boolean masterUnDefend) {
        this.masterUnDefend = masterUnDefend;
    }

    public boolean isMasterAwayDefend() {
        return masterAwayDefend;
    }

    public void setMasterAwayDefend(boolean masterAwayDefend) {
        this.masterAwayDefend = masterAwayDefend;
    }

    public boolean isMasterHomeDefend() {
        return masterHomeDefend;
    }

    public void setMasterHomeDefend(boolean masterHomeDefend) {
        this.masterHomeDefend = masterHomeDefend;
    }

    public int getType() {
        return type;
    }

    /**
     * Keeps species in step with type. For example, 0xA3 stores 10 in species, which then selects
     * the last branch of the instance image lookups.
     */
    public void setType(int type) {
        this.type = type;
        species = (byte) ((type >> 4) & 0x0f);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPartCode() {
        return partCode;
    }

    public void setPartCode(int partCode) {
        this.partCode = partCode;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public int getManufacturerCode() {
        return manufacturerCode;
    }

    public void setManufacturerCode(int manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public boolean isLowVoltage() {
        return lowVoltage;
    }

    public void setLowVoltage(boolean lowVoltage) {
        this.lowVoltage = lowVoltage;
    }

    public boolean isAlwaysDefend() {
        return alwaysDefend;
    }

    public void setAlwaysDefend(boolean alwaysDefend) {
        this.alwaysDefend = alwaysDefend;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getDataState() {
        return dataState;
    }

    public void setDataState(int dataState) {
        this.dataState = dataState;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the fixed order the Parcel constructor reads them, so a new field must go
     * in the same position on both sides. species is left out because setType rebuilds it on read.
     * Booleans go through writeValue, which boxes them and adds a type tag before the value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(devicePartId);
        dest.writeString(userId);
        dest.writeString(deviceId);
        dest.writeString(name);
        dest.writeValue(unDefend);
        dest.writeValue(awayDefend);
        dest.writeValue(homeDefend);
        dest.writeValue(masterUnDefend);
        dest.writeValue(masterAwayDefend);
        dest.writeValue(masterHomeDefend);
        dest.writeInt(type);
        dest.writeString(description);
        dest.writeInt(partCode);
        dest.writeString(barCode);
        dest.writeInt(manufacturerCode);
        dest.writeString(manufacturerName);
        dest.writeString(users);
        dest.writeValue(lowVoltage);
        dest.writeValue(alwaysDefend);
        dest.writeInt(state);
        dest.writeString(position);
        dest.writeInt(dataState);
        dest.writeString(zigbeeMacAddress);
        dest.writeLong(deleteOn);
        dest.writeLong(addOn);
        dest.writeInt(sirenVolume);
        dest.writeInt(sirenDuration);
        dest.writeInt(warningDirection);
        dest.writeValue(lightSwitch);
        dest.writeValue(sirenSwitch);
        dest.writeValue(offNet);
        dest.writeString(productVersion);
        dest.writeFloat(temperature);
        dest.writeFloat(maxTemperature);
        dest.writeFloat(minTemperature);
        dest.writeFloat(humidness);
        dest.writeFloat(maxHumidness);
        dest.writeFloat(minHumidness);
    }

    /**
     * Both overloads ignore the class loader. The parcel carries only strings, numbers and Booleans,
     * so no custom loader is needed.
     */
    public static final ClassLoaderCreator<T1Fitting> CREATOR = new ClassLoaderCreator<T1Fitting>() {
        @Override
        public T1Fitting createFromParcel(Parcel in, ClassLoader loader) {
            return new T1Fitting(in);
        }

        @Override
        public T1Fitting createFromParcel(Parcel in) {
            return new T1Fitting(in);
        }

        @Override
        public T1Fitting[] newArray(int size) {
            return new T1Fitting[size];
        }
    };

    /**
     * Reads the species field rather than the nibble of type, so it relies on setType having set
     * the code; on a fresh object species is 0 and the result is 0. It also returns 0 for any
     * species without a branch, and 0 is not a valid resource id. For example, 0x95 gives species
     * 9, and the siren image then replaces the remote image.
     */
    public int getFittingImageRes() {
        int ret = 0;
        if (species == 0x01 || species == 0x02) {
            ret = R.mipmap.t1_fitting_infrared;
            if (getType() == 37) {
                ret = R.mipmap.t1_fitting_curtain;
            }

        } else if (species == 0x03) {
            ret = R.mipmap.t1_fitting_magnetic;
        } else if (species == 0x04) {
            ret = R.mipmap.t1_fitting_gas;
        } else if (species == 0x05) {
            ret = R.mipmap.t1_fitting_smoke;
        } else if (species == 0x06) {
            ret = R.mipmap.t1_fitting_gas;
        } else if (species == 0x07) {
            ret = R.mipmap.t1_fitting_water;
        } else if (species == 0x08) {
            ret = R.mipmap.t1_fitting_smoke;
        } else if (species == 0x09) {
            ret = R.mipmap.t1_fitting_remote;
            if (getType() == 0x95) {
                ret = R.mipmap.t1_fitting_siren;
            } else if (getType() == 0x93) {
                ret = R.mipmap.t1_fitting_remote_control;
            } else if (getType() == 0x92) {
                ret = R.mipmap.t1_fitting_emergency;
            }
        } else if (species == 0x0A) {
            ret = R.mipmap.t1_fitting_water;
        }
        return ret;
    }

    //Hd
    public int getFittingImageResHD() {
        int ret = 0;
        if (species == 0x01 || species == 0x02) {
            ret = R.mipmap.interconnected_infrared;
            if (getType() == 37) {
                ret = R.mipmap.interconnected_curtain;
            }

        } else if (species == 0x03) {
            ret = R.mipmap.interconnected_magnetic;
        } else if (species == 0x04) {
            ret = R.mipmap.interconnected_gas;
        } else if (species == 0x05) {
            ret = R.mipmap.interconnected_smoke;
        } else if (species == 0x06) {
            ret = R.mipmap.interconnected_gas;
        } else if (species == 0x07) {
            ret = R.mipmap.interconnected_water;
        } else if (species == 0x08) {
            ret = R.mipmap.interconnected_water;
        } else if (species == 0x09) {
            ret = R.mipmap.interconnected_remote;
            if (getType() == 0x95) {
                ret = R.mipmap.interconnected_siren;
            } else if (getType() == 0x93) {
                ret = R.mipmap.interconnected_remote_control;
            } else if (getType() == 0x92) {
                ret = R.mipmap.interconnected_emergency;
            }
        } else if (species == 0x0A) {
            ret = R.mipmap.interconnected_water;
        }
        return ret;
    }

    /**
     * Static form of getFittingImageRes that derives species from the given code. It needs no
     * instance and gives the same result as the instance method for any code that was passed
     * through setType.
     */
    public static int getFittingImageRes(int type) {
        int ret = 0;
        byte species = (byte) ((type >> 4) & 0x0f);
        if (species == 0x01 || species == 0x02) {
            ret = R.mipmap.t1_fitting_infrared;
            if (type == 37) {
                ret = R.mipmap.t1_fitting_curtain;
            }
        } else if (species == 0x03) {
            ret = R.mipmap.t1_fitting_magnetic;
        } else if (species == 0x04) {
            ret = R.mipmap.t1_fitting_gas;
        } else if (species == 0x05) {
            ret = R.mipmap.t1_fitting_smoke;
        } else if (species == 0x06) {
            ret = R.mipmap.t1_fitting_gas;
        } else if (species == 0x07) {
            ret = R.mipmap.t1_fitting_water;
        } else if (species == 0x08) {
            ret = R.mipmap.t1_fitting_smoke;
        } else if (species == 0x09) {
            ret = R.mipmap.t1_fitting_remote;
            if (type == 0x95) {
                ret = R.mipmap.t1_fitting_siren;
            } else if (type == 0x93) {
                ret = R.mipmap.t1_fitting_remote_control;
            } else if (type == 0x92) {
                ret = R.mipmap.t1_fitting_emergency;
            }
        } else if (species == 0x0A) {
            ret = R.mipmap.t1_fitting_water;
        }
        return ret;
    }

    public String getZigbeeMacAddress() {
        return zigbeeMacAddress;
    }


    /**
     * Formats the address as upper-case pairs joined by colons, so "a1b2c3" becomes "A1:B2:C3".
     * The input must not be null, because toUpperCase is called on it first. It is expected
     * without separators: "a1:b2" gives "A1::B". An odd length drops the last character, so "abc"
     * yields "AB".
     */
    public void setZigbeeMacAddress(String zigbeeMacAddress) {
        String result = zigbeeMacAddress.toUpperCase();
        int len = result.length();
        StringBuffer mac = new StringBuffer();
        int pos = 2;
        while (pos <= len) {
            // pos marks the end of each pair, so the loop runs only while a full pair remains.
            // With length 6 it takes 0-2, 2-4 and 4-6, then stops at pos 8.
            mac.append(result.substring(pos - 2, pos) + ":");
            pos += 2;
        }
        // Strips the trailing colon. An input shorter than two characters leaves the buffer empty,
        // and the address is then an empty string.
        this.zigbeeMacAddress = mac.substring(0, Math.max(0, mac.length() - 1));

    }


    public long getAddOn() {
        return addOn;
    }

    public void setAddOn(long addOn) {
        this.addOn = addOn;
    }

    public long getDeleteOn() {
        return deleteOn;
    }

    public void setDeleteOn(long deleteOn) {
        this.deleteOn = deleteOn;
    }

    public int getSirenVolume() {
        return sirenVolume;
    }

    public void setSirenVolume(int sirenVolume) {
        this.sirenVolume = sirenVolume;
    }

    public int getSirenDuration() {
        return sirenDuration;
    }

    public void setSirenDuration(int sirenDuration) {
        this.sirenDuration = sirenDuration;
    }

    public boolean isLightSwitch() {
        return lightSwitch;
    }

    public void setLightSwitch(boolean lightSwitch) {
        this.lightSwitch = lightSwitch;
    }

    public boolean isSirenSwitch() {
        return sirenSwitch;
    }

    public void setSirenSwitch(boolean sirenSwitch) {
        this.sirenSwitch = sirenSwitch;
    }

    public boolean isOffNet() {
        return offNet;
    }

    public void setOffNet(boolean offNet) {
        this.offNet = offNet;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    /**
     * Returns a shallow copy from Object.clone. Every field is a primitive or an immutable String,
     * so the copy shares no mutable state with the original. The catch path cannot run because the
     * class implements Cloneable, so the result is not null.
     */
    @Override
    public T1Fitting clone() {
        T1Fitting f1 = null;
        try {
            f1 = (T1Fitting) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return f1;
    }

    /**
     * Builds the text by hand, so a new field must be added here too. It includes species but not
     * the temperature and humidity fields.
     */
    @Override
    public String toString() {
        return "T1Fitting{" +
                "devicePartId='" + devicePartId + '\'' +
                ", userId='" + userId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", name='" + name + '\'' +
                ", unDefend=" + unDefend +
                ", awayDefend=" + awayDefend +
                ", homeDefend=" + homeDefend +
                ", masterUnDefend=" + masterUnDefend +
                ", masterAwayDefend=" + masterAwayDefend +
                ", masterHomeDefend=" + masterHomeDefend +
                ", type=" + type +
                ", description='" + description + '\'' +
                ", partCode=" + partCode +
                ", barCode='" + barCode + '\'' +
                ", manufacturerCode=" + manufacturerCode +
                ", manufacturerName='" + manufacturerName + '\'' +
                ", species=" + species +
                ", users='" + users + '\'' +
                ", lowVoltage=" + lowVoltage +
                ", alwaysDefend=" + alwaysDefend +
                ", state=" + state +
                ", position='" + position + '\'' +
                ", dataState=" + dataState +
                ", zigbeeMacAddress='" + zigbeeMacAddress + '\'' +
                ", deleteOn=" + deleteOn +
                ", addOn=" + addOn +
                ", sirenVolume=" + sirenVolume +
                ", sirenDuration=" + sirenDuration +
                ", lightSwitch=" + lightSwitch +
                ", sirenSwitch=" + sirenSwitch +
                ", offNet=" + offNet +
                ", productVersion='" + productVersion + '\'' +
                ", warningDirection=" + warningDirection +
                '}';
    }

    public int getWarningDirection() {
        return warningDirection;
    }

    public void setWarningDirection(int warningDirection) {
        this.warningDirection = warningDirection;
    }

    /**
     * Temperature, humidity and their limits are plain stored values; no code here compares a
     * reading with its limits.
     */
    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public float getMaxTemperature() {
        return maxTemperature;
    }

    public void setMaxTemperature(float maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public float getMinTemperature() {
        return minTemperature;
    }

    public void setMinTemperature(float minTemperature) {
        this.minTemperature = minTemperature;
    }

    public float getHumidness() {
        return humidness;
    }

    public void setHumidness(float humidness) {
        this.humidness = humidness;
    }

    public float getMaxHumidness() {
        return maxHumidness;
    }

    public void setMaxHumidness(float maxHumidness) {
        this.maxHumidness = maxHumidness;
    }

    public float getMinHumidness() {
        return minHumidness;
    }

    public void setMinHumidness(float minHumidness) {
        this.minHumidness = minHumidness;
    }
}
