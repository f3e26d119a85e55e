/*
 * Sets up push delivery for several push backends, registers and unregisters the device with a
 * server, and reports results through the PushSDK singleton. Each start method picks a backend.
 * Baidu mode validates the config, sets vendor proxies and starts the Baidu helper. Firebase mode
 * first probes the network on a background thread and hands the result to handleMessage on the
 * Handler's thread. Vendor modes start their helpers directly. register and unregister validate
 * their inputs, build a JSON body, sign it with the project code and secret, and pass it to
 * VolleyEngine; a validated register also keeps its arguments in fields so retries can replay it.
 */
package com.cynonex.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.cynonex.push.sdk.bean.MessageConfig;
import com.cynonex.push.sdk.bean.PushConfig;
import com.cynonex.push.sdk.bean.PushProxy;
import com.cynonex.push.sdk.bean.RetryStrategy;
import com.cynonex.push.sdk.helper.BaiduPushHelper;
import com.cynonex.push.sdk.helper.FCMPushHelper;
import com.cynonex.push.sdk.helper.MIPushHelper;
import com.cynonex.push.sdk.helper.OppoPushHelper;
import com.cynonex.push.sdk.helper.VPushHelper;
import com.cynonex.push.sdk.impl.LoggerInterfaceImpl;
import com.cynonex.push.sdk.request.VolleyEngine;
import com.cynonex.push.sdk.tools.DeviceUtil;
import com.cynonex.push.sdk.tools.L;
import com.cynonex.push.sdk.tools.NetUtil;
import com.cynonex.push.sdk.tools.SignUtil;
import com.xiaomi.mipush.sdk.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Implements Handler.Callback so that probe results and scheduled retries come back to
 * handleMessage on the thread whose Looper backs the Handler created in init.
 */
final class _PushSDK implements Handler.Callback {


   public  static final String TAG = "_PushSDK";
   /**
    * Message codes for the probe's success, the probe's failure and a scheduled retry;
    * handleMessage branches on exactly these three.
    */
   public static final int WHAT_CONNECT_SUCCESS = 1;
   public static final int WHAT_CONNECT_FAILED = -1;
   public static final int WHAT_RETRY = 2;
   private Handler mHandler;
   private Context mContext;
   private PushConfig mConfig;
   private VolleyEngine mVolleyEngine;
   boolean isAutoRetry;
   RetryStrategy mStrategy;
   /**
    * Arguments of the last register that passed validation, replayed by doRetry and tryRegister;
    * server is stored by checkServer even when a later check then fails.
    */
   String server,alias,channelId,userId,token,mac,mRegion = "",mLang = "";
   /**
    * Platform code of the last validated register, 0 until one succeeds; on replay, 1 selects the
    * userId/channelId overload and any other value selects the token overload.
    */
   int platform;

   /**
    * Single-thread executor, so reachability probes run one at a time in the order they were
    * submitted.
    */
   ExecutorService executorService;

   boolean isNetworkFirstChange = true;
   boolean isPushServiceCheck = false;

   /**
    * Retries scheduled since the last resetRetry, compared against the strategy's retryCount.
    */
   int mRetryNumber = 0;

    /**
     * Must run before the start, register and retry methods, which use the handler, engine, config
     * and executor it sets without null checks; new Handler(this) binds to the calling thread's
     * Looper, so the calling thread needs one, as the main thread has.
     */
    public void init(Context context, PushConfig config) {
        this.mContext =  context.getApplicationContext();
        this.mConfig =  config;
        mHandler = new Handler(this);
        mVolleyEngine = new VolleyEngine(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mReceiver, intentFilter);
        executorService = Executors.newSingleThreadExecutor();

    }

    public void setAutoRetry(boolean isAutoRetry) {
        this.isAutoRetry = isAutoRetry;
    }

    public void setRetryStrategy(RetryStrategy strategy) {
       this.mStrategy = strategy;
    }

    /**
     * Baidu mode: marks the probe as wanted on network changes, then validates and starts the
     * Baidu helper synchronously on the calling thread.
     */
    public void startWork() {
        L.d(TAG,"start work");
        checkPushService(true);
        bindPushService(mContext);
    }

    /**
     * Firebase mode: only the probe's result message, through handleMessage, leads to binding
     * Firebase or to reporting an empty token.
     */
    public void startFirebaseWork() {
        L.d(TAG,"start firebase work");
        checkPushService(true);
        checkFirebaseMessagingService();
    }

