/*
 * Static helpers shared across the app: network checks through ConnectivityManager, conversion
 * between JSON text and string maps, checks on phone numbers, e-mail addresses and hex strings,
 * dp-to-pixel sizing, and small UI and system tasks such as hiding the keyboard, sizing a
 * ListView, copying to the clipboard and drawing QR codes. The static fields hold screen, phone
 * and settings values that other code writes and reads, so every caller sees the same values.
 * Background work goes to one shared fixed thread pool, and results reach the UI thread as Handler
 * messages built by sendMsg. Several helpers read SysApp.context, which must be set before they
 * run.
 */
package com.ralsanix;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norrolor.R;
import com.norrolor.helper.FileHelper;
import com.norrolor.helper.Lg;
import com.norrolor.helper.UserManageHelper;
import com.norrolor.widget.SysApp;

import in.srain.cube.image.ImageLoaderFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共工具类
 *
 */
public class ComBase {

    public static boolean HAS_NET;//是否连接网络
    public static boolean HAS_NOTIFICATIONS = false;

    public static final String PACKAGE_NAME = "com.hnapp";//包路径
    public static final String CHECK_POINT = "/hnn/";//sd卡的根目录

    public static int NET_FAIL_REMIND_RES = R.string.Sys_net_fail;  //网络错误提示的资源id
    public static boolean EZ_ENABLE=false;

    private boolean isCn = false;

    public static boolean isActivation=false;

    private static String TAG = "ComBase";

    public static int UID = 0;

    /**
     * Stays 0 until other code stores the screen height; SCREEN_WIDTH below works the same way.
     */
    public static int SCREEN_HEIGHT;

    public static int SCREEN_WIDTH;

    public static String PHONE_BRAND = "";

    public static String PHONE_TYPE = "";

    public static String PHONE_ANDROID = "";

    public static String PHONE_SIZE = "";

    public static boolean flowRemind = false;
    public static int flowRemindLimit = 0;
    public static boolean pushRemind = false;
    public static boolean pushMessageRemind = false;
    public static boolean pushWindowRemind = false;
    public static boolean bootAutoAccept = false;
    public static boolean saveDeviceInfo = false;


    public static int mode = 1;

    /**
     * 密度系数
     */
    public static float DPI = 0f;

    private boolean isWifi = false;
    private boolean isNew = false;

    public enum UseBehave {
        Register, Change, Forget
    }

    /**
     * One pool of ten threads for the whole process, created when the class loads. runInThead
     * submits work to it, so at most ten tasks run at once and any further tasks wait in the
     * pool's queue.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(10); // 固定十个线程来执行任务

    /**
     * Private, so no other class can create an instance. It sets isCn when the locale's country
     * code contains "CN" and logs that code.
     */
    private ComBase(Context context) {
        String language = context.getResources().getConfiguration().locale.getCountry();

        if (language.contains("CN")) {
            isCn = true;
        }

        Log.i(TAG, language);
    }




    /**
     * 获取是否连接wifi
     *
     * @param context
     * @return
     */
    public static boolean hasWifi(Context context) {

        // A Wi-Fi link that is still being set up already counts as true. A device with no Wi-Fi
        // network info gets null here and returns false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return info != null ? info.isConnectedOrConnecting() : false;
    }

    public static boolean hasNetConnt(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //检查网络连接，如果无网络可用，就不需要进行连网操作等
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // The network must be fully connected; connecting is not enough. No active network gives
        // null and false.
        return networkInfo != null ? networkInfo.isConnected() : false;
    }

    public static boolean hasMobileConnt(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // No mobile network info, as on a device without mobile data, returns false.
        if (info != null) {
            Log.i(TAG, "移动网络：" + info.getSubtypeName());

            // Only subtypes above 1 count, so subtype 0 or 1 returns false even while the mobile
            // link is up.
            return info.getSubtype() > 1;
        }

        return false;
    }

