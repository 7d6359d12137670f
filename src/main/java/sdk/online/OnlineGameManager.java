/*
 * Coordinates an online-game SDK flow held entirely in static state: registered login and pay
 * methods, a cached login result, the entered game server id, the pay-point config and a cv status
 * code. Login first asks a LoginMethod for a credential token, posts it to /userlogin and caches
 * the returned openId, login key and server list; for online games a cv-status fetch runs before
 * that, and its result decides through buildUrl whether later paths use the test prefix. Order
 * matters: loginGameServer, pay, preOrder, queryOrder and doGetOnlinePayInfo fail until login has
 * succeeded, and pay and preOrder also need the pay-point config fetched first. Concurrent
 * requests of one kind are coalesced: a busy flag lets only the first caller start the request,
 * while every caller's callback waits in a list that is drained in order when the result arrives.
 */
package sdk.online;

import android.text.TextUtils;

import cn.norrovia.base.Log2;
import cn.norrovia.base.NorroVia;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.utils.HttpClient;
import cn.norrovia.utils.JsonUtils;
import cn.norrovia.utils.SharedPrefsHelper;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static cn.norrovia.utils.JsonUtils.getErrorMessage;
import static cn.norrovia.utils.JsonUtils.getInt;
import static cn.norrovia.utils.JsonUtils.getJsonArray;
import static cn.norrovia.utils.JsonUtils.getJsonObject;
import static cn.norrovia.utils.JsonUtils.getString;
import static cn.norrovia.utils.JsonUtils.toJsonObject;

/**
 * 在线游戏管理类
 *
 */
public class OnlineGameManager{
    public static final String TAG = "ULOnlineGameManager";

    /**
     * Path prefixes that buildUrl puts before each endpoint; the test prefix is chosen only while
     * cvStatus is 3.
     */
    public static final String SERVER_PATH = "/sdkserver";
    public static final String REVIEW_SERVER_PATH = "/sdkserverreview";//审核服务器
    public static final String TEST_SERVER_PATH = "/sdkservertest";

    //---登录
    private static final List<LoginMethod> loginMethods=new ArrayList<>();
    /**
     * Stays -1 until a status is set. requestCvStatus stores 1, 2 or 3 from the server's status
     * string and 0 for any other string or a failed code, and test mode forces 3. buildUrl reads
     * it, so it has to be set before other request URLs are built.
     */
    private static int cvStatus=-1;

    /**
     * Written only when loginGameServer succeeds. pay and preOrder add it to their payloads only
     * when it is above 0, so -1 means no game server has been entered yet.
     */
    private static int serverId =-1;//当前区服id
    //---计费
    private static final List<PayMethod> payMethods=new ArrayList<>();

    //登录状态
    private static boolean loggingIn=false;//是否正在登录,true登录中,false非登录中
    /**
     * Callbacks of every login call waiting on the single attempt in flight. Each completion path
     * empties it in order; null entries are queued too but skipped when draining.
     */
    private static final List<ResultCallback<LoginResult>> loginCallbacks=new ArrayList<>();
    /**
     * Cleared on every completion path (credential failure, cv failure, server response, transport
     * error), so after an attempt ends any registered method may be used.
     */
    private static String loginMethodName;//当前登录方法，登录过程中不能执行其它登录方法

    /**
     * Nothing here ever resets it, so once set, later login calls return it at once without
     * contacting a LoginMethod.
     */
    private static LoginResult loginResult;//登录结果缓存，登录成功后才有

    //进入游戏服务器状态
    private static boolean loggingGameServer=false;
    /**
     * Callbacks waiting for loginGameServer; all of them get the outcome of the one request
     * started while loggingGameServer was false.
     */
    private static final List<ResultCallback<LoginResult>> gameServerCallbacks=new ArrayList<>();

    private static boolean paying=false;//是否支付中,true支付中,false未支付

    //获取计费点信息
    private static boolean fetchingPayInfo =false;//是否正在获取计费点信息,true获取中,false未获取
    /**
     * Callers of doGetOnlinePayInfo waiting on the single pay-info request; drained on both
     * success and failure.
     */
    private static List<ResultCallback<JsonObject>> payInfoCallbacks=new ArrayList<>();

    private static boolean fetchingNotice=false;//是否正在获取公告
    private static final List<ResultCallback<JsonValue>> noticeCallbacks=new ArrayList<>();

    /**
     * Once fetched it is kept for the life of the process, and it already holds any overrides
     * applied by applyDebugPay.
     */
    private static JsonObject payConfig;//计费点配置，获取到计费点信息后才有,key:payId,value:计费点信息(price,proName,payCode)

    private static boolean fetchingCvStatus=false;//是否正在获取cv状态,true获取中,false未获取
    private static final List<ResultCallback<Integer>> cvCallbacks=new ArrayList<>();//获取到cv状态结果后的回调

