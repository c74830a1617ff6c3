/*
 * Manages linkage rules, in which an event from a trigger device makes a response device act,
 * through REST calls on devices/link. The add, update, enable, delete, getSingle and getList
 * methods build parameter maps, register this singleton as the HttpUtil callback and send the
 * request tagged with an ACTION ordinal. onSuccess and onError read that ordinal back to choose
 * the listener payload. add and update convert the stored start and end timestamps into seconds of
 * the day and derive the end repeat value. The static helpers map TRIGGER and RESPONSE constants
 * to picker positions and to display strings chosen by the upper nibble of a fitting type.
 */
package com.norrolor.control;

import android.content.Context;

import com.norrolor.R;
import com.norrolor.data.SingleDevice;
import com.norrolor.helper.JsonHelper;
import com.norrolor.helper.Lg;
import com.norrolor.http.HttpUtil;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.Interconnected;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/*
 * 智能连接控制管理
 * */
public class InterconnectedManage implements HttpUtil.OnHttpCallback {
    private String TAG=getClass().getSimpleName();
    /**
     * The one shared instance, created by the first getInstance call.
     */
    private  static  InterconnectedManage manage=null;
   private HttpUtil util = HttpUtil.getI();


       /**
        * Holds the array parsed from the last successful getList reply; because it is static,
        * every caller sees the same array.
        */
       public  static  Interconnected[] infos=null;
       private  HttpUtil.OnManageCallBack mCallBack;
    private String tokey;
    private InterconnectedManage(Context context) {
    }
    public static InterconnectedManage getInstance(Context context){
    if (manage==null)
         manage=new InterconnectedManage(context);
        // The token is read again on every getInstance call, so a token saved after the instance
        // was created is used by later requests.
        manage.tokey= MySampleDate.get().getStringValue("ToKen");
        return manage;
    }

