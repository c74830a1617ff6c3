/*
 * Sends REST requests for one kind of alarm device through the shared HttpUtil and turns the
 * replies into calls on an OnManageCallBack. Each request is tagged with an Action ordinal as its
 * event code. onSuccess maps that code back to an Action and picks what the listener receives: a
 * parsed F1, a list of T1Event, a Boolean for deletes, or null. The token read at construction
 * goes with every request, and every request first registers this object as HttpUtil's callback.
 * Parsed device info is also kept in the static f1 field, which all instances share.
 */
package com.norrolor.control;

import com.google.gson.Gson;
import com.norrolor.helper.JsonHelper;
import com.norrolor.helper.Lg;
import com.norrolor.http.HttpUtil;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.F1;
import com.ralsanix.T1Event;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class F1Manage implements HttpUtil.OnHttpCallback {
   private String TAG=F1Manage.class.getName();
   private HttpUtil.OnManageCallBack callBack;
 private   HttpUtil util ;
    /**
     * Overwritten by every successful GetDeviceInfo reply; because it is static, all instances
     * share it.
     */
    public static F1 f1;
    /**
     * Read only once, in the constructor, so a token stored later is not seen by this instance.
     */
    private String tokey;

    public F1Manage(HttpUtil.OnManageCallBack callBack2){
        this.callBack=callBack2;
        util=HttpUtil.getI();
        util.setEntireCallback(this);
        tokey= MySampleDate.get().getStringValue("ToKen");
    }

  /**
   * After this call, replies are only logged: onSuccess returns early and onError skips the
   * listener.
   */
  public void clearListener(){
        callBack=null;
    }

    /**
     * Ordinals double as HTTP event codes, so reordering the constants changes the codes that are
     * sent and matched.
     */
    public enum Action{
        GetDeviceInfo,GetEvent,Operating, OperatingAlarm,OperatingDisarm,EditName,EditSirenDuration,EditSirenVolume,EditSensibility,Delete;

        /**
         * Linear search by ordinal; returns null for any value outside 0 to 9.
         */
        public static Action getInstance(int value) {
            for (Action type : Action.values()) {
                if (type.ordinal() == (value)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Arm and disarm are both sent with the Operating event code, so onSuccess handles them as
     * Operating. Any other action sends an empty parameter map.
     */
    public void doArmOperating(int id,Action action){
        HashMap<String, String> params = new HashMap<>();
        switch (action) {

            case OperatingAlarm: //布防
                params.put("defendState", String.valueOf(1));

                break;
            case OperatingDisarm://撤防
                params.put("defendState", String.valueOf(3));
                break;

        }


        // Set again before each request, because other managers call setEntireCallback on the same
        // HttpUtil instance.
        util.setEntireCallback(this);
        util.Put("devices/" + id, params, Action.Operating.ordinal(), tokey);
    }

public void getDeviceInfo(String id){
    util.setEntireCallback(this);
    util.Get("devices/"+id,null,Action.GetDeviceInfo.ordinal(),tokey);

}

public void getEventHistory(F1 f1,int page){
    if (f1!=null){
        HashMap<String,String> values=new HashMap<>();
        // Pages start at 1 and hold 20 events each: page 3 gives start (3-1)*20 = 40 and limit 20.
        // A null f1 sends nothing, and no callback follows.
        values.put("start",String.valueOf((page-1)*20));
        values.put("limit","20");
        values.put("triggerType","4");
        values.put("deviceId",f1.getDeviceId()+"");
        util.setEntireCallback(this);
        util.Get("events",values,Action.GetEvent.ordinal(),tokey);

    }
}

/**
 * Each edit method sends a PUT to devices/{deviceId} carrying one field read from f1, tagged with
 * its own Action so that onSuccess can tell them apart.
 */
public void editName(F1 f1){
        HashMap<String,String> params=new HashMap<>();
        params.put("name",String.valueOf(f1.getName()));
        util.setEntireCallback(this);
        util.Put("devices/"+f1.getDeviceId(),params,Action.EditName.ordinal(),tokey);
}

    public void editSirenVolume(F1 f1){
        HashMap<String,String> params=new HashMap<>();
        params.put("sirenVolume",String.valueOf(f1.getSirenVolume()));
        util.setEntireCallback(this);
        util.Put("devices/"+f1.getDeviceId(),params,Action.EditSirenVolume.ordinal(),tokey);
    }
    public void editSirenDuration(F1 f1){
        HashMap<String,String> params=new HashMap<>();
        params.put("sirenDuration",String.valueOf(f1.getSirenDuration()));
        util.setEntireCallback(this);
        util.Put("devices/"+f1.getDeviceId(),params,Action.EditSirenDuration.ordinal(),tokey);
    }
    public void editSensibility(F1 f1){
        HashMap<String,String> params=new HashMap<>();
        params.put("sensibility",String.valueOf(f1.getSensibility()));
        util.setEntireCallback(this);
        util.Put("devices/"+f1.getDeviceId(),params,Action.EditSensibility.ordinal(),tokey);
    }

    public void deleteT1(F1 f1){
        util.setEntireCallback(this);
        util.Del("devices/"+f1.getDeviceId(),null,Action.Delete.ordinal(),tokey);
    }

    @Override
    public void onSuccess(int successCode, String result, int eventCode) {
        Lg.i(TAG," onSuccess result:"+result);
        if (callBack==null) return;
        Action action=Action.getInstance(eventCode);
        switch (action){
          case GetDeviceInfo:


              try {
                  // A parse failure reports -4 with a null payload instead of the HTTP code.
                  f1=new Gson().fromJson(result,F1.class);

                  callBack.onManageListener(successCode,eventCode,f1);
              } catch (Exception e) {
                  e.printStackTrace();
                  callBack.onManageListener(-4,eventCode,null);
              }
              break;
          case Operating:
              callBack.onManageListener(successCode,eventCode,null);
              break;
          case GetEvent:
              try {
                   // parseArray returns an array, which Arrays.asList wraps as a fixed-size list.
                   List<T1Event> temp=Arrays.asList(JsonHelper.parseArray(result,T1Event.class));
                    callBack.onManageListener(successCode,eventCode,temp);
              } catch (Exception e) {
                  e.printStackTrace();
                  callBack.onManageListener(-4,eventCode,null);
              }
              break;
              case EditName:
                  callBack.onManageListener(successCode,eventCode,null);
                  break;
              case EditSirenDuration:
                  callBack.onManageListener(successCode,eventCode,null);
                  break;
              case EditSirenVolume:
                  callBack.onManageListener(successCode,eventCode,null);
                  break;
              case EditSensibility:
                  callBack.onManageListener(successCode,eventCode,null);
                  break;
              case Delete:
                  // The listener receives a Boolean: whether the body carries "result":1.
                  callBack.onManageListener(successCode,eventCode,result.contains("\"result\":1"));
                  break;

      }


    }

    @Override
    public void onError(int errorCode, String result, int eventCode) {
        Lg.i(TAG," onError result:"+ComBase.transferUTF8(result));
        if (callBack!=null){
            // The event code is replaced by -1 and the raw body becomes the payload, so the code
            // alone does not tell listeners which request failed.
            callBack.onManageListener(errorCode,-1,result);
        }
    }
}
