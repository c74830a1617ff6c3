/*
 * Holds one alarm or status event for a device and one of its parts, as a serializable bean filled
 * through setters and read by the UI. Comma-separated strings for image, video and camera lists
 * are split into arrays when set. The camera setter also matches each entry against online devices
 * from the shared device list to pick a live camera serial. The view checks look for cached media
 * files under the current user's folder on external storage, named from eventRecordId and each
 * array index. getAlarmString turns the numeric event type, the part type and the alarm bits into
 * a localized message, and equality and hashing use only eventRecordId.
 */
package com.ralsanix;

import android.content.Context;
import android.text.TextUtils;

import com.norrolor.R;
import com.norrolor.data.SingleDevice;
import com.norrolor.helper.FileHelper;
import com.norrolor.helper.PreDeviceHelper;
import com.norrolor.helper.UserManageHelper;
import com.norrolor.widget.SysApp;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class T1Event implements Serializable {


    /**
     * Identifies the record: equals and hashCode use only this value, and the cached image and
     * video file names embed it.
     */
    private int eventRecordId;
    private int userId;
    private int companyCode;
    private int type;//事件类型
    private int deviceId;//设备ID
    private String deviceName;//设备名
    private String macAddress;
    private int devicePartId;
    private String partName;
    private String partBarcode;
    private String partLocation;
    private long alarmTime;
    private String description;
    private long addOn;
    /**
     * Part type code; getAlarmString takes its high four bits as the part class, e.g. 49 (0x31)
     * and 50 (0x32) give class 3, while the full value picks the variant within a class.
     */
    private int partType=0;
    /**
     * For part classes 2 and 3 under the triggered event types, bit 0 of this value decides
     * whether the alarm text or the plain state text is shown.
     */
    private byte alarmType;//报警类型
    private int triggerType;//触发方式
    private boolean hasImage;
    /**
     * Set only from a comma-separated string; when there is more than one entry, duplicates are
     * removed, so the array order need not match the input order.
     */
    private String[] imagePath;
    /**
     * Result that isHasView stores; that method can set it to true but never back to false.
     */
    private boolean hasView;
    /**
     * Defaults to 0; value 2 supplies a default device name, and getAlarmString compares it with
     * the f1 device value for event 43001.
     */
    private int deviceType=0;

    private boolean hasVideo;
    private String[] videoPath;
    /**
     * Serial of the first online camera that setCameras matched; stays empty when nothing has
     * matched.
     */
    private String livingIpcDeviceSerial="";

    private boolean hasCamera;
    private String[] cameras;
    private boolean hasRead;//是否已读

    /**
     * Recomputed on every isHasViewVideo call.
     */
    private boolean hasViewVideo;

    /**
     * Returns true only when a cached file event_<id>_video_<i>.mp4 exists for every index of
     * videoPath under the current user's folder, and false when videoPath was never set. With a
     * zero-length array the loop does not run and the result is true. Each call checks the file
     * system once per path.
     */
    public boolean isHasViewVideo() {
        if (this.videoPath==null)return false;
        // Starts true so that the AND in the loop leaves it true only if no file is missing.
        this.hasViewVideo=true;
        for (int i=0;i<videoPath.length;i++){
            // The folder uses the logged-in user's id from UserManageHelper, not this event's
            // userId field, and the file name uses index i, so which file belongs to an entry
            // depends on the array order fixed by setVideoPath.
            File file=new File(FileHelper.getExternalSdCardPath(),"/hnn/userDate/"+UserManageHelper.getUserId()+"/event_"+getEventRecordId()+"_video_"+i+".mp4");
            hasViewVideo&=file.exists();
        }
        return hasViewVideo;
    }

    public int getEventRecordId() {
        return eventRecordId;
    }

    public void setEventRecordId(int eventRecordId) {
        this.eventRecordId = eventRecordId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(int companyCode) {
        this.companyCode = companyCode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Fills an empty or null name lazily: for deviceType 2 the peephole string is stored into the
     * field, so later calls return it without a lookup; for other types the empty or null value is
     * returned as it is.
     */
    public String getDeviceName() {
        if(TextUtils.isEmpty(deviceName)){
            switch (deviceType){
                case 2:
                    // Uses the application-wide context from SysApp because this getter takes no
                    // Context.
                    deviceName=SysApp.context.getString(R.string.brivaro_peephole);
                    break;
            }
        }
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getDevicePartId() {
        return devicePartId;
    }

    public void setDevicePartId(int devicePartId) {
        this.devicePartId = devicePartId;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public String getPartBarcode() {
        return partBarcode;
    }

    public void setPartBarcode(String partBarcode) {
        this.partBarcode = partBarcode;
    }

    public String getPartLocation() {
        return partLocation;
    }

    public void setPartLocation(String partLocation) {
        this.partLocation = partLocation;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getAddOn() {
        return addOn;
    }

    public void setAddOn(long addOn) {
        this.addOn = addOn;
    }

    public int getPartType() {
        return partType;
    }

    public void setPartType(int partType) {
        this.partType = partType;
    }

    public byte getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(byte alarmType) {
        this.alarmType = alarmType;
    }

    public int getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(int triggerType) {
        this.triggerType = triggerType;
    }

    /**
     * True only when the flag is set and at least one image path exists, so a set flag with no
     * paths still reads as false.
     */
    public boolean isHasImage() {
        return hasImage&&imagePath!=null&&imagePath.length>0;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public String[] getImagePath() {
        return imagePath;
    }

    /**
     * Splits on commas, so the argument must not be null. Example: "a.jpg,b.jpg,a.jpg" yields two
     * distinct entries in set order, while "a.jpg" is stored unchanged as a one-element array; an
     * empty string gives one empty entry.
     */
    public void setImagePath(String imagePath) {
        String[] tempImagePath=imagePath.split(",");
        // A single entry skips the set and keeps its order; duplicates can only occur with two or
        // more entries.
        if(tempImagePath.length>1){
            HashSet<String> set = new HashSet<>();
            set.addAll(Arrays.asList(tempImagePath));
            this.imagePath = set.toArray(new String[set.size()]);
        }else {
            this.imagePath=tempImagePath;

        }
    }

    /**
     * Looks for event_<id>_<i>.jpg files under the current user's folder and sets hasView at the
     * first one found. If none exists, the stored flag is returned unchanged, so a true value from
     * setHasView or from an earlier call stays true. Returns false when no image paths were set.
     */
    public boolean isHasView() {
        if(this.imagePath==null)return false;
        for (int i=0;i<imagePath.length;i++){
            File file=new File(FileHelper.getExternalSdCardPath(),"/hnn/userDate/"+UserManageHelper.getUserId()+"/event_"+getEventRecordId()+"_"+i+".jpg");
            if(file.exists()){
                hasView=true;
                break;
            }
        }
        return hasView;
    }

    public void setHasView(boolean hasView) {
        this.hasView = hasView;
    }

    /**
     * Compares only eventRecordId; the argument is cast directly, so it must be a T1Event.
     */
    @Override
    public boolean equals(Object obj) {
        return this.eventRecordId==((T1Event) obj).getEventRecordId();
    }

    /**
     * Matches equals by using the record id itself as the hash.
     */
    @Override
    public int hashCode() {
        return eventRecordId;
    }

    /**
     * Maps the event type to a localized message through a switch. For the part-triggered types it
     * also uses the part class and part type, and for 43001 the device type. Returns null for any
     * type not listed and for part classes or part types that a case does not cover.
     */
    public String getAlarmString(Context context) {
        String string=null;
        // 高4位为配件大类
        byte partClass=(byte) ((this.getPartType()>>4)&0x0F);
        switch (this.getType()){


            case 40990:
                string=context.getString(R.string.t1_zigbee_soft_reset_lose);
                break;
            case 40991:
                string=context.getString(R.string.t1_zigbee_soft_reset_success);
                break;
            case 40992:
                string=context.getString(R.string.t1_zigbee_reset_lose);
                break;
            case 40993:
                string=context.getString(R.string.t1_zigbee_reset_success);
                break;
            case 40994:
                string=context.getString(R.string.t1_zigbee_net_out);
                break;
            case 40995:
                string=context.getString(R.string.t1_zigbee_net);
                break;
            case 40996:
                string=context.getString(R.string.t1_zigbee_delect_fitting_lose);
                break;
            case 40997:
                string=context.getString(R.string.t1_zigbee_delect_fitting_success);
                break;
            case 40998:
                string=context.getString(R.string.t1_zigbee_add_fitting_lose);
                break;
            case 40999:
                string=context.getString(R.string.t1_zigbee_add_fitting_success);
                break;

            // These three types share the unknown-position message.
            case 41000:
            case 42100:
            case 42200:
                string=context.getString(R.string.t1_fitting_position_unknown);
                break;
            // Restore or normal-state events: the text depends on the part class, and for classes
            // 3 and 7 on the exact part type. For instance, class 3 with a part type other than 49
            // or 50 leaves the result null.
            case 41010:
            case 41012:
                if (partClass==2){
                    string=context.getString(R.string.t1_fitting_action_statue_intrusion_ok);
                }else if(partClass==3){//门窗感应器
                    if (this.getPartType()==49){
                        string=context.getString(R.string.t1_fitting_action_statue_door_close);;
                    }else if(this.getPartType()==50){

                        string=context.getString(R.string.t1_fitting_action_statue_window_close);;
                    }
                }else if (partClass==4){
                    string=context.getString(R.string.t1_fitting_action_alarm_nature_gas_leaks_ok);;

                }else if (partClass==5){
                    string=context.getString(R.string.t1_fitting_action_alarm_smoke_ok);;


                }else if (partClass==6){
                    string=context.getString(R.string.t1_fitting_action_statue_ok);;
                }else if (partClass==7){
                    if (this.getPartType()==113){
                        string=context.getString(R.string.t1_fitting_action_statue_ok);;
                    }else if (this.getPartType()==114){
                        string=context.getString(R.string.t1_fitting_action_statue_ok);;
                    }else if (this.getPartType()==115){
                        string=context.getString(R.string.t1_fitting_action_alarm_water_ok);;
                    }

                }else if (partClass==10){
                    string=context.getString(R.string.t1_fitting_action_statue_ok);;
                }
                break;
            // Triggered events: handled like the restore case, but for classes 2 and 3 bit 0 of
            // alarmType chooses alarm wording over state wording.
            case 41011:
            case 41013:
            case 41015:
                if(partClass==2){
                    string=context.getString(R.string.t1_fitting_action_statue_intrusion);
                    // The state text is set first and replaced by the alarm text only when bit 0
                    // is set, e.g. alarmType 3 gives the alarm text and 2 gives the state text.
                    if((this.getAlarmType()&0x01)==0x01){
                        string=context.getString(R.string.t1_fitting_action_alarm_intrusion);;

                    }

                }else if(partClass==3){//门窗感应器
                    // For door and window parts, bit 0 picks the alarm wording; part types other
                    // than 49 and 50 give null on either branch.
                    if((this.getAlarmType()&0x01)==0x01){
                        if (this.getPartType()==49){
                            string=context.getString(R.string.t1_fitting_action_alarm_door_open);;
                        }else if(this.getPartType()==50){
                            string=context.getString(R.string.t1_fitting_action_alarm_window_open);;
                        }

                    }else {
                        if (this.getPartType()==49){
                            string=context.getString(R.string.t1_fitting_action_statue_door_open);
                        }else if(this.getPartType()==50){
                            string=context.getString(R.string.t1_fitting_action_statue_window_open);
                        }

                    }

                }else if (partClass==4){
                    // Part types 64 to 67 select the gas kind; any other class 4 part type gives
                    // null.
                    if (this.getPartType()==64){//煤气感应器
                        string=context.getString(R.string.t1_fitting_action_alarm_gas_leaks);
                    }else if (this.getPartType()==65){//天然煤气
                        string=context.getString(R.string.t1_fitting_action_alarm_nature_gas_leaks);
                    }else if (this.getPartType()==66){//煤气泄漏
                        string=context.getString(R.string.t1_fitting_action_alarm_coal_gas_leaks);
                    }else if (this.getPartType()==67){//液化气
                        string=context.getString(R.string.t1_fitting_action_alarm_lpg_gas_leaks);

                    }

                }else if (partClass==5){
                    string=context.getString(R.string.t1_fitting_action_alarm_smoke);;

                }else if (partClass==6){
                    string=context.getString(R.string.t1_fitting_action_alarm_excessive);
                }else if (partClass==7){
                    // Within class 7, part types 113 to 115 pick glass-break, vibration or water
                    // wording; other values give null.
                    if (this.getPartType()==113){
                        string=context.getString(R.string.t1_fitting_action_alarm_glass_breaks);
                    } else if (this.getPartType() == 114){
                        string=context.getString(R.string.t1_fitting_action_alarm_vibration);
                    }else if (this.getPartType() ==115){
                        string=context.getString(R.string.t1_fitting_action_alarm_water);
                    }
                }else if (partClass==10){
                    string=context.getString(R.string.t1_fitting_action_alarm_overheat);
                }
                break;
            case 41020:
                string=context.getString(R.string.t1_fitting_tamper_restore);
                break;
            case 41021:
                string=context.getString(R.string.t1_fitting_tamper);
                break;
            case 41030:
                string=context.getString(R.string.t1_fitting_low_power_restore);
                break;
            case 41031:
                string=context.getString(R.string.t1_fitting_low_power);
                break;
            case 41040:
                string=context.getString(R.string.t1_fitting_online);
                break;
            case 41041:
                string=context.getString(R.string.t1_fitting_offline);
                break;
            case 41050:
                string=context.getString(R.string.t1_fitting_action_alarm_water_ok);
                break;
            case 41051:
                string=context.getString(R.string.t1_fitting_action_alarm_water);
                break;
            case 41060:
                string=context.getString(R.string.t1_fitting_action_alarm_overheat_ok);
                break;
            case 41061:
                string=context.getString(R.string.t1_fitting_action_alarm_overheat);
                break;
            case 41070:
                string=context.getString(R.string.t1_fitting_action_alarm_smoke_ok);
                break;
            case 41071:
                string=context.getString(R.string.t1_fitting_action_alarm_smoke);
                break;
            case 41080:
                string=context.getString(R.string.t1_fitting_action_alarm_nature_gas_leaks_ok);
                break;
            case 41081:
                string=context.getString(R.string.t1_fitting_action_alarm_nature_gas_leaks);
                break;


            case 41995://扫描设备失败
                string=context.getString(R.string.t1_zigbee_scan_lose);
                break;
            case 41996://扫描完成
                string=context.getString(R.string.t1_zigbee_scan_finish);
                break;
            case 41997://扫描中...
                string=context.getString(R.string.t1_zigbee_scan_ing);
                break;
            case 41998://设备退网
                string=context.getString(R.string.t1_zigbee_fitting_net_out);
                break;
            case 41999://设备入网
                string=context.getString(R.string.t1_zigbee_fitting_net);
                break;
            case 42000://零件模块状态报告
                string=context.getString(R.string.t1_fitting_back_to_normal);
                break;
            case 42001://外出布防状态
                string=context.getString(R.string.t1_away_alarm);
                break;

            case 42002://在家布防状态
                string=context.getString(R.string.t1_stay_alarm);;;
                break;
            case 42003://外出撤防状态
                string=context.getString(R.string.player_disalarm);
                break;
            case 42004://求助事件
            case 42101://求助事件
                string=context.getString(R.string.t1_SOS);
                break;
            case 42005://布防失败
                string=context.getString(R.string.t1_set_alarm_fail);
                break;

            case 42201://f1布防
                string=context.getString(R.string.f1_event_arm);
                break;
            case 42202://f1home 发射器电池低电量.请尽快更换
                string=context.getString(R.string.f1_event_low_power_projector);
                break;
            case 42203:
                string=context.getString(R.string.f1_event_low_power_receiver);
                break;
            case 42204:
                string=context.getString(R.string.f1_event_low_power_projector_ok);
                break;
            case 42205:
                string=context.getString(R.string.f1_event_low_power_receiver_ok);
                break;

            case 42303://cat
                string=context.getString(R.string.cat_move);
                break;

            case 42304://cat
                string=context.getString(R.string.cat_event);
                break;

            case 42401:
                string=context.getString(R.string.lht201_sdk);
                break;
            case 42402:
                string=context.getString(R.string.cat_move);
                break;



            // The only case that checks deviceType: f1 devices get their own arm message, and all
            // others get the away-arm text.
            case 43001:
                if (deviceType==Device.f1.getValue()){
                    string=context.getString(R.string.f1_set_alarm);
                }else {
                    string=context.getString(R.string.t1_away_alarm);
                }

                break;
            case 43002:
                string=context.getString(R.string.t1_stay_alarm);;
                break;
            case 43003:
                string=context.getString(R.string.t1_stay_alarm);;
                break;

            default:
                break;
        }
        return string;

    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * True only with the flag set and at least one video path.
     */
    public boolean isHasVideo() {
        return hasVideo&&videoPath!=null&&videoPath.length>0;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public String[] getVideoPath() {
        return videoPath;
    }

    /**
     * Splits and de-duplicates the same way as setImagePath, so the argument must not be null, and
     * the resulting order fixes which video index isHasViewVideo checks for each entry.
     */
    public void setVideoPath(String videoPath) {
        String[] s=videoPath.split(",");
        if(s.length>1){
            HashSet<String> set = new HashSet<>();
            set.addAll(Arrays.asList(s));
            this.videoPath = set.toArray(new String[set.size()]);
        }else {
            this.videoPath=s;
        }
    }
    public String getLivingIpcDeviceSerial() {
        return livingIpcDeviceSerial;
    }


    public boolean isHasCamera() {
        return hasCamera;
    }

    public void setHasCamera(boolean hasCamera) {
        this.hasCamera = hasCamera;
    }

    public String[] getCameras() {
        return cameras;
    }

    /**
     * Stores the split camera ids, then walks them in order and, for each one, walks the shared
     * device list, skipping offline devices. The field compared depends on device type: barcode
     * for type 4, IPC serial for 1001 and 1002, and P2P serial for 1101 to 1104; other types never
     * match. The first match sets livingIpcDeviceSerial and returns, so earlier entries in the
     * string win. With no match or an empty device list, the serial keeps its previous value.
     */
    public void setCameras(String cameras) {
        String[] tempImagePath=cameras.split(",");
        this.cameras = tempImagePath;

        if (this.cameras!=null&&this.cameras.length>0){
            List<SingleDevice> ss=PreDeviceHelper.getI().getDeviceList();
            if (ss!=null&&ss.size()>0){
                for (String c:tempImagePath){
                    for (SingleDevice s:ss){
                        if (!s.getIsOnline()) continue;
                        switch (s.getType()){
                            case 4:
                                // String.valueOf turns a null field into the text "null", so the
                                // comparison does not throw for devices lacking that field.
                                if (String.valueOf(s.getBarcode()).equals(c)){
                                    this.livingIpcDeviceSerial =s.getBarcode();
                                    return;

                                }
                                break;
                            case 1001:
                            case 1002:
                                if (String.valueOf(s.getIpcDeviceSerial()).equals(c)){
                                    this.livingIpcDeviceSerial =s.getIpcDeviceSerial();
                                    return;

                                }
                                break;
                            case 1101:
                            case 1102:
                            case 1103:
                            case 1104:
                                if (String.valueOf(s.getP2pSerialNum()).equals(c)){
                                    this.livingIpcDeviceSerial =s.getP2pSerialNum();
                                    return;

                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Leaves out hasRead, hasViewVideo and livingIpcDeviceSerial, and prints array fields element
     * by element.
     */
    @Override
    public String toString() {
        return "T1Event{" +
                "partType=" + partType +
                ", eventRecordId=" + eventRecordId +
                ", userId=" + userId +
                ", companyCode=" + companyCode +
                ", type=" + type +
                ", deviceId=" + deviceId +
                ", deviceName='" + deviceName + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", devicePartId=" + devicePartId +
                ", partName='" + partName + '\'' +
                ", partBarcode='" + partBarcode + '\'' +
                ", partLocation='" + partLocation + '\'' +
                ", alarmTime=" + alarmTime +
                ", description='" + description + '\'' +
                ", addOn=" + addOn +
                ", alarmType=" + alarmType +
                ", triggerType=" + triggerType +
                ", hasImage=" + hasImage +
                ", imagePath=" + Arrays.toString(imagePath) +
                ", hasView=" + hasView +
                ", deviceType=" + deviceType +
                ", hasVideo=" + hasVideo +
                ", videoPath=" + Arrays.toString(videoPath) +
                ", hasCamera=" + hasCamera +
                ", cameras=" + Arrays.toString(cameras) +
                '}';
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }
}