    /**
     * Vendor modes clear the flag, so network changes do not start a probe while one of them is
     * active.
     */
    public void startOppoWork(String appKey, String appSecret, boolean isDebug) {
        checkPushService(false);
        L.d(TAG,"start oppo push work");
        OppoPushHelper oppoPushHelper = new OppoPushHelper(mContext, appKey, appSecret, isDebug);
        oppoPushHelper.init();
    }

    public void startMiPushWork(String xmAppId, String xmAppKey, boolean isDebug) {
        checkPushService(false);
        MIPushHelper miPushHelper = MIPushHelper.getInstance();
        miPushHelper.init(mContext, xmAppId, xmAppKey);
        // The Xiaomi logger is replaced only when isDebug is true; otherwise it is left as it was.
        if (isDebug) Logger.setLogger(mContext, new LoggerInterfaceImpl());
        L.d(TAG,"start mi push work");
    }

    public void startVPushWork() {
        checkPushService(false);
        L.d(TAG,"start vivo push work");
        VPushHelper vPushHelper = new VPushHelper(mContext);
        vPushHelper.init();
    }

    /**
     * Only records a flag: true for the Baidu and Firebase modes, false for the vendor pushes. It
     * is exposed through isPushServiceCheck, and only with it does a reconnect re-run the check.
     */
    private void checkPushService(boolean is) {
        isPushServiceCheck = is;
        L.d(TAG,"checkPushService: %b",is);
    }

    public boolean isPushServiceCheck() {
       return isPushServiceCheck;
    }