    /**
     * Returns the cached result immediately when one exists; otherwise resolves the named
     * LoginMethod and either joins the login already running or starts one. Only one method name
     * may be in flight: a call naming a different method fails at once without being queued, while
     * a call with the same name waits behind it. An unknown name fails with that name, and an
     * empty method list fails before any lookup.
     */
    public static void login(String loginMethodName, final ResultCallback<LoginResult> callback){
        if(loginResult!=null){
            Log2.info(TAG,"login success(cache):"+ loginResult);
            if(callback!=null) callback.onSuccess(loginResult);
            return;
        }
        if(loginMethods.isEmpty()){
            if(callback!=null) callback.fail("请先添加登录方法");
            return;
        }
        final LoginMethod loginMethod=findLoginMethod(loginMethodName);
        if(loginMethod!=null) {
            // loginMethodName is non-empty only while an attempt runs, so this rejects a
            // mismatching name only during an attempt; the comparison uses the found method's own
            // name.
            if(!TextUtils.isEmpty(OnlineGameManager.loginMethodName)&&!TextUtils.equals(OnlineGameManager.loginMethodName,loginMethod.getName())){
                if(callback!=null) callback.fail(String.format("不允许登录过程中调用其它登录方法，当前登录方法:%s,请求登录方法:%s",OnlineGameManager.loginMethodName,loginMethod.getName()));
                return;
            }

            loginCallbacks.add(callback);
            // The callback was queued above before this check, so a second caller with the same
            // method just waits; the credential fetch is not repeated.
            if(loggingIn){
                Log2.warn(TAG,"login:正在登录中");
            } else {
                loggingIn = true;
                OnlineGameManager.loginMethodName =loginMethod.getName();

                final String channel= loginMethod.getChannel();
                // For online games the cv status is fetched first because doLogin builds its URL
                // with buildUrl, which depends on cvStatus. If that fetch fails, every queued
                // login caller fails with its error and the login lock is released.
                if (JsonUtils.getBoolean(NorroViaManager.sdkConfig, "isOnlineGame", false)) {
                    fetchCvStatus(channel, new ResultCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer result) {
                            doLogin(loginMethod);
                        }

                        @Override
                        public void fail(String error) {
                            loggingIn = false;
                            OnlineGameManager.loginMethodName = null;
                            while (!loginCallbacks.isEmpty()) {
                                ResultCallback<LoginResult> callback = loginCallbacks.remove(0);
                                if (callback != null) callback.fail(error);
                            }
                        }
                    });
                } else {
                    doLogin(loginMethod);
                }
            }
        } else if(callback!=null) callback.fail("未找到登录方法:"+loginMethodName);
    }

    /**
     * 请求服务器登录
     */
    private static void doLogin(final LoginMethod loginMethod){
        // Runs the two-step login: fetches a credential from the LoginMethod, then posts its token
        // as plain JSON bytes, not ULTool.encryptData output, to /userlogin on the online host for
        // online games or on the SDK host otherwise. Every outcome clears loggingIn and
        // loginMethodName and drains loginCallbacks, so only login should call it, after setting
        // those fields.
        loginMethod.fetchCredential(new ResultCallback<LoginCredential>() {
            @Override
            public void onSuccess(LoginCredential session) {
                final String token=session.getToken();
                final String channel= loginMethod.getChannel();
                JsonObject jsonObject = RequestBuilder.buildLoginRequest(token, channel, ULConfig.getGameId(), ULConfig.getCv(),
                        ULTool.getConfigInt("n_sdk_common_online_more_server_switch", 0));
                byte[] requestData = jsonObject.toString().getBytes();
                String host = JsonUtils.getBoolean(NorroViaManager.sdkConfig, "isOnlineGame", false) ? ULConfig.getOnlineServerHost() : ULConfig.getSdkServerHost();
                String url = host + buildUrl("/userlogin");
                Map<String, String> header = new HashMap<>();
                header.put("Content-Type", "application/json;charset=utf-8");
                HttpClient.Request request = new HttpClient.Request(url, header, requestData, HttpClient.Method.POST);
                HttpClient.send(request, new HttpClient.ResponseCallback() {
                    @Override
                    public void onResponse(JsonValue result) {
                        Log2.info(TAG, "requestLogin:doRequest");
                        JsonObject jsonObject = toJsonObject(result, null);
                        // getInt falls back to 0, so a body without a code field is treated as a
                        // failure.
                        int code = getInt(jsonObject, "code", 0);
                        // Both lock fields are reset before any callback runs, whatever the code
                        // turned out to be.
                        loggingIn = false;
                        loginMethodName = null;
                        // Success needs both code 1 and a non-empty openId. For example,
                        // {"code":1,"openId":""} falls through to the failure loop below with the
                        // server's error message.
                        if (code == 1) {
                            String openId = getString(jsonObject, "openId", "");
                            if (!TextUtils.isEmpty(openId)) {
                                String userLoginKey = JsonUtils.getString(jsonObject, "userLoginKey", "");
                                JsonArray serverList = getJsonArray(jsonObject, "serverList", new JsonArray());
                                // loginGameServer later calls setOgUserId on this same cached
                                // object, so holders of getLoginResult see that value appear.
                                loginResult = new LoginResult(openId, null, userLoginKey, channel, serverList);
                                while (!loginCallbacks.isEmpty()) {
                                    ResultCallback<LoginResult> callback = loginCallbacks.remove(0);
                                    if (callback != null) callback.onSuccess(loginResult);
                                }
                                return;
                            }
                        }
                        while (!loginCallbacks.isEmpty()) {
                            ResultCallback<LoginResult> callback = loginCallbacks.remove(0);
                            if (callback != null) callback.fail(getErrorMessage(result, ""));
                        }
                    }

                    @Override
                    public void onError(final String error) {
                        loggingIn = false;
                        loginMethodName = null;
                        while (!loginCallbacks.isEmpty()) {
                            ResultCallback<LoginResult> callback = loginCallbacks.remove(0);
                            if (callback != null) callback.fail(error);
                        }
                    }
                });
            }

            @Override
            public void fail(String error) {
                // A credential failure ends the attempt the same way a server failure does, so the
                // next login call starts over.
                loggingIn=false;
                loginMethodName=null;

                while(!loginCallbacks.isEmpty()){
                    ResultCallback<LoginResult> callback=loginCallbacks.remove(0);
                    if(callback!=null) callback.fail(error);
                }
            }
        });
    }

    /**
     * Enters a game server after login, only when sdkConfig marks the game online. Checks run in
     * order: the online flag, then the cached login, then serverId above 0; a failing check
     * answers its caller without queuing it. On success the returned ogUserId is written into the
     * cached login result, and every queued caller receives that same object.
     */
    public static void loginGameServer(int serverId,final ResultCallback<LoginResult> callback){
        if(!JsonUtils.getBoolean(NorroViaManager.sdkConfig,"isOnlineGame",false)){
            if(callback!=null) callback.fail("not online game");//不是在线模式
            return;
        }
        if(loginResult==null){
           if(callback!=null) callback.fail("request login firstly");//请先登录
           return;
        }
        if(serverId <=0){
            if(callback!=null) callback.fail("serverId必须大于0");//区服id必须大于0
            return;
        }
        // Queued only after every check passes, so rejected callers never receive the shared
        // result.
        gameServerCallbacks.add(callback);
        if(loggingGameServer){
            Log2.debug(TAG,"doLoginGameServer:正在登录游戏服务器...");
        } else {
            loggingGameServer = true;
            // serverId is stored only when the request succeeds. A call made while a request is
            // in flight joins the queue and gets that first request's result, whatever serverId
            // it passed.

            String channel=loginResult.getChannel();
            requestLoginGameServer(serverId,channel,loginResult.getOpenId(),new ResultCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    loggingGameServer=false;
                    // The only write of the field. For example, a call with 5 that fails leaves
                    // the previous value in place, which is -1 if no earlier entry succeeded.
                    OnlineGameManager.serverId = serverId;
                    // Mutates the cached LoginResult, so the ogUserId that pay and preOrder send
                    // comes from the last successful entry.
                    getLoginSession().setOgUserId(result);
                    while(!gameServerCallbacks.isEmpty()){
                        ResultCallback<LoginResult> callback=gameServerCallbacks.remove(0);
                        if(callback!=null) callback.onSuccess(getLoginSession());
                    }
                }

                @Override
                public void fail(String error) {
                    // Failure leaves serverId and the cached login untouched, so a retry can pass
                    // any serverId.
                    loggingGameServer=false;
                    while(!gameServerCallbacks.isEmpty()){
                        ResultCallback<LoginResult> callback=gameServerCallbacks.remove(0);
                        if(callback!=null) callback.fail(error);
                    }
                }
            });
        }
    }

    /**
     * Validates in a fixed order (already paying, no pay methods, not logged in, empty payId,
     * empty requestId, no pay config) and reports the first problem through onFail with a null
     * result. It picks the pay method by the channel saved at login, looks up the pay point by
     * payId, and hands the method a PayOrder with product info and a JSON payload. Only one
     * payment may run at a time; unlike login, a second call is rejected rather than queued.
     */
    public static void pay(String payId, String requestId, String ext, final PayCallback callback){
        if(paying){
            if(callback!=null) callback.onFail(null,"支付中，请勿重复请求支付");
            return;
        }

        if(payMethods.isEmpty()){
            if(callback!=null) callback.onFail(null,"请先添加支付方法");
            return;
        }

        if(loginResult==null){
            if(callback!=null) callback.onFail(null,"未登录");
            return;
        }

        if(TextUtils.isEmpty(payId)){
            if(callback!=null) callback.onFail(null,"payId不能为空");
            return;
        }
        if(TextUtils.isEmpty(requestId)){
            if(callback!=null) callback.onFail(null,"orderId不能为空");
            return;
        }

        if(payConfig==null){
            if(callback!=null) callback.onFail(null,"请先获取计费点信息");
            return;
        }

        final PayMethod payMethod=findPayMethod(loginResult.getChannel());
        if(payMethod !=null){
            // A payId missing from the cached config fails here even though payConfig itself
            // exists.
            JsonObject payPointObj=JsonUtils.getJsonObject(payConfig,payId,null);
            if(payPointObj==null){
                if(callback!=null) callback.onFail(null,"payId对应计费点配置不存在:"+payId);
                return;
            }
            String price=JsonUtils.getString(payPointObj,"price","");
            String proName=JsonUtils.getString(payPointObj,"proName","");
            String payCode=JsonUtils.getString(payPointObj,"payCode","");
            // The price must be a string of digits that parses to at least 1. "600" passes; "0"
            // fails the range check; "6.00" and "" fail isDigitsOnly; a digit string too long for
            // an int, such as "99999999999", throws in parseInt and takes the catch branch.
            if(TextUtils.isEmpty(price)||!TextUtils.isDigitsOnly(price)){
                if(callback!=null) callback.onFail(null,"payId对应计费点价格配置错误:"+price);
                return;
            }else{
                try {
                    int payValue=Integer.parseInt(price);
                    if(payValue <1){
                        if(callback!=null) callback.onFail(null,"payId对应计费点价格配置错误:"+price);
                        return;
                    }
                } catch (Exception e){
                    if(callback!=null) callback.onFail(null,"payId对应计费点价格配置错误:"+price);
                    return;
                }
            }
            if(TextUtils.isEmpty(proName)){
                if(callback!=null) callback.onFail(null,"payId对应计费点未配置商品名称:payId="+payId);
                return;
            }

            final ProductInfo productInfo=new ProductInfo(payId,payCode,price,proName,proName);
            // This payload travels as a JSON string inside the PayOrder. extra carries the
            // caller's ext as given, and serverId is added only after a game server has been
            // entered.
            JsonObject payInfo=new JsonObject();
            payInfo.set("gameId", ULConfig.getGameId());
            payInfo.set("channelId", ULConfig.getChannelId());
            payInfo.set("uid",loginResult.getOpenId());
            payInfo.set("ogUserId",loginResult.getOgUserId());
            payInfo.set("payId",payId);
            payInfo.set("orderId",requestId);
            payInfo.set("extra",ext);
            if(serverId >0){
                payInfo.set("serverId", serverId);

            }
            final PayOrder payOrder=new PayOrder(requestId,loginResult.getOpenId(),productInfo,payInfo.toString());
            // Set only after every check has passed, so no early return can leave it set; each of
            // the three outcomes below clears it before forwarding to the caller.
            paying=true;
            payMethod.pay(payOrder, new PayCallback() {
                @Override
                public void onFail(PayResult result, String error) {
                    paying=false;
                    if(callback!=null) callback.onFail(result,error);
                }

                @Override
                public void onSuccess(PayResult result) {
                    paying=false;
                    if(callback!=null) callback.onSuccess(result);
                }

                @Override
                public void onCancel(PayResult result) {
                    paying=false;
                    if(callback!=null) callback.onCancel(result);
                }
            });
        }else{
            if(callback!=null) callback.onFail(null,"未找到支付方法");
        }
    }

    /**
     * 预下单
     */
    public static void preOrder(String payId, final String ext, final ResultCallback<String> callback){
        // Creates an order on the server before payment. It checks pay methods, login and config
        // like pay, but not the paying flag, and it checks payId only after the channel's pay
        // method is found and its payType is accepted. It reports a preorder event, posts the
        // order to /preorder, and reports success or failure as a second event. On success the
        // callback receives the server's orderNo.
        Log2.info(TAG,"doPreOrder:"+payId);
        if(payMethods.isEmpty()){
            Log2.info(TAG,"请先添加支付方法");
            if(callback!=null) callback.fail("请先添加支付方法");
            return;
        }
        if(loginResult==null){
            Log2.info(TAG,"未登录");
            if(callback!=null) callback.fail("未登录");
            return;
        }
        if(payConfig==null){
            Log2.info(TAG,"请先获取计费点信息");
            if(callback!=null) callback.fail("请先获取计费点信息");
            return;
        }
        String channel=loginResult.getChannel();

        final PayMethod payMethod=findPayMethod(channel);
        if(payMethod !=null){
            // An unsupported payType fails before payId is examined at all.
            int payType=payMethod.getPayType();
            //只支持payType为0或1
            switch(payType){
                case 0:
                case 1:
                    break;
                default:
                    Log2.info(TAG,"不支持payType:"+payType);
                    if(callback!=null) callback.fail("不支持payType:"+payType);
                    return;
            }
            if(TextUtils.isEmpty(payId)){
                Log2.info(TAG,"payId不能为空:");
                if(callback!=null) callback.fail("payId不能为空");
                return;
            }
            JsonObject payPointObj=JsonUtils.getJsonObject(payConfig,payId,null);
            if(payPointObj==null){
                Log2.info(TAG,"payId对应计费点配置不存在:"+payId);
                if(callback!=null) callback.fail("payId对应计费点配置不存在:"+payId);
                return;
            }
            String price=JsonUtils.getString(payPointObj,"price","");
            String proName=JsonUtils.getString(payPointObj,"proName","");
            // Same price rule as pay: for example, "600" is accepted, while "0" and "6.5" are
            // rejected.
            if(TextUtils.isEmpty(price)||!TextUtils.isDigitsOnly(price)){
                Log2.info(TAG,"payId对应计费点价格配置错误:"+price);
                if(callback!=null) callback.fail("payId对应计费点价格配置错误:"+price);
                return;
            }else{
                try {
                    int payValue=Integer.parseInt(price);
                    if(payValue <1){
                        Log2.info(TAG,"payId对应计费点价格配置错误:"+price);
                        if(callback!=null) callback.fail("payId对应计费点价格配置错误:"+price);
                        return;
                    }
                } catch (Exception e){
                    Log2.info(TAG,"payId对应计费点价格配置错误:"+price);
                    if(callback!=null) callback.fail("payId对应计费点价格配置错误:"+price);
                    return;
                }
            }
            if(TextUtils.isEmpty(proName)){
                Log2.info(TAG,"payId对应计费点未配置商品名称:payId="+payId);
                if(callback!=null) callback.fail("payId对应计费点未配置商品名称:payId="+payId);
                return;
            }

            JsonObject payInfo=new JsonObject();
            payInfo.set("price",price);
            payInfo.set("payId",payId);
            payInfo.set("proName",proName);
            payInfo.set("proDesc",proName);

            final JsonObject requestObj=new JsonObject();
            // This parse repeats the one in the check above on the same string, so it cannot throw
            // here. money goes out as a number, for example "600" becomes 600.
            requestObj.set("money",Integer.parseInt(price));
            requestObj.set("openId",loginResult.getOpenId());
            requestObj.set("payId",payId);
            requestObj.set("productDesc",proName);
            requestObj.set("productName",proName);
            requestObj.set("cv", ULConfig.getCv());
            requestObj.set("ext", ext);

            // Unlike pay, ogUserId is sent only together with serverId, that is, only after
            // loginGameServer has succeeded.
            if(serverId >0){
                requestObj.set("serverId", serverId);
                requestObj.set("ogUserId",loginResult.getOgUserId());
            }

            // loginResult was already checked non-null above, so this takes its openId.
            final String openId=getLoginResult()!=null?getLoginResult().getOpenId():"";
            String state="preorder";
            // Reported before the request is sent; the callbacks below report preorder_success or
            // preorder_fail with the same payId, channel, price and openId.
            ULAccountTask.reportEvent(RequestBuilder.buildEvent(state,payId,"",channel,price,openId,"","").toString());

            //上报预下单结果
            requestPreOrderServer(channel,requestObj,payType, new ResultCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log2.info(TAG,"requestPreOrderServer:success:"+result);
                    // The caller's callback runs before the result event is reported.
                    if(callback!=null) callback.onSuccess(result);
                    String state="preorder_success";
                    ULAccountTask.reportEvent(RequestBuilder.buildEvent(state,payId,"",channel,price,openId,"","").toString());
                }

                @Override
                public void fail(String error) {
                    Log2.info(TAG,"requestPreOrderServer:fail:"+error);
                    if(callback!=null) callback.fail(error);
                    String state="preorder_fail";
                    ULAccountTask.reportEvent(RequestBuilder.buildEvent(state,payId,"",channel,price,openId,"","").toString());
                }
            });
        }else{
            if(callback!=null) callback.fail("未找到支付方法,channel:"+channel);
        }
    }

    /**
     * Delegates the order lookup to the pay method that matches the logged-in channel. Local
     * precondition failures report code -1 with a message.
     */
    public static void queryOrder(final String orderId, ErrorCallback callback){
        if(payMethods.size()==0){
            if(callback!=null) callback.onResult(-1,"请先添加支付方法");
            return;
        }
        if(loginResult==null){
            if(callback!=null) callback.onResult(-1,"未登录");
            return;
        }
        if(TextUtils.isEmpty(orderId)){
            if(callback!=null) callback.onResult(-1,"orderId不能为空");
            return;
        }
        String channel=loginResult.getChannel();
        PayMethod payMethod=findPayMethod(channel);
        if(payMethod !=null){
            // The caller's callback is passed straight through, so whatever codes and messages the
            // pay method reports reach the caller unchanged.
            payMethod.queryOrder(orderId,callback);
        }else{
            if(callback!=null) callback.onResult(-1,"未找到订单查询方法:channel:"+channel);
        }
    }