    public void setmCallBack(HttpUtil.OnManageCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    /**
     * These ordinals are the event codes passed to HttpUtil and compared in onSuccess and onError;
     * enable also sends the update code.
     */
    public enum ACTION{add,update,delete,getSingle,getList}//分别对应 OnHttpCallback json结果中的EventCode 和Manage中的eventCode

    /*
    * 对于联动的条件和联动动作到底是名称还是枚举值，值得后期推敲，现阶段统一使用枚举值
    * 添加一个联动条件
    * */
    public  void add(Interconnected interconnected ){
        util.setEntireCallback(this);
        HashMap<String,String> values=new HashMap<>();
        values.put("name",interconnected.getName());
        // A new linkage is always sent as enabled.
        values.put("linkEnable",String.valueOf(true));
        values.put("triggerDeviceId",String.valueOf(interconnected.getTriggerDeviceId()));
        // A part id of -1 means no part, and then the key is left out.
        if (interconnected.getTriggerPartId()!=-1)
        values.put("triggerPartId",String.valueOf(interconnected.getTriggerPartId()));
        values.put("triggerCondition",String.valueOf(interconnected.getTrigger().getValue()));
        values.put("responseDeviceId",String.valueOf(interconnected.getResponseDeviceId()));
        values.put("responseType",String.valueOf(interconnected.getResponse().getValue()));
        // The stored value is in seconds, so it is multiplied by 1000 for Date. Only the hour and
        // minute of the resulting time are kept, so 08:30:45 becomes 8*3600+30*60 = 30600 and the
        // seconds are dropped.
        Calendar startTimeC=T1Manage.getChinaStandarTime(new Date(interconnected.getLinkStart()*1000));//秒转换为毫秒
        int startTime=(startTimeC.get(Calendar.HOUR_OF_DAY))*60*60+(startTimeC.get(Calendar.MINUTE))*60;
        Calendar endTimeC=T1Manage.getChinaStandarTime(new Date(interconnected.getLinkEnd()*1000));
        int endTime=(endTimeC.get(Calendar.HOUR_OF_DAY))*60*60+(endTimeC.get(Calendar.MINUTE))*60;
        // Both values lie between 0 and 86340, so the modulo leaves them unchanged. An equal start
        // and end, such as 09:00 and 09:00, is widened to the whole day, 0 to 86400.
        if ( startTime%(60*60*24)==endTime%(60*60*24)){ //一天时间
            startTime=0;endTime=86400;

        }
        int unDefend=interconnected.getLinkStartRepeat();
        // A window that ends at or before its start crosses midnight, for example 22:00 (79200) to
        // 06:00 (21600). In that case the end repeat is derived from the start repeat with
        // changeSelect. The whole-day case never reaches this branch, because 0 is below 86400.
        if (startTime>=endTime){ //跨天
            unDefend=T1Manage.changeSelect(interconnected.getLinkStartRepeat(),false);
        }

        values.put("linkStart",String.valueOf(startTime));
        values.put("linkEnd",String.valueOf(endTime));
        // The start repeat is sent unchanged; only linkEndRepeat can differ from it.
        values.put("linkStartRepeat",String.valueOf(interconnected.getLinkStartRepeat()));
        values.put("linkEndRepeat",String.valueOf(unDefend));


        util.Post("devices/link",values,ACTION.add.ordinal(),tokey);
    }

    /*
    * 修改联动
    * */
    public void update(Interconnected interconnected){
        util.setEntireCallback(this);
        HashMap<String,String> values=new HashMap<>();
        values.put("name",interconnected.getName());
        values.put("linkEnable",String.valueOf(interconnected.isLinkEnable()));
        // When the enum is null, the raw triggerCondition number is sent instead; responseType
        // below falls back the same way.
        if (interconnected.getTrigger()!=null)
            values.put("triggerCondition",String.valueOf(interconnected.getTrigger().getValue()));
        else values.put("triggerCondition",String.valueOf(interconnected.getTriggerCondition()));
        if (interconnected.getResponse()!=null)
            values.put("responseType",String.valueOf(interconnected.getResponse().getValue()));
        else values.put("responseType",String.valueOf(interconnected.getResponseType()));
        // Same time-of-day and midnight handling as in add.
        Calendar startTimeC=T1Manage.getChinaStandarTime(new Date(interconnected.getLinkStart()*1000));//秒转换为毫秒
        int startTime=(startTimeC.get(Calendar.HOUR_OF_DAY))*60*60+(startTimeC.get(Calendar.MINUTE))*60;
        Calendar endTimeC=T1Manage.getChinaStandarTime(new Date(interconnected.getLinkEnd()*1000));
        int endTime=(endTimeC.get(Calendar.HOUR_OF_DAY))*60*60+(endTimeC.get(Calendar.MINUTE))*60;
        if ( startTime%(60*60*24)==endTime%(60*60*24)){ //一天时间
            startTime=0;endTime=86400;

        }
        int unDefend=interconnected.getLinkStartRepeat();
        if (startTime>=endTime){ //跨天
            unDefend=T1Manage.changeSelect(interconnected.getLinkStartRepeat(),false);
        }

        values.put("linkStart",String.valueOf(startTime));
        values.put("linkEnd",String.valueOf(endTime));
        values.put("linkStartRepeat",String.valueOf(interconnected.getLinkStartRepeat()));
        values.put("linkEndRepeat",String.valueOf(unDefend));
        // Unlike add, no trigger or response device ids are sent, and the request is a PUT to the
        // linkage's own id.
        util.Put("devices/link/"+interconnected.getDeviceLinkId(),values,ACTION.update.ordinal(),tokey);
    }

    /*
    *
    * 联动使能
    * */
    public void enable(boolean enable,Interconnected interconnected){
        // Sends only name, linkEnable and responseType, tagged as update, so the listener cannot
        // tell an enable from a full update.
        util.setEntireCallback(this);
        HashMap<String,String> values=new HashMap<>();
        values.put("name",interconnected.getName());
        values.put("linkEnable",String.valueOf(enable));
        if (interconnected.getResponse()!=null)
            values.put("responseType",String.valueOf(interconnected.getResponse().getValue()));
        else values.put("responseType",String.valueOf(interconnected.getResponseType()));
        util.Put("devices/link/"+interconnected.getDeviceLinkId(),values,ACTION.update.ordinal(),tokey);
    }
    /*
    *删除智能连接
    * */
    public void delete(int id){
        util.setEntireCallback(this);
        util.Del("devices/link/"+id,null,ACTION.delete.ordinal(),tokey);
    }

    /*根据id获取智能连接
    * */
    public void getSingle(int id){
        util.setEntireCallback(this);
        util.Get("devices/link/"+id,null,ACTION.getSingle.ordinal(),tokey);
    }
    /*
    * 获取我的智能连接列表
    * 如果limit是空值 默认是10 条
    * */
    public void getList(int page,int... limit){
        util.setEntireCallback(this);
        HashMap<String,String> values=new HashMap<>();
        // The page value is sent as the start as it is, without being multiplied by the limit.
        values.put("start",String.valueOf(page));
        // Only the first extra argument is used as the limit; if none is given, the limit is 10.
        values.put("limit",limit.length==0?String.valueOf(10):String.valueOf(limit[0]));
        util.Get("devices/link",values,ACTION.getList.ordinal(),tokey);
    }


    @Override
    public void onSuccess(int successCode, String result, int eventCode) {
        Lg.i(TAG, successCode + " onSuccess result:" + result);
        // The list is stored in infos even when no listener is set.
        if (eventCode==ACTION.getList.ordinal()){
            infos=JsonHelper.parseArray(result,Interconnected.class);

        }
        if (mCallBack!=null){
            if (eventCode==ACTION.add.ordinal()){
                mCallBack.onManageListener(successCode,eventCode,true);
            } else if (eventCode==ACTION.delete.ordinal()){
                mCallBack.onManageListener(successCode,eventCode,true);
            }else if (eventCode==ACTION.update.ordinal()){
                mCallBack.onManageListener(successCode,eventCode,true);
            }else if (eventCode==ACTION.getSingle.ordinal()){

            }else if (eventCode==ACTION.getList.ordinal()){
                // The body is parsed a second time, so the listener gets a separate array from the
                // one kept in infos.
                Interconnected[] datas= com.norrolor.helper.JsonHelper.parseArray(result,Interconnected.class);
                mCallBack.onManageListener(successCode,eventCode,datas);
            }

        }
    }

    @Override
    public void onError(int errorCode, String result, int eventCode) {
        Lg.i(TAG, errorCode + " onError result:" + result);
        if (mCallBack!=null){
            // Failures report -1 and false; the HTTP error code and body are only logged.
            if (eventCode==ACTION.add.ordinal()){
                mCallBack.onManageListener(-1,eventCode,false);
            } else if (eventCode==ACTION.delete.ordinal()){
                mCallBack.onManageListener(-1,eventCode,false);
            }else if (eventCode==ACTION.update.ordinal()){
                mCallBack.onManageListener(-1,eventCode,false);
            }else if (eventCode==ACTION.getSingle.ordinal()){

            }else if (eventCode==ACTION.getList.ordinal()){
                mCallBack.onManageListener(-1,eventCode,false);
            }

        }
    }

    /**
     * value is the server's trigger code and position is the index in the condition picker. alarm,
     * tamperOFF and tamperON all share position 0.
     */
    public enum  TRIGGER{
        alarm(100,0), valveON(102,1),valveOFF(101,2),tamperOFF(121,0),
        tamperON(122,0);

     private    int value;
        private  int position;
     TRIGGER(int value,int position){
         this.value=value;this.position=position;
     }

        public int getValue() {
            return value;
        }

        public int getPosition() {
            return position;
        }

        /**
         * Returns the constant whose server code matches, or null when none does.
         */
        public static TRIGGER getInstance(int value){
            for (TRIGGER type:TRIGGER.values()){
                if (type.getValue()==value) return type;
            }
            return null;
        }
    }

    public enum  RESPONSE{

      /**
       * Positions 0 to 2 follow the order of the list built by getResponseAction.
       */
      takePhoto(101,0),recording(102,1),onlineTV(103,2);

        private int value;
        private int position;

        RESPONSE(int value, int position) {
            this.value = value;
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        public int getValue() {
            return value;
        }
        public static RESPONSE getInstance(int value){
            for (RESPONSE type:RESPONSE.values()){
                if (type.getValue()==value) return type;
            }
            return null;
        }


    }
    /*
    * 获取配件的触发条件列表
    * */
    public static ArrayList<String> getFittingCondition(Context c,int fittingType) {

    // Returns one entry, the arm string, whatever fittingType is.
    ArrayList<String> nameSet=new ArrayList<>();


        nameSet.add(c.getString(R.string.t1_arm));


    return nameSet;

}

    public static  String getFittingConditionString(Context context,int fittingType,TRIGGER trigger){
        Context c=context;
        String action=  c.getString(R.string.t1_arm);
        // The upper four bits give the fitting category: 0x31 gives 3 and 0x15 gives 1. Categories
        // 1 and 2 use the infrared strings. Category 3 uses the door strings for exactly 0x31 and
        // the magnetic strings otherwise. Any other category or trigger keeps the arm string.
        byte fi=(byte)(fittingType>>4&0x0F);
        if (fi==1||fi==2){
            switch (trigger){
                case valveON: action= c.getString(R.string.t1_fitting_infrared_open);break;
                case valveOFF: action= c.getString(R.string.t1_fitting_infrared_close);break;
                default:break;
            }

        }
        else if (fi==3){
            if (fittingType==0x31){
                switch (trigger){
                    case valveON: action= c.getString(R.string.t1_fitting_action_statue_door_open);break;
                    case valveOFF: action= c.getString(R.string.t1_fitting_action_statue_door_close);break;
                    default:break;
                }
            }else{
                switch (trigger){
                    case valveON: action= c.getString(R.string.t1_fitting_magnetic_open);break;
                    case valveOFF: action= c.getString(R.string.t1_fitting_magnetic_close);break;
                    default:break;
                }
            }
        }
        return action;
    }

    public static TRIGGER getFittingConditionEnum(int position,int t1FittingType){
        byte fi=(byte)((t1FittingType>>4)&0x0F);
        // For categories 1 to 3, position 1 gives valveON and position 2 gives valveOFF. Every
        // other case falls back to alarm, so position 0 maps back to alarm.
        if (fi==1||fi==2||fi==3){
            if (position==1){
                return TRIGGER.valveON;
            }else if (position==2){
                return TRIGGER.valveOFF;
            }
        }

        return TRIGGER.alarm;
    }

    public static  int getFittingConditionPosition(TRIGGER trigger,int t1FittingType){
        int pos=0;
        byte fi=(byte)((t1FittingType>>4)&0x0F);
        // Outside categories 1 to 3 the position is always 0, which matches the single-entry list.
        if (fi==1||fi==2||fi==3){
             pos=  trigger.getPosition();
        }

        return pos;
    }

    public static ArrayList<String> getResponseAction(Context c, SingleDevice singleDevice){

        ArrayList<String> nameSet=new ArrayList<>();
        // The order must match the RESPONSE positions: picture 0, video 1, online TV 2.
        nameSet.add(c.getString(R.string.capturePicture));
        nameSet.add(c.getString(R.string.videos));
        nameSet.add(c.getString(R.string.online_tv));

        return nameSet;


    }

    public static String getResponseActionString(Context c, SingleDevice singleDevice, RESPONSE response){
        String action="" ;

        switch (response) {
            case takePhoto: action=c.getString(R.string.capturePicture);
                break;
            case recording: action=c.getString(R.string.videos); break;
            case onlineTV:  action=c.getString(R.string.online_tv);break;
        }




        return action;
    }

    public static RESPONSE getResponseActionEnum(int position, SingleDevice singleDevice){
        RESPONSE responseType=null ;

        // A position outside 0 to 2 returns null.
        switch (position) {
            case 0: responseType=RESPONSE.takePhoto;
                break;
            case 1: responseType= RESPONSE.recording; break;
            case 2: responseType=RESPONSE.onlineTV; break;

        }
        return responseType;

    }
}