    /**
     * Returns null for null, empty or malformed text and logs the parse error, so callers treat
     * null as "no data".
     */
    private static JSONArray convertJsonArray(String jsonArray) {
        JSONArray jA = null;

        if (jsonArray != null && !jsonArray.isEmpty()) {
            try {
                jA = new JSONArray(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jA;
    }

    /**
     * 将json数组转换成map列表
     *
     * @param jsonArray
     * @return
     */
    public static ArrayList<HashMap<String, String>> transToMapList(String jsonArray) {

        // Null, empty or malformed input leaves array null, so the result is an empty list rather
        // than null.
        JSONArray array = convertJsonArray(jsonArray);

        ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

        if (array != null) {
            String key = "";
            String value = "";

            for (int index = 0; index < array.length(); index++) {

                HashMap<String, String> singleMap = null;
                try {
                    // Each element must be a JSON object. For any other element, getJSONObject
                    // throws before singleMap is created, so that element is skipped and the loop
                    // goes on: [{"a":1},5] yields one map, {a="1"}.
                    JSONObject value1 = array.getJSONObject(index);

                    Iterator<String> it = value1.keys();
                    singleMap = new HashMap<String, String>();

                    while (it.hasNext()) {
                        key = it.next();
                        // getString turns numbers and booleans into text, so every map value is a
                        // String.
                        value = value1.getString(key);
                        singleMap.put(key, value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (singleMap != null) {
                    result.add(singleMap);
                }
            }
        }

        return result;
    }

    /**
     * 将json数组转换成map列表
     *
     * @param array
     * @return
     */
    public static ArrayList<HashMap<String, String>> transToMapList(JSONArray array) {
        // Same loop as the String overload, for an array that is already parsed; a null array
        // gives an empty list.
        ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

        if (array != null) {
            String key = "";
            String value = "";

            for (int index = 0; index < array.length(); index++) {

                HashMap<String, String> singleMap = null;
                try {
                    JSONObject value1 = array.getJSONObject(index);

                    Iterator<String> it = value1.keys();
                    singleMap = new HashMap<String, String>();

                    while (it.hasNext()) {
                        key = it.next();
                        value = value1.getString(key);
                        singleMap.put(key, value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (singleMap != null) {
                    result.add(singleMap);
                }
            }
        }

        return result;
    }

    /**
     * map转换成json
     *
     * @param map
     * @return
     */
    public static String tranToJson(HashMap map) {
        String jsonS = "";

        if (map != null) {
            // Each key is cast to String, so a map with keys of any other type throws
            // ClassCastException. A null map returns "" and an empty map returns "{}".
            Iterator it = map.keySet().iterator();
            JSONObject json = new JSONObject();
            String key = "";

            while (it.hasNext()) {
                key = (String) it.next();

                try {
                    json.put(key, map.get(key));
                } catch (JSONException e) {
                    Lg.e(TAG, " Map对像转成Json String 异常");
                    e.printStackTrace();
                    // A value that JSONObject rejects stops the whole conversion and returns "",
                    // never a partial object.
                    return "";
                }

            }

            jsonS = json.toString();
        }

        return jsonS;
    }

    /**
     * json字符串转换成HashMap
     *
     * @param jsonStr
     * @return
     */
    public static HashMap<String, String> transHashMap(String jsonStr) {
        HashMap<String, String> result = null;

        // Null input gives an empty map, but malformed JSON gives null (see the catch below), so
        // callers must handle both results.
        if (jsonStr == null) {
            return new HashMap<String, String>();
        }

        result = new HashMap<String, String>();

        try {
            JSONObject json = new JSONObject(jsonStr);
            Iterator<String> it = json.keys();

            String key = "";
            String value = "";
            Class clzs = null;

            while (it.hasNext()) {
                key = it.next();

                clzs = json.get(key).getClass();

                // Only boolean, number and string values are kept; nested objects, arrays and JSON
                // null are dropped. For example, {"a":1,"b":{"c":2}} becomes {a="1"}.
                boolean isS = isSingle(clzs);

                if (isS == true) {
                    value = json.getString(key);
                    result.put(key, value);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "transHashMap error!");
            result = null;
        }
        return result;
    }


    /**
     * 判断是否为简单类型
     *
     * @param params
     * @return
     */
    public static boolean isSingle(Class<?> params) {
        // Used by transHashMap to decide which JSON values to keep. It is true for primitive or
        // boxed booleans, numbers, strings and chars, and a null class gives false.
        return isBoolean(params) || isNumber(params) || isString(params);
    }

    public static boolean isBoolean(Class<?> params) {
        if (params == null) {
            return false;
        }

        return boolean.class.isAssignableFrom(params)
                || Boolean.class.isAssignableFrom(params);
    }

    public static boolean isNumber(Class<?> params) {

        if (params == null) {
            return false;
        }

        // Number.class already covers every boxed number type. The primitive classes are listed as
        // well because int.class and the like are not subclasses of Number.
        return byte.class.isAssignableFrom(params) || Byte.class.isAssignableFrom(params)
                || long.class.isAssignableFrom(params) || Long.class.isAssignableFrom(params)
                || float.class.isAssignableFrom(params) || Float.class.isAssignableFrom(params)
                || double.class.isAssignableFrom(params) || Double.class.isAssignableFrom(params)
                || short.class.isAssignableFrom(params) || Short.class.isAssignableFrom(params)
                || int.class.isAssignableFrom(params) || Integer.class.isAssignableFrom(params)
                || Number.class.isAssignableFrom(params);
    }

    public static boolean isString(Class<?> params) {
        if (params == null) {
            return false;
        }

        // char and Character count as strings here as well.
        return String.class.isAssignableFrom(params) || char.class.isAssignableFrom(params)
                || Character.class.isAssignableFrom(params);
    }

    /**
     * 将秒级时间戳转换成具体日期
     * @return
     */
    public static String transDate(String time){
        String rtn = "";
        try{
            // Seconds times 1000 gives milliseconds for Date; input of "90" becomes 90000 ms. Null
            // or non-numeric input is caught and "" is returned. The text is formatted in the
            // device's default time zone.
            Long d = Long.parseLong(time) * 1000;
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm:ss");
            rtn = sdf.format(new Date(d));
        }catch(Exception e){}

        return rtn;
    }

    /**
     * 隐藏键盘
     *
     * @param context
     */
    public static void hideInputMethod(Activity context) {
        // There must be a focused view that has a window token; with nothing focused the call does
        // nothing.
        if (context.getCurrentFocus() != null && context.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * 将iso-8859-1编码的字符串按utf-8重新解码
     *
     * @param str
     * @return
     */
    public static String transferUTF8(String str) {
        String transfer = "";

        try {
            // Turns each char back into one ISO-8859-1 byte and decodes those bytes again as
            // UTF-8. A null str throws NullPointerException, and "" is returned only if a charset
            // is unsupported.
            transfer = new String(str.getBytes("iso-8859-1"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return transfer;
    }

    /**
     * 讲dip、dp单位转换成px
     *
     * @param context
     * @param dip
     * @return
     */
    public static int dip2px(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest int. Density 1.5
        // with dip 3 gives 4.5 + 0.5 = 5; dip 10 gives 15.5, which is cast to 15.
        return (int) (dip * scale + 0.5);
    }

    /**
     * 获得用户文件保存路径
     *
     * @return
     */
    public static String getFilePath(Context context) {
        // A separate folder for each user under external storage, named by the current user id.
        String pathNo = "/hnn/userDate/" + UserManageHelper.getUserId();

        String filePath = FileHelper.getExternalSdCardPath() + pathNo + File.separator;

        File fileMkdir = new File(filePath);
        // If the folder already exists, or mkdirs fails, the path is returned with its trailing
        // separator. Only a successful mkdirs replaces it with the absolute path, which has no
        // trailing separator, so callers cannot count on one.
        if (fileMkdir.exists()) {
        } else {
            if (fileMkdir.mkdirs())
                filePath = fileMkdir.getAbsolutePath();
        }

        return filePath;
    }

    public static void sendMsg(int action, Handler mHandler) {
        // A null handler makes the call a no-op. Message.obtain reuses a pooled message, and the
        // handler's looper thread later delivers it to handleMessage.
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = action;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Same as the overload above, but params travels in msg.obj and the receiver must cast it
     * back.
     */
    public static void sendMsg(int action, Object params, Handler mHandler) {
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = action;
            msg.obj = params;
            mHandler.sendMessage(msg);
        }
    }

    public static void runInThead(Runnable runnable) {
        executorService.execute(runnable);
    }

    /**
     * dp装换成px
     *
     * @param dp
     * @return
     */
    public static int dp2pix(float dp) {
        // Reads the static DPI, which is 0 until other code sets it, so calls made before then
        // return 0. The cast truncates: DPI 2 and dp 1.7 give 3.
        return (int) (DPI * dp);
    }


    /**
     * Call it only after an adapter is set; with no adapter the list's height is left as it is.
     */
    public static void setListViewHeight(ListView list) {
        ListAdapter listAdapter = list.getAdapter();

        if (listAdapter != null) {
            int count = listAdapter.getCount();
            int allHeight = 0;

            for (int index = 0; index < count; index++) {
                // Each row is built fresh through the adapter and measured just to find its
                // height.
                View itemView = listAdapter.getView(index, null, list);
                itemView.measure(1, 1);

                allHeight += itemView.getMeasuredHeight();
            }

            ViewGroup.LayoutParams layop = list.getLayoutParams();
            // The height is the sum of the row heights, plus the dividers between rows, plus both
            // paddings. Three 40 px rows, a 2 px divider and 8 px of padding top and bottom give
            // 120 + 4 + 16 = 140.
            layop.height = allHeight + (list.getDividerHeight() * (listAdapter.getCount() - 1)) + list.getPaddingTop() + list.getPaddingBottom();
            list.setLayoutParams(layop);
        }
    }


    public static boolean isConn(Context context) {
        boolean bisConnFlag = false;
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conManager.getActiveNetworkInfo();

        if (network != null) {
            // Unlike hasNetConnt, this checks isAvailable rather than isConnected, so it can
            // return true for a network that is not yet connected.
            bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
        }

        return bisConnFlag;
    }

    /**
     * 验证手机的格式
     *
     * @param mobiles
     * @return
     */
    public static boolean isMobileNO(String mobiles) {

        if (mobiles == null || mobiles.isEmpty()) {
            return false;
        }

        // Exactly eleven digits, with no plus sign, spaces or dashes.
        String telRegex = "^\\d{11}$";//11位数字
        return mobiles.matches(telRegex);
    }

    /**
     * 验证邮箱
     *
     * @param strEmail
     * @return
     */
    public static boolean isEmail(String strEmail) {
        if (strEmail == null || strEmail.isEmpty()) {
            return false;
        }

        // The local part allows letters, digits, _, - and a dot. The domain is either dotted
        // labels or a bracketed three-part numeric prefix. It must end in 2 to 4 letters or 1 to 3
        // digits, with an optional closing bracket.
        String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);

        return m.matches();
    }

    /**
     * 检查16进制字符
     *
     * @param hex
     * @return
     */
    public static boolean isHex(String hex) {
        // A null hex throws NullPointerException. The empty string returns false because + needs
        // at least one character.
        return hex.matches("^[0-9a-fA-F]+$");
    }

    /**
     * 初始化ImageLoad路径
     *
     * @param cachePath
     */
    public static void setCubeCachePath(String cachePath) {
        // SysApp.context must be set first. The second argument is 1024 * 10, and the file cache
        // keeps the library's default size.
        ImageLoaderFactory.customizeCache(SysApp.context, 1024 * 10, cachePath, ImageLoaderFactory.DEFAULT_FILE_CACHE_SIZE_IN_KB);
    }

    /**
     * 将内容保存到剪切板
     *
     * @param writeMe
     */
    public static void setSysClipboardText(String writeMe) {
        ClipboardManager cm = (ClipboardManager) SysApp.context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is always "Label", and the new clip replaces whatever the clipboard held.
        ClipData mClipData = ClipData.newPlainText("Label", writeMe);
        cm.setPrimaryClip(mClipData);
    }

    /**
     * 创建二维码
     *
     * @param url
     * @return
     */
    public static Bitmap createQRCode(String url, int width, int height) {
        Bitmap bitmap = null;

        try {
            QRCodeWriter writer = new QRCodeWriter();
            // The width and height arrive in dp and are turned into pixels with dip2px before
            // encoding.
            BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, com.ralsanix.ComBase.dip2px(SysApp.context, width), com.ralsanix.ComBase.dip2px(SysApp.context, height));

            // The size is read back from the matrix instead of reusing the requested size, so the
            // pixel array always matches what the writer produced.
            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();
            int[] data = new int[w * h];

            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Fills the array row by row at index y * w + x: set modules become opaque
                    // black and all other pixels opaque white, ready for the ARGB_8888 bitmap.
                    if (bitMatrix.get(x, y))
                        data[y * w + x] = 0xff000000;
                    else
                        data[y * w + x] = 0xffffffff;
                }
            }

            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(data, 0, w, 0, 0, w, h);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}