//===================接口方法

    /**
     * 获取计费点信息
     */
    public static void doGetOnlinePayInfo(final ResultCallback<JsonObject> callback){
        //如果有缓存信息，直接使用缓存信息
        if(payConfig!=null) {
            // The cache is returned before the pay-method and login checks, so once fetched the
            // config stays available regardless of them. Otherwise the callback is queued only
            // after a pay method matches the logged-in channel, and concurrent callers share one
            // requestPayInfo call.
            if(callback!=null) callback.onSuccess(payConfig);
            return;
        }
        if(payMethods.isEmpty()){
            if(callback!=null) callback.fail("请先添加支付方法");
            return;
        }
        if(loginResult==null){
            if(callback!=null) callback.fail("未登录，无法获取计费点对应渠道信息");
            return;
        }
        String channel=loginResult.getChannel();
        PayMethod payMethod=findPayMethod(channel);
        if(payMethod !=null){
            payInfoCallbacks.add(callback);
            if(fetchingPayInfo){
                Log2.debug(TAG,"doGetOnlinePayInfo:正在获取计费点信息...");
            } else{
                fetchingPayInfo = true;
                requestPayInfo(channel, new ResultCallback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject result) {
                        fetchingPayInfo =false;
                        // Cached only on success, so after a failure the next call fetches again,
                        // and after a success every later call takes the early return above.
                        payConfig =result;
                        while(payInfoCallbacks.size()>0){
                            ResultCallback<JsonObject> callback= payInfoCallbacks.remove(0);
                            if(callback!=null) callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void fail(String error) {
                        fetchingPayInfo =false;
                        while(payInfoCallbacks.size()>0){
                            ResultCallback<JsonObject> callback= payInfoCallbacks.remove(0);
                            if(callback!=null) callback.fail(error);
                        }
                    }
                });
            }
        }else if(callback!=null){
            callback.fail("未找到支付方法或渠道信息:channel:"+channel);
        }
    }

    /**
     * 获取游戏公告信息
     */
    public static void doGetGameNotice(final ResultCallback<JsonValue> callback){
        // Coalesces notice requests like the other fetchers but caches nothing: whenever no fetch
        // is running, a new GET is sent, and its result goes to every caller queued meanwhile. No
        // login or pay method is required.
        noticeCallbacks.add(callback);
        if(fetchingNotice){
            Log2.warn("ULOnlineGameManager","doGetGameNotice:正在获取游戏公告...");
        } else{
            fetchingNotice = true;
            requestGameNotice(new ResultCallback<JsonValue>() {
                @Override
                public void onSuccess(JsonValue result) {
                    fetchingNotice =false;
                    while(!noticeCallbacks.isEmpty()){
                        ResultCallback<JsonValue> callback= noticeCallbacks.remove(0);
                        if(callback!=null){
                            callback.onSuccess(result);
                        }
                    }
                }

                @Override
                public void fail(String error) {
                    fetchingNotice =false;
                    while(!noticeCallbacks.isEmpty()){
                        ResultCallback<JsonValue> callback= noticeCallbacks.remove(0);
                        if(callback!=null){
                            callback.fail(error);
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取CV状态
     */
    public static void fetchCvStatus(final String channel, final ResultCallback<Integer> callback) {
        // Resolves cv status for a channel. An empty channel fails without queuing. In test mode
        // (sdkConfig isOnlineTestMode) the status is set to 3 and returned at once with no
        // request. Otherwise concurrent callers share one requestCvStatus call. The result is not
        // consulted before fetching, so each call after a finished fetch asks the server again.
        if (TextUtils.isEmpty(channel)) {
            if (callback != null) callback.fail("渠道信息不能为空");
            return;
        }

        if (JsonUtils.getBoolean(NorroViaManager.sdkConfig, "isOnlineTestMode", false)) {
            setCvStatus(3);
            if (callback != null) callback.onSuccess(getCvStatusValue());
            return;
        }
        // Only callers that pass the empty-channel and test-mode checks are queued; those two
        // cases answer their caller directly.
        cvCallbacks.add(callback);
        if (fetchingCvStatus) {
            Log2.warn(TAG, "getCvStatus:正在获取cv状态");
        } else {
            fetchingCvStatus = true;
            requestCvStatus(channel, new ResultCallback<Integer>() {
                @Override
                public void onSuccess(Integer result) {
                    setFetchingCvStatus(false);
                    while (!getCvCallbacks().isEmpty()) {
                        ResultCallback<Integer> callback = getCvCallbacks().remove(0);
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                }

                @Override
                public void fail(String error) {
                    setFetchingCvStatus(false);
                    while (!getCvCallbacks().isEmpty()) {
                        ResultCallback<Integer> callback = getCvCallbacks().remove(0);
                        if (callback != null) {
                            callback.fail(error);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the same field as getCvStatusValue; -1 means no status has been set yet.
     */
    public static int getCvStatus(){
        return cvStatus;
    }

//===================配置仓库

    public static void addLoginMethod(LoginMethod loginMethod){
        // Registration is idempotent by name: a method whose name is already present is ignored
        // and the first one is kept. The list keeps insertion order, which findLoginMethod and
        // getLoginMethodsJson follow.
        Log2.info(TAG,"addLoginMethod:"+loginMethod.getName());
        for (LoginMethod method:loginMethods) {
            if(TextUtils.equals(method.getName(), loginMethod.getName())){
                Log2.info(TAG,"addLoginMethod:已存在相同登录方法");
                return;
            }
        }
        loginMethods.add(loginMethod);
    }
    /**
     * Returns the first method whose name equals name, or null. TextUtils.equals treats two nulls
     * as equal, so a null name matches a method whose getName() returns null.
     */
    public static LoginMethod findLoginMethod(String name){
        for(LoginMethod loginMethod:loginMethods){
            if(TextUtils.equals(loginMethod.getName(), name)){
                return loginMethod;
            }
        }
        return null;
    }
    /**
     * Serializes each registered login method with its toJson in registration order; with no
     * methods the array is empty.
     */
    public static JsonArray getLoginMethodsJson(){
        JsonArray methodsArr=new JsonArray();
        for(int i = 0; i< loginMethods.size(); i++){
            JsonObject jsonObject= loginMethods.get(i).toJson();
            methodsArr.add(jsonObject);
        }
        return methodsArr;
    }
    public static LoginResult getLoginResult(){
        return loginResult;
    }

    /**
     * Returns the same cached object as getLoginResult; loginGameServer uses it to write the
     * ogUserId.
     */
    protected static LoginResult getLoginSession(){
        return loginResult;
    }

    /**
     * Duplicates are judged by getKey, while findPayMethod matches by getChannel and returns the
     * first registered match.
     */
    public static void addPayMethod(PayMethod payMethod){
        Log2.info(TAG,"addPayMethod:"+payMethod.getKey());
        for (PayMethod method:payMethods) {
            if(TextUtils.equals(method.getKey(),payMethod.getKey())){
                Log2.warn(TAG,"addPayMethod:已存在相同支付方法");
                return;
            }
        }
        payMethods.add(payMethod);
    }
    /**
     * Linear search in registration order. It returns null when no method has this channel, and
     * callers turn that into a not-found failure.
     */
    public static PayMethod findPayMethod(String channel){
        for(PayMethod payMethod: payMethods){
            if(TextUtils.equals(payMethod.getChannel(),channel)){
                return payMethod;
            }
        }
        return null;
    }

//===================服务器请求方法

    public static void requestLoginGameServer(int serverId,String payChannel,String openId,final ResultCallback<String> callback){
        // Posts gameId, channel, openId, serverId and cv to /logingameserver on the online host.
        // Success needs code 1 and a non-empty ogUserId, which is handed back; anything else fails
        // with the server's error message. The callback must not be null, because every path calls
        // it directly.
        JsonObject postJson=new JsonObject();
        postJson.set("gameId", ULConfig.getGameId());
        postJson.set("channel", payChannel);
        postJson.set("openId", openId);
        postJson.set("serverId", serverId);
        postJson.set("cv", ULConfig.getCv());

        // The body is encrypted by ULTool and sent as octet-stream with the isEncrypt header, the
        // same form used by the other encrypted requests here.
        byte[] requestData=ULTool.encryptData(postJson.toString());
        String url=ULConfig.getOnlineServerHost()+buildUrl("/logingameserver");
        Log2.info(TAG,"requestLoginGameServer:url:"+url);

        Map<String,String> headers=new HashMap<>();
        headers.put("Content-Type", "application/octet-stream;charset=utf-8");
        headers.put("isEncrypt","1");

        HttpClient.Request request=new HttpClient.Request(url,headers,requestData, HttpClient.Method.POST);
        HttpClient.send(request, new HttpClient.ResponseCallback() {
            @Override
            public void onError(String error) {
                callback.fail(error);
            }

            @Override
            public void onResponse(JsonValue data) {
                JsonObject jsonObject=toJsonObject(data,null);
                int code=getInt(jsonObject,"code",0);
                if(code==1){
                    String ogUserId=getString(jsonObject,"ogUserId","");
                    if(!TextUtils.isEmpty(ogUserId)){
                        callback.onSuccess(ogUserId);
                        return;
                    }
                }
                callback.fail(getErrorMessage(data,""));
            }
        });
    }

    /**
     * 中心服计费
     */
    public static void requestPreOrderServer(String channel, JsonObject orderInfo, int payType, final ResultCallback<String> callback){
        // orderInfo is embedded as a JSON string inside the outer object, and the whole object is
        // then encrypted. The orderNo is read from preOrderData, so a code 1 response with no
        // orderNo found there still fails. The callback must not be null.
        Log2.info(TAG,"requestPreOrderServer:"+channel);
        JsonObject postJson=new JsonObject();
        postJson.set("gameId", ULConfig.getGameId());
        postJson.set("channel", channel);
        postJson.set("payType", payType);
        postJson.set("orderInfo", orderInfo.toString());
        byte[] requestData=ULTool.encryptData(postJson.toString());

        String url=ULConfig.getOnlineServerHost()+buildUrl("/preorder");

        Map<String,String> headers=new HashMap<>();
        headers.put("Content-Type", "application/octet-stream;charset=utf-8");
        headers.put("isEncrypt","1");

        HttpClient.Request request=new HttpClient.Request(url,headers,requestData, HttpClient.Method.POST);
        HttpClient.send(request, new HttpClient.ResponseCallback() {
            @Override
            public void onError(String error) {
                callback.fail(error);
            }
            @Override
            public void onResponse(JsonValue data) {
                JsonObject jsonObject=toJsonObject(data,null);
                int code=getInt(jsonObject,"code",0);
                if(code==1){
                    String orderNo=getString(getJsonObject(jsonObject,"preOrderData",null),"orderNo","");
                    if(!TextUtils.isEmpty(orderNo)){
                        callback.onSuccess(orderNo);
                        return;
                    }
                }
                callback.fail(getErrorMessage(data,""));
            }
        });
    }

    /**
     * 支付调试：调试面板保存的价格（分）和渠道商品id替换各计费点的配置，价格为0时不修改
     */
    private static void applyDebugPay(JsonObject payInfo){
        // Reads a debug price and pay code from the ul_mc_config preferences and overwrites every
        // pay point in payInfo in place; entries that are not objects are skipped. The price is
        // written as a decimal string, so pay's digit check still accepts it. An empty saved pay
        // code keeps each point's own payCode. For example, a saved price of 1 with no pay code
        // turns {"a":{"price":"600","payCode":"x"}} into price "1" with payCode "x".
        SharedPrefsHelper prefs=SharedPrefsHelper.getInstance();
        int price=prefs.getInt(NorroVia.getApplication(),"ul_mc_config","debugPayPrice",0);
        if(price<=0){
            return;
        }
        String payCode=prefs.getString(NorroVia.getApplication(),"ul_mc_config","debugPayCode","");
        for(JsonObject.Member member:payInfo){
            JsonObject payPoint=toJsonObject(member.getValue(),null);
            if(payPoint==null) continue;
            payPoint.set("price",String.valueOf(price));
            if(!TextUtils.isEmpty(payCode)) payPoint.set("payCode",payCode);
        }
    }

    /**
     * 获取计费点信息
     */
    public static void requestPayInfo(String channel, final ResultCallback<JsonObject> callback){
        // Fetches pay points for a channel as an encrypted POST to /getpayinfo. The path goes
        // through buildUrl when this runs, so the current cvStatus picks the prefix. On code 1 the
        // payInfo object, or an empty object when it is absent, passes through applyDebugPay
        // before reaching the callback. On failure the msg field is preferred and the generic
        // error message is the fallback.
        final String path=buildUrl("/getpayinfo");
        String url=ULConfig.getOnlineServerHost()+path;

        JsonObject jsonObject=new JsonObject();
        jsonObject.set("gameId", ULConfig.getGameId());
        jsonObject.set("channel",channel);

        byte[] requestData=ULTool.encryptData(jsonObject.toString());

        Map<String,String> headers=new HashMap<>();
        headers.put("Content-Type", "application/octet-stream;charset=utf-8");
        headers.put("isEncrypt","1");

        HttpClient.Request request = new HttpClient.Request(url, headers, requestData, HttpClient.Method.POST);
        HttpClient.send(request, new HttpClient.ResponseCallback() {
            @Override
            public void onError(String error) {
                if(callback!=null) callback.fail(error);
            }

            @Override
            public void onResponse(JsonValue data) {
                JsonObject jsonObject=toJsonObject(data,null);
                int code=getInt(jsonObject,"code",0);
                if(code==1){
                    JsonObject payInfo=getJsonObject(jsonObject,"payInfo",new JsonObject());
                    applyDebugPay(payInfo);
                    if(callback!=null) callback.onSuccess(payInfo);
                }else{
                    String msg=getString(jsonObject,"msg","");
                    if(TextUtils.isEmpty(msg)) msg=getErrorMessage(data,"");
                    if(callback!=null) callback.fail(msg);
                }
            }
        });
    }

    /**
     * 获取公告数据
     */
    public static void requestGameNotice(final ResultCallback<JsonValue> callback){
        // Sends a GET with gameId, channelId and cv in the query string. On code 1 the callback
        // gets the data array, or an empty array when that field is absent. The callback must not
        // be null.
        final String gameId = ULConfig.getGameId();
        final String channelId = ULConfig.getChannelId();
        final String cv = ULConfig.getCv();
        final String url = String.format("%s%s?gameId=%s&channelId=%s&cv=%s", ULConfig.getOnlineServerHost(), buildUrl("/getGameNotice"), gameId,channelId,cv);

        HttpClient.Request request = new HttpClient.Request(url);
        HttpClient.send(request, new HttpClient.ResponseCallback() {
            @Override
            public void onError(String error) {
                callback.fail(error);
            }

            @Override
            public void onResponse(JsonValue data) {
                JsonObject result = toJsonObject(data,null);
                int code = getInt(result,"code", 0);
                if (code == 1) {
                    JsonArray responseData = getJsonArray(result, "data", new JsonArray());
                    callback.onSuccess(responseData);
                } else {
                    callback.fail(getErrorMessage(data,""));
                }
            }
        });
    }


    /**
     * 获取cv状态
     */
    public static void requestCvStatus(final String channel, final ResultCallback<Integer> callback) {
        // Asks the online host for the channel's status at a fixed /sdkserver path that does not
        // go through buildUrl, so this URL does not depend on cvStatus. On code 1 the three known
        // status strings map to 1, 2 and 3 in switch order, for example "online" gives 1 and
        // "test" gives 3, and any other string gives 0. A non-1 code stores 0 and fails. A
        // transport error leaves cvStatus unchanged.
        Log2.info(TAG,"requestGetCvStatusServer:"+channel);
        JsonObject jsonObject=new JsonObject();
        jsonObject.set("channel",channel);
        jsonObject.set("gameId", ULConfig.getGameId());
        jsonObject.set("cv", ULConfig.getCv());
        byte[] requestData=ULTool.encryptData(jsonObject.toString());

        String url = ULConfig.getOnlineServerHost() + "/sdkserver/getcvstatus";
        Map<String,String> headers=new HashMap<>();
        headers.put("isEncrypt","1");
        headers.put("Content-Type", "application/octet-stream;charset=utf-8");

        HttpClient.Request request = new HttpClient.Request(url, headers, requestData, HttpClient.Method.POST);
        HttpClient.send(request, new HttpClient.ResponseCallback() {
            @Override
            public void onResponse(JsonValue result) {
                JsonObject jsonObject = toJsonObject(result, null);
                int code = getInt(jsonObject, "code", 0);
                if (code == 1) {
                    String status = getString(jsonObject, "status", "");
                    switch (status) {
                        case "online":
                            setCvStatus(1);
                            break;
                        case "review":
                            setCvStatus(2);
                            break;
                        case "test":
                            setCvStatus(3);
                            break;
                        default:
                            setCvStatus(0);
                            break;
                    }
                    callback.onSuccess(getCvStatusValue());
                } else {
                    setCvStatus(0);
                    callback.fail(getErrorMessage(result, ""));
                }
            }

            @Override
            public void onError(String error) {
                callback.fail(error);
            }
        });
    }

    /**
     * 构建url路径
     */
    public static String buildUrl(String path) {
        // Chooses the prefix from the current cvStatus. With status 3, "/userlogin" becomes
        // "/sdkservertest/userlogin"; with any other value, including -1 before a status is known,
        // it becomes "/sdkserver/userlogin". The prefix is fixed when the URL is built, so a
        // request built before the status fetch finishes uses the default prefix.
        if (cvStatus == 3) {
            return TEST_SERVER_PATH + path;
        }
        return SERVER_PATH + path;
    }

    /**
     * Finds the entry in the cached login server list whose serverId equals the entered one,
     * skipping entries that are not objects or whose serverId is not above 0. It returns null when
     * no game server has been entered, since -1 matches nothing, or when no entry matches.
     * loginResult must already be set, because it is read without a check.
     */
    public static JsonObject getServerInfo() {
        JsonArray serverList = loginResult.getServerList();
        if(serverList != null) {
            for(int i=0; i<serverList.size(); i++) {
                JsonObject serverInfo = JsonUtils.getJsonObjectAt(serverList, i, null);
                if(serverInfo != null) {
                    final int serverId = JsonUtils.getInt(serverInfo, "serverId", -1);
                    if(serverId > 0) {
                        if(serverId == getServerId()) return serverInfo;
                    }
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Copies the current server's rankMap into a new object, storing each value as its JSON text.
     * For example, a number 5 becomes "5", and a string value gold becomes the text "gold"
     * including its quote marks. The result is an empty object when no server matches or the
     * server has no rankMap.
     */
    public static JsonObject getRankMap(){
        JsonObject rank=new JsonObject();
        JsonObject serverInfo=getServerInfo();
        if(serverInfo!=null){
            JsonObject rankJson=JsonUtils.getJsonObject(serverInfo,"rankMap",new JsonObject());
            for(JsonObject.Member member:rankJson){
                String key=member.getName();
                String valueStr=member.getValue().toString();
                rank.set(key,valueStr);
            }
        }
        return rank;
    }
    /**
     * Private read of the same field as getCvStatus, used by the cv-status paths after they store
     * a value.
     */
    private static int getCvStatusValue(){
        return cvStatus;
    }
    /**
     * Returns -1 until loginGameServer succeeds.
     */
    public static int getServerId(){
        return serverId;
    }
    /**
     * The only writer of cvStatus. fetchCvStatus calls it in test mode, and requestCvStatus calls
     * it on every server response but not on transport errors.
     */
    private static int setCvStatus(int value){
        cvStatus=value;
        return cvStatus;
    }

    private static List<ResultCallback<Integer>> getCvCallbacks() {
        return cvCallbacks;
    }

    /**
     * Called from the anonymous callbacks in fetchCvStatus to clear the busy flag before the queue
     * is drained.
     */
    private static boolean setFetchingCvStatus(boolean fetching){
        fetchingCvStatus=fetching;
        return fetchingCvStatus;
    }
}