    private void checkFirebaseMessagingService() {

        // The Thread object is only used as a Runnable on the executor; it is never started as its
        // own thread.
        executorService.submit(new Thread(()->{
                HttpURLConnection urlConnection = null;
                // Obtained with mHandler as its target, so sendToTarget in finally delivers the
                // result on the handler's thread whichever branch ran.
                Message message = Message.obtain(mHandler);
                try {
                    L.d(TAG,"start check FirebaseMessaging Service");
                    URL url =  new URL("https://www.google.com/");
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // A connect or read that takes longer than 3000 ms throws and falls into the
                    // failure branch.
                    urlConnection.setConnectTimeout(3000);
                    urlConnection.setReadTimeout(3000);
                    urlConnection.setRequestMethod("GET");
                    int code = urlConnection.getResponseCode();
                    L.d(TAG,"response code: " + code);
                    // handleMessage never reads obj, so any HTTP response counts as success, e.g.
                    // a 302 still leads to binding; only an exception leads to failure.
                    message.obj = code == 200;
                    message.what = WHAT_CONNECT_SUCCESS;

                }catch (Exception e){
                    L.e(TAG,"checkFirebaseMessagingService: %s",e);
                    message.what = WHAT_CONNECT_FAILED;
                    message.obj = false;

                }finally {

                    if(urlConnection != null){
                        urlConnection.disconnect();
                    }
                    // Sent in finally, so each probe posts exactly one result message.
                    message.sendToTarget();

                }
            }));

    }

    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what == WHAT_CONNECT_FAILED){
            // A failed probe is reported as an empty Firebase token.
            PushSDK.getInstance().onFirebaseMessagingToken("");
        }else if(msg.what == WHAT_CONNECT_SUCCESS){
            bindFirebaseMessagingService();
        }else if(msg.what == WHAT_RETRY){
            doRetry();
        }
        return true;
    }

    private void bindFirebaseMessagingService() {
        L.d(TAG,"start bind firebase messaging service and get token");
        FCMPushHelper fcmPushHelper = new FCMPushHelper();
        fcmPushHelper.init();
    }

    private void bindPushService(Context context) {
        try{
            L.d(TAG,"start baidu push service");
            // Validation runs before checkPushProxy because that method reads mConfig.pushProxy;
            // any exception thrown here skips Baidu init and is passed to onException.
            checkPushRequiredParameters();
            checkPushProxy();
            BaiduPushHelper baiduPushHelper = BaiduPushHelper.getInstance();
            baiduPushHelper.init(context,mConfig.pushApiKey);
        }catch (Exception e){
            e.printStackTrace();
            PushSDK.getInstance().onException(e);
        }
    }

    private void checkPushRequiredParameters()  throws  Exception {

        if(mConfig == null || TextUtils.isEmpty(mConfig.pushApiKey)) throw  new Exception("start push service missing required parameter ");
    }

    private void checkPushProxy() throws Exception {

        // All four proxies are switched off first, so one enabled by an earlier call stays off
        // unless this config enables it again.
        PushManager.enableHuaweiProxy(mContext, false);
        PushManager.enableXiaomiProxy(mContext, false, "", "");
        PushManager.enableOppoProxy(mContext, false, "", "");
        PushManager.enableVivoProxy(mContext, false);

        PushProxy proxy = mConfig.pushProxy;
        // With no proxy config, all four proxies stay disabled and Baidu init still proceeds.
        if(proxy == null){
            L.w(TAG,"push proxy is null");
            return;
        }

        if(proxy.isEnableHwProxy != false){
            PushManager.enableHuaweiProxy(mContext, true);
            L.d(TAG,"push service enable huawei proxy ");
        }

        if(proxy.isEnableVIVOProxy != false){
            PushManager.enableVivoProxy(mContext, true);
            L.d(TAG,"push service enable vivo proxy ");
        }

        if(proxy.isEnableOPPOProxy != false){
            PushProxy.OppoKey key = proxy.oppoKey;
            // A missing OPPO key throws after Huawei and Vivo may already be enabled; those
            // settings remain, Xiaomi is not processed and Baidu init is skipped.
            if(key == null || TextUtils.isEmpty(key.oppoAppKey)
                    || TextUtils.isEmpty(key.oppoAppSecret))
                throw  new Exception("push service enable oppo proxy missing required parameter ");
            PushManager.enableOppoProxy(mContext, true, key.oppoAppKey , key.oppoAppSecret);
            L.d(TAG,"push service enable oppo proxy ");
        }

        if(proxy.isEnableXmProxy != false){
            PushProxy.XmKey key = proxy.xmKey;
            if(key == null || TextUtils.isEmpty(key.xmAppId)
                    || TextUtils.isEmpty(key.xmAppKey))
                throw  new Exception("push service enable xm proxy missing required parameter ");
            PushManager.enableXiaomiProxy(mContext, true, key.xmAppId, key.xmAppKey);
            L.d(TAG,"push service enable xm proxy ");
        }
    }

    public void register(String server, String alias, String mac,
                         String userId, String channelId,String region,String lang) {
        // Uses the current time as the signing timestamp.
        register(server,alias,mac,userId,channelId, region, lang, System.currentTimeMillis() );
    }
    public void register(String server, String alias, String mac,
                         String userId, String channelId,String region,String lang, long timestamp) {
        try{
            // Checks run in this order and the first failure is reported through onException;
            // fields other than server change only once buildRequestBody runs.
            checkServer(server);
            checkRequestRequiredParameters();
            checkPushChannelParameter(userId,channelId);
            checkRequiredParameterAlias(alias);

            // Platform 1 with an empty token; buildRequestBody puts UserId and ChannelId into
            // clientSign.
            JSONObject requestBody = buildRequestBody(alias,mac,userId,channelId,"",1, region, lang);
            // The signature covers the body string exactly as toString produces it, while
            // VolleyEngine receives the JSONObject itself.
            String sign = SignUtil.sign(timestamp,mConfig.projectCode, mConfig.projectSecret,requestBody.toString());

            mVolleyEngine.register(server,mConfig.projectCode,sign, timestamp,requestBody,1);
        }catch (Exception e){
            L.e(TAG,"register exception " + e);
            PushSDK.getInstance().onException(e);
        }
    }

    public void register(String server, String alias, String mac,
                         String token, int platform,String region,String lang) {
        register(server, alias,mac,token,platform, region,  lang, System.currentTimeMillis());

    }

    public void register(String server, String alias, String mac,
                         String token, int platform,String region,String lang, long timestamp) {
        try{
            checkServer(server);
            checkRequestRequiredParameters();
            // An empty token throws only for platforms 0, 4, 5, 6 and 7; any other code passes.
            // Platform 1 through this overload, for example, sends empty UserId and ChannelId
            // values.
            checkFireMessagingParameter(token,platform);
            checkRequiredParameterAlias(alias);

            JSONObject requestBody = buildRequestBody(alias,mac,"","",token,platform,region,lang);
            // Android's JSONObject writes slashes as \/, and this restores them before signing;
            // e.g. a token a/b is signed as a/b.
            String signBody = requestBody.toString().replace("\\/","/");
            String sign = SignUtil.sign(timestamp,mConfig.projectCode, mConfig.projectSecret, signBody);

            mVolleyEngine.register(server,mConfig.projectCode,sign,timestamp, requestBody,platform);
        }catch (Exception e){
            L.e(TAG,"register exception " + e);
            PushSDK.getInstance().onException(e);
        }
    }
    public void unregister(String server, String alias, String mac, int platform) {
        try{
            checkServer(server);
            checkRequestRequiredParameters();
            checkRequiredParameterAlias(alias);
            long timestamp = System.currentTimeMillis();
            JSONObject requestBody = buildRequestBody(alias, mac,platform);
            String sign = SignUtil.sign(timestamp, mConfig.projectCode, mConfig.projectSecret, requestBody.toString());
            mVolleyEngine.unregister(server, mConfig.projectCode, sign, timestamp, requestBody, platform);
        }catch (Exception e){
            e.printStackTrace();
            L.e(TAG,"unregister exception " + e);
            PushSDK.getInstance().onException(e);
        }finally {
            // Runs whether or not unregister succeeded, so a later doRetry or tryRegister fails
            // checkServer until register is called with a server again.
            reset();
        }

    }


    private void reset(){
        server = "";
    }

    /**
     * Stores each argument in fields for replay; it runs only after every check has passed.
     */
    private JSONObject buildRequestBody(String alias, String mac,String userId, String channelId, String fcmToken, int platform, String region,String lang) {
        this.alias = alias;
        this.mac = mac;
        this.userId = userId;
        this.channelId = channelId;
        this.token = fcmToken;
        this.platform = platform;
        this.mRegion = region;
        this.mLang = lang;

        JSONObject subProjectSign;
        Map<String, Object> objectMap = new HashMap<>();
        // Platform 1 puts UserId and ChannelId into clientSign, and 0, 4, 5, 6 and 7 put the
        // token; any other code leaves the map empty, so clientSign is {}.
        if(platform == 1){
            objectMap.put("UserId",userId);
            objectMap.put("ChannelId",channelId);
        }else if(platform == 0){
            objectMap.put("token",fcmToken);
        }else if(platform == 4){
            objectMap.put("token",fcmToken);
        }else if(platform == 5){
            objectMap.put("token",fcmToken);
        }else if(platform == 6){
            objectMap.put("token",fcmToken);
        }else if(platform == 7){
            objectMap.put("token",fcmToken);
        }
        Map<String,Object> map = new HashMap<>();
        map.put("isSupportTransparent",getMessageType(platform));
        subProjectSign = new JSONObject(objectMap);
        // clientSign is the inner JSON as text with \/ restored to a plain slash; the outer body
        // then carries it as a quoted string value.
        String _sign = subProjectSign.toString().replace("\\/","/");
        map.put("clientSign",_sign);
        map.put("clientUniqueId", DeviceUtil.getDeviceId(mContext));
        map.put("terminalType",0);
        map.put("alias",alias);
        map.put("type",platform);
        map.put("region",region);
        map.put("lang",lang);

        // deviceNumLimit is sent only when the limit is positive, and subProjectSign only when mac
        // is non-empty.
        if(mConfig.devicesLimit > 0) map.put("deviceNumLimit",mConfig.devicesLimit);
        if(!TextUtils.isEmpty(mac)) map.put("subProjectSign",mac);

        return new JSONObject(map);
    }

    private int getMessageType(int platform) {
        MessageConfig messageConfig = mConfig.messageConfig;
        // Without a messageConfig every platform gets 0; codes 2, 3 or any other unlisted value
        // use the other type.
        if(messageConfig == null) return 0;
        int type;
        if(platform == 0){
            type = messageConfig.getFcmMessageType();
        }else if(platform == 1){
            type = messageConfig.getBaiduMessageType();
        }else if(platform == 4){
            type = messageConfig.getHuaweiMessageType();
        }else if(platform == 5){
            type = messageConfig.getXiaomiMessageType();
        }else if(platform == 7){
            type = messageConfig.getVivoMessageType();
        }else if(platform == 6){
            type = messageConfig.getOppoMessageType();
        }else{
            type = messageConfig.getOtherMessageType();
        }
        return type;
    }

    /**
     * Unregister body with device id, platform, alias and an optional mac; unlike the register
     * builder, it stores nothing in fields.
     */
    private JSONObject buildRequestBody(String alias, String mac,int platform) {

        JSONObject requestBody;
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("clientUniqueId",DeviceUtil.getDeviceId(mContext));
        objectMap.put("type",platform);
        objectMap.put("alias",alias);
        if(!TextUtils.isEmpty(mac)) objectMap.put("subProjectSign",mac);
        requestBody = new JSONObject(objectMap);

        return requestBody;
    }

    private void checkServer(String server) throws Exception {
        if(TextUtils.isEmpty(server)) throw new Exception("the register server is null");
            this.server = server;
    }

    private void checkRequestRequiredParameters() throws Exception {
        if(mConfig == null){
            throw new Exception("request configuration is null");
        }
        if(TextUtils.isEmpty(mConfig.projectCode)) throw new Exception("request missing required parameter projectCode");
        if(TextUtils.isEmpty(mConfig.projectSecret)) throw new Exception("request missing required parameter projectSecret");
    }

    private void checkPushChannelParameter(String userId, String channelId) throws Exception {
        if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(channelId)){
            throw new Exception("request missing required parameter userId or channelId");
        }
    }

    private void checkFireMessagingParameter(String fcmToken, int platform) throws Exception {
        if(TextUtils.isEmpty(fcmToken)){
            if(platform == 0)
                throw new Exception("request missing required parameter firebase messaging token");
            else if(platform == 5)
                throw new Exception("request missing required parameter mi push regId");
            else if(platform == 6)
                throw new Exception("request missing required parameter OPush regId");
            else if(platform == 7)
                throw new Exception("request missing required parameter VPush regId");
            else if (platform == 4)
                throw new Exception("request missing required parameter hms token");
        }
    }

    private void checkRequiredParameterAlias(String alias) throws Exception {
        if(TextUtils.isEmpty(alias)){
            throw new Exception("request missing required parameter alias");
        }
    }

    public void retryStrategy() {

        L.d(TAG, "retryStrategy is auto retry : " + isAutoRetry);
        L.d(TAG,"retry strategy is not null : " + (mStrategy != null));
        // Does nothing unless auto retry is on and a strategy is set.
        if(isAutoRetry && mStrategy != null){
            // Example: with retryCount 3, retries are scheduled while mRetryNumber is 0, 1 and 2;
            // the fourth call sees 3, calls resetRetry and stops.
            if(mRetryNumber >= mStrategy.retryCount){
                L.d(TAG, "retry register count is reached max value");
                resetRetry();
                return;
            }
            // strategy 0: retry at once, strategy 1: retry after a delay
            if(mStrategy.strategy == 0){
                mHandler.sendEmptyMessage(WHAT_RETRY);
            }else if(mStrategy.strategy == 1){
                // The first delayed retry waits retryTime ms and each later one ten times that;
                // with retryTime 2000 the waits are 2000, 20000, 20000 ms.
                mHandler.sendEmptyMessageDelayed(WHAT_RETRY,mRetryNumber == 0 ? mStrategy.retryTime : mStrategy.retryTime * 10L);
            }
            // Also incremented for a strategy value other than 0 or 1, which sends no message, so
            // such a value only counts up to retryCount and then resets.
            mRetryNumber++;
            L.d(TAG,"retry register count: " + mRetryNumber);
        }
    }

    /**
     * Replays the stored register with a fresh timestamp, on the handler thread.
     */
    private void doRetry() {
        L.d(TAG,"do real retry register");
        if(platform == 1){
            register(server,alias,mac,userId,channelId,mRegion,mLang);
        }else{
            register(server,alias,mac,token,platform,mRegion,mLang);
        }
    }

    /**
     * Clearing alias makes any later replay fail the alias check until register runs again;
     * removing pending WHAT_RETRY messages stops a queued retry from firing after the cancel.
     */
    public void resetRetry(){
        L.d(TAG,"cancel retry");
        alias = "";
        mRetryNumber = 0;
        if(mHandler != null){
            mHandler.removeMessages(WHAT_RETRY);
        }
    }

    /**
     * Same replay as doRetry, but it signs with the caller's timestamp instead of the current
     * time.
     */
    public void tryRegister(long timestamp){
        if(platform == 1){
            register(server,alias,mac,userId,channelId,mRegion,mLang, timestamp);
        }else{
            register(server,alias,mac,token,platform,mRegion,mLang,timestamp);
        }
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, as a receiver registered without a Handler does.
            boolean isAvailable = NetUtil.isNetworkAvailable(context);
            L.d(TAG, "receive network changed is first change: %s, is available: %b",isNetworkFirstChange ,isAvailable);
            // Registering for CONNECTIVITY_ACTION delivers the current sticky state at once. The
            // first broadcast is therefore skipped, and only later changes that leave the network
            // available re-run the reachability check, in the Baidu and Firebase modes.
            if(isAvailable && !isNetworkFirstChange && isPushServiceCheck){
                checkFirebaseMessagingService();
            }
            isNetworkFirstChange = false;
        }
    };



}
