/*
 * First step of wireless setup: pre-fills the SSID of the Wi-Fi the phone is on and asks for its
 * password. On Next it checks that Wi-Fi is still connected and the password has at least 8
 * characters. It then caches the password in SmartLinkConstant and starts
 * FoscamSmartLinkIpcActivity with the SSID, password, key-management index and model. onResume
 * puts the cached password back on later visits.
 */
package com.norrolor.p2p.foscam.wirelesssetting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.control.NetControl;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.p2p.foscam.function.FoscamDeviceManager;
import com.norrolor.util.PasswordUtil;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.Tt;

import java.util.List;
import java.util.regex.Pattern;

public class FoscamConfigWifiActivity extends MyBaseActivity {

    private final static String TAG = "FoscamConfigWifiActivity";

    private TextView mTVDeviceModel = null;
    private EditText mEtWifiName = null;
    private EditText mEtWifiPassword = null;
    /**
     * Re-read by isWifiModel on each Next tap, so the intent carries the network connected at that
     * moment.
     */
    private String   mWiFiName     = "";
    private String   mWiFiPassword = "";
    private ImageView mPasswordShowIv = null;
    /**
     * Visibility state for the Wi-Fi password field, flipped before each PasswordUtil call.
     */
    private boolean   isShowPw = false;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_foscam_configwifi );
        initViews();
        getRemoteData();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initButton() {

    }

    @Override
    public void initListView() {

    }

    /**
     * 初始化Views
     */
    private void initViews(){

        /**
         * 公共事件
         */
        OnClickNoDoubleListener onClickNoDoubleListener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick( View view ) {
                switch ( view.getId() ) {
                    case R.id.customizedActionbarUpback:
                        // Closes this screen and returns to whatever started it.
                        finish();
                        break;
                    case R.id.firstAddingDevice_FirstAddBt:
                        goSmartLinkUI();
                        break;
                    case R.id.fistAddingDevice_showPwBt:
                        isShowPw = !isShowPw ;
                        PasswordUtil passwordUtil = new PasswordUtil();
                        passwordUtil.passwordVisibleSwitch(isShowPw, mEtWifiPassword, mPasswordShowIv);
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * AcitonBar事件
         */
        findViewById( R.id.customizedActionbarUpback ).setOnClickListener( onClickNoDoubleListener );
        /**
         *  AcitonBar上的标题
         */
        TextView titleTv = (TextView)findViewById( R.id.customizedActionbarTitle );
        titleTv.setText( getResources().getString( R.string.addingDevice_First_title ) );


        /**
         * 设备型号
         */
        mTVDeviceModel = (TextView)findViewById( R.id.firsAddingDevice_tvDeviceName );
        /**
         * Wifi 名称
         */
        mEtWifiName = (EditText)findViewById( R.id.fistAddingDevice_etWifiName );
        /**
         * Wifi 密码
         */
        mEtWifiPassword = (EditText)findViewById( R.id.fistAddingDevice_etPassword );

        // Must run after mEtWifiName is assigned, since it writes into that field.
        preEditWifiName();

        /**
         * 密码显示按钮
         */
        mPasswordShowIv = (ImageView)findViewById( R.id.fistAddingDevice_showPwBt );
        mPasswordShowIv.setOnClickListener( onClickNoDoubleListener );

        /**
         * 下一步按钮
         */
        findViewById( R.id.firstAddingDevice_FirstAddBt ).setOnClickListener( onClickNoDoubleListener );

    }

    private void getRemoteData(){
        // The model label is a fixed string, the same "P2P" later sent as the devicemodel extra.
        mTVDeviceModel.setText( "P2P" );
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 非首次进入时，填入SmartLinkConstant中缓存的上次WiFi密码
         */
        if ( SmartLinkConstant.firstSmartLink ) {
            SmartLinkConstant.firstSmartLink = false;
        }
        else {
            // An empty cache leaves whatever the field already holds.
            if( !TextUtils.isEmpty( SmartLinkConstant.curWifiPassword ) ) {
                mEtWifiPassword.setText( SmartLinkConstant.curWifiPassword );
            }
        }
    }

    /**
     * 预先设置当前连接WiFi名称
     */
    private void preEditWifiName() {
        mWiFiName = NetControl.getWifiName( this );
        // The field shows the trimmed name, while mWiFiName keeps the raw value.
        mEtWifiName.setText( mWiFiName.trim() );
    }


    /**
     * 判断当前登录Wifi
     * @return false : 未连接Wifi true ：已连接Wifi
     */
    private boolean isWifiModel() {
        // An empty name is treated as "not on Wi-Fi"; the warning dialog's button then closes this
        // screen.
        mWiFiName = NetControl.getWifiName(this);
        if ( !TextUtils.isEmpty(mWiFiName) )
            return true;
        else{
            // 未连接Wifi
            showWarningMessage(R.string.add_wifi_disable, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                }
            });
            return false;
        }
    }

    private void goSmartLinkUI() {
        if ( isWifiModel() ) {
            mWiFiPassword = mEtWifiPassword.getText().toString().trim();
            // WPA passphrases need at least 8 characters, so "abcdefg" (7) shows the format toast
            // and nothing starts.
            if ( mWiFiPassword.length() < 8 ) {
                Tt.show( this , getResources().getString( R.string.Common_WiFiPWD_FormatError ) );
            } else {

                // Cached so onResume can refill the password when the user comes back to this
                // screen.
                SmartLinkConstant.firstSmartLink = false;
                SmartLinkConstant.curWifiPassword = mWiFiPassword;

                // 取序列号第21位字符进行匹配，结果未被使用
                    String id = FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pSerialNum().substring(20, 21);
                    Pattern pattern = Pattern.compile("[5CDEcde]");
                    pattern.matcher(id);

                Intent iSmartLink_matcher = new Intent(FoscamConfigWifiActivity.this, FoscamSmartLinkIpcActivity.class);
                // The next activity reads the SSID, password, key-management index and model from
                // these extras.
                iSmartLink_matcher.putExtra("wifi_name", mWiFiName);
                iSmartLink_matcher.putExtra("wifi_password", mWiFiPassword);
                iSmartLink_matcher.putExtra("scan_code", getPwdType());
                iSmartLink_matcher.putExtra("devicemodel", "P2P");
                startActivity(iSmartLink_matcher);
            }

        }
    }

    /**
     * 获取当前连接wifi的加密方式
     * @return  当前网络配置中第一个启用的KeyManagement位的序号，未找到时为0
     */
    private int getPwdType() {
        // Finds the saved network whose SSID (quotes stripped) and networkId match the current
        // connection. It returns the lowest set bit among allowedKeyManagement indices 0 to 4,
        // which follow WifiConfiguration.KeyMgmt: NONE is 0 and WPA_PSK is 1. A WPA-PSK network
        // gives 1. Both an open network and no match give 0.
        WifiManager mWifiManager = (WifiManager)getApplicationContext().getSystemService( Context.WIFI_SERVICE );
        List<WifiConfiguration> wifiConfigList = mWifiManager.getConfiguredNetworks();
        WifiInfo info = mWifiManager.getConnectionInfo();
        for( WifiConfiguration wifiConfiguration : wifiConfigList ) {
            // Saved SSIDs and getSSID() wrap UTF-8 names in double quotes, so both sides are
            // stripped before comparing.
            String configSSid = wifiConfiguration.SSID.replace( "\"" , "" );
            if( info.getSSID().replace( "\"" , "" ).equals(configSSid) &&info.getNetworkId() == wifiConfiguration.networkId ) {
                for (int i = 0; i < 5; i++) {
                    if (wifiConfiguration.allowedKeyManagement.get(i)) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

}
