/*
 * Static lookup from Foscam SDK numeric result codes to localized description strings. The map is
 * filled once in a static initializer from SysApp.context string resources, so that context must
 * be set before this class is first touched. Descriptions stay in the language that was active at
 * class load.
 */
package com.norrolor.p2p.foscam;

import com.norrolor.R;
import com.norrolor.widget.SysApp;

import java.util.HashMap;

/**
 * Foscam所有API常用返回值与常量的映射
 *
 */
public class FoscamApiCommonResult {

    /**
     * Keys are small codes 0..12 plus four high codes; the map is only read after the initializer
     * runs.
     */
    private static HashMap<Integer,String> fosResultDescription = new HashMap<Integer,String>();

    static{
        fosResultDescription.put(0, SysApp.context.getString(R.string.FosResult_FOSCMDRET_OK));
        fosResultDescription.put(1, SysApp.context.getString(R.string.FosResult_FOSCMDRET_FAILD));
        fosResultDescription.put(2, SysApp.context.getString(R.string.FosResult_FOSUSRRET_USRNAMEORPWD_ERR));
        fosResultDescription.put(3, SysApp.context.getString(R.string.FosResult_FOSCMDRET_EXCEEDMAXUSR));
        fosResultDescription.put(4, SysApp.context.getString(R.string.FosResult_FOSCMDRET_NO_PERMITTION));
        fosResultDescription.put(5, SysApp.context.getString(R.string.FosResult_FOSCMDRET_UNSUPPORT));
        fosResultDescription.put(6, SysApp.context.getString(R.string.FosResult_FOSCMDRET_BUFFULL));
        fosResultDescription.put(7, SysApp.context.getString(R.string.FosResult_FOSCMDRET_ARGS_ERR));
        fosResultDescription.put(8, SysApp.context.getString(R.string.FosResult_FOSCMDRET_UNKNOW));
        fosResultDescription.put(9, SysApp.context.getString(R.string.FosResult_FOSCMDRET_NOLOGIN));
        fosResultDescription.put(10, SysApp.context.getString(R.string.FosResult_FOSCMDRET_NOONLINE));
        fosResultDescription.put(11, SysApp.context.getString(R.string.FosResult_FOSCMDRET_ACCESSDENY));
        fosResultDescription.put(12, SysApp.context.getString(R.string.FosResult_FOSCMDRET_DATAPARSEERR));


        // The high codes lie far above the small range; for example, 0x0FF00000 = 267386880 maps
        // to the timeout text.
        fosResultDescription.put(0x0FD00000, SysApp.context.getString(R.string.FosResult_FOSCMDRET_APITIMEERR));
        fosResultDescription.put(0x0FE00000, SysApp.context.getString(R.string.FosResult_FOSCMDRET_INTERFACE_CANCEL_BYUSR));// 触发事件:用户取消接口操作
        fosResultDescription.put(0x0FF00000, SysApp.context.getString(R.string.FosResult_FOSCMDRET_TIMEOUT));// 代表:超时
        fosResultDescription.put(0x0f000000, SysApp.context.getString(R.string.FosResult_FOSCMDRET_HANDLERERROR));// 代表:handler错误



    }


    //根据值获取对应枚举常量的字符串名(描述)
    public static String lookUp(Integer key){
        // Returns null for any code not put above, such as 13, and also for a null key.
        return fosResultDescription.get(key);
    }
}
