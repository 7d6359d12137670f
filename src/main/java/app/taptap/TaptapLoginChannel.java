/*
 * Provides a TapTap login channel that reports a user as logged in only after the TapTap
 * anti-addiction compliance check passes. The constructor registers a login method and a user-info
 * event listener, and both route into doLogin. doLogin queues each caller in a shared static list.
 * It then either starts compliance for an account that is already signed in, or runs an
 * interactive login whose success starts compliance. Queued callers are released in one place, the
 * compliance result handler, through notifyLoginSuccess; the loggingIn, complianceStarted and
 * realNameVerified flags decide whether a new call waits, restarts compliance or returns at once.
 */
package app.taptap;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sdk.online.ResultCallback;

import cn.norrovia.base.Log2;
import cn.norrovia.base.ResultReporter;
import cn.norrovia.base.NorroVia;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventBus;
import cn.norrovia.utils.DialogHelper;
import cn.norrovia.utils.JsonUtils;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;
import com.taptap.sdk.core.TapTapEvent;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sdk.online.LoginCredential;
import sdk.online.LoginMethod;
import sdk.online.OnlineGameManager;

/**
 * Each instance calls registerChannel from its constructor, while the callback queue is static and
 * so shared by all instances.
 */
public class TaptapLoginChannel {

    public static final String logTag = "ULTaptapLogin";
    public static final String channelName = "taptap";
    public static final String sdkName = "taptap";
    public static final String displayName = "TapTap登录";
    /**
     * 待处理的登录回调列表，当登录完成后统一通知所有等待方
     */
    public static final List<ResultCallback<TapTapAccount>> pendingLoginCallbacks = new ArrayList<>();
    /**
     * 实名认证标志：true表示已完成防沉迷认证，false表示尚未完成或需要重新校验
     */
    public boolean realNameVerified = false;
    /**
     * 登录标志：true表示登录中，false表示登录完成或未登录
     */
    public boolean loggingIn = false;

    /**
     * 防沉迷标志：true表示防沉迷认证已开始
     */
    public boolean complianceStarted = false;


    /**
     * Because registration happens here, the login method, event listener and compliance handler
     * are in place as soon as the object exists.
     */
    public TaptapLoginChannel() {
        registerChannel();

    }

    /**
     * 外部调用入口：触发 TapTap 登录
     */
    public void doLogin(Activity activity, ResultCallback<TapTapAccount> callback) {
        Log2.info(logTag, "doLoginWrapper");

        // 获取当前 TapTap 账号
        TapTapAccount currentAccount = TapTapLogin.getCurrentTapAccount();

        // 1. 如果已经完成防沉迷认证 → 直接回调成功，不再重复发起登录流程
        if (realNameVerified && currentAccount != null) {
            // The fast path needs both a passed compliance result and a signed-in account, so
            // after a logout clears realNameVerified the full flow runs again.
            Log2.info(logTag, "已完成实名认证流程，直接返回登录结果");
            if (callback != null) {
                callback.onSuccess(currentAccount);
            }
            return;
        }

        // 2. 否则，将本次 callback 加入待处理队列
        if (callback != null) {
            // The callback is queued before the loggingIn check, so a second caller arriving
            // during an active login is still notified when the first flow completes.
            pendingLoginCallbacks.add(callback);
        }

        // 3. 如果正在登录中，不再重复登录
        if (loggingIn) {
            Log2.info(logTag, "正在登录中，请等待结果...");
            return;
        }

        // 4. 标记进入登录流程
        loggingIn = true;

        // With an account already signed in, no interactive login is needed; loggingIn is cleared
        // at once, and the wait moves to the compliance callback, guarded by complianceStarted
        // instead.
        if (currentAccount != null) {
            Log2.info(logTag, "已登录，开始进行防沉迷流程");

            Log2.info(logTag, "已登录，等待防沉迷验证结束");
            loggingIn = false; // 登录完成，允许后续调用

            // complianceStarted stops a second startup while one is running and is reset only on a
            // passing result, so repeated calls before then just add callbacks to the queue.
            if (!complianceStarted) {
                complianceStarted = true;
                TapTapCompliance.startup(NorroVia.getCurrentActivity(), currentAccount.getUnionId());
            }
        } else {
            // Without an account the interactive login runs, and loggingIn stays true until its
            // success, cancel or failure callback clears it.
            requestTapTapLogin(activity);
        }
    }

    public final void registerChannel() {

        // Priority -1 is passed through unchanged; the listener answers the user-info request by
        // running the same login flow.
        ULEventBus.getInstance().addListener("eventGetUserInfoMsg", -1, new ULEvent.EventListener() {
            @Override
            public void onEvent(ULEvent event) {
                replyUserInfo(event);
            }
        });

        // fetchCredential adapts doLogin to a LoginCredential by turning the account into JSON
        // through AccountTokenJson and passing the JSON string on.
        OnlineGameManager.addLoginMethod(new LoginMethod(sdkName, displayName, channelName) {

            @Override
            public void fetchCredential(final ResultCallback<LoginCredential> callback) {
                doLogin(NorroVia.getCurrentActivity(), new ResultCallback<TapTapAccount>() {
                    @Override
                    public void onSuccess(TapTapAccount result) {
                        JsonValue json = AccountTokenJson.toJson(result);
                        LoginCredential credential = new LoginCredential(json.toString());

                        if (callback != null) {
                            callback.onSuccess(credential);
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        if (callback != null) {
                            callback.fail(msg);
                        }
                    }
                });
            }


        });

        registerComplianceCallback();

    }

    /**
     * 登录失败弹窗提示
     */
    public final void showLoginFailDialog(String msg) {
        // Exit reports a failure and quits; continue sets loggingIn before requesting login, as
        // doLogin does, so calls made during the retry queue up instead of starting a parallel
        // login.
        Log2.info(logTag, "loginFailCallback:" + msg);
        DialogHelper.getInstance().showDialog(NorroVia.getCurrentActivity(),
                "登录失败",
                "退出", "继续",
                new DialogHelper.ClickListener() {
                    @Override
                    public void onClick(View v) {
                        ResultReporter.report("fail");
                        NorroViaManager.quit();
                    }
                },
                new DialogHelper.ClickListener() {
                    @Override
                    public void onClick(View v) {
                        loggingIn = true; // 重新登录中，后续调用等待结果
                        requestTapTapLogin(NorroVia.getCurrentActivity());
                    }
                });

    }

    /**
     * 登录成功通知
     */
    public final void notifyLoginSuccess() {
        // The current account's open id becomes the user id for both TapTap event tracking and the
        // host manager before any queued caller is released.
        TapTapAccount account = TapTapLogin.getCurrentTapAccount();
        String userId = account.getOpenId();
        TapTapEvent.setUserId(userId, new JSONObject());
        NorroViaManager.setUserId(userId);
        // Removing from the head empties the queue in arrival order. A callback that re-enters
        // doLogin here sees realNameVerified still false and complianceStarted still true, so it
        // is appended and then served by this same loop.
        while (!pendingLoginCallbacks.isEmpty()) {
            ResultCallback<TapTapAccount> cb = pendingLoginCallbacks.remove(0);
            cb.onSuccess(account);
        }
    }

    /**
     * Only the public_profile scope is requested. On success, complianceStarted is set before
     * startup so doLogin will not start compliance a second time. On cancel or failure only
     * loggingIn is cleared and the dialog offers a retry, while queued callbacks keep waiting.
     */
    public final void requestTapTapLogin(Activity activity) {
        // 发起 TapTap 登录
        TapTapLogin.loginWithScopes(activity, new String[]{"public_profile"}, new TapTapCallback<TapTapAccount>() {
            @Override
            public void onSuccess(TapTapAccount result) {
                Log2.info(logTag, "doLoginWrapper:TapTapLogin.loginWithScopes:onSuccess");

                // 登录成功，开始进行防沉迷流程
                Log2.info(logTag, "登录成功，等待防沉迷验证结束...");
                complianceStarted = true;
                loggingIn = false; // 登录完成，重置登录标志

                TapTapCompliance.startup(NorroVia.getCurrentActivity(), result.getUnionId());
            }

            @Override
            public void onCancel() {
                Log2.debug(logTag, "TapTapLogin.loginWithScopes.cancel");
                loggingIn = false; // 登录完成，重置登录标志
                showLoginFailDialog("login cancel");
            }

            @Override
            public void onFail(@NonNull TapTapException exception) {
                Log2.debug(logTag, "TapTapLogin.loginWithScopes.fail:" + exception);
                loggingIn = false; // 登录完成，重置登录标志
                showLoginFailDialog(exception.toString());
            }
        });

    }

    /**
     * 事件：eventGetUserInfoMsg
     */
    public final void replyUserInfo(ULEvent event) {
        // The event is marked handled first. The userData string from the event payload, or an
        // empty string when it is absent, is then echoed back in the result.
        event.markHandled();
        // 获取用户数据
        String data = JsonUtils.getString(JsonUtils.toJsonObject((JsonValue) event.data, null), "userData", "");

        // 创建返回参数对象，并填充数据
        final JsonObject result = new JsonObject();
        result.set("userData", data);

        // Both outcomes answer the same RPC path. Success sends code 1 with the nickname, a fixed
        // gender of "0" and the avatar URL; failure sends code 0 with no userInfo.
        doLogin(NorroVia.getCurrentActivity(), new ResultCallback<TapTapAccount>() {
            @Override
            public void onSuccess(TapTapAccount account) {
                result.set("code", 1);
                result.set("msg", "TapTap用户授权成功");
                JsonObject userInfo = new JsonObject();
                userInfo.set("nickName", account.getName());
                userInfo.set("gender", "0");
                userInfo.set("avatarUrl", account.getAvatar());
                result.set("userInfo", userInfo);
                NorroViaManager.JsonRpcCall("/c/getUserInfoMsgResult", result);
            }

            @Override
            public void fail(String msg) {
                result.set("code", 0);
                result.set("msg", "TapTap用户授权失败");
                NorroViaManager.JsonRpcCall("/c/getUserInfoMsgResult", result);
            }
        });
    }

    public final void registerComplianceCallback() {
        TapTapCompliance.registerComplianceCallback(new TapTapComplianceCallback() {
            @Override
            public void onComplianceResult(int code, @Nullable Map<String, ?> extras) {

                Log2.info(logTag, "onCallback:code=" + code);
                if (extras != null) {
                    Log2.debug(logTag, "onCallback:" + extras);
                }
                loggingIn = false; // 登录完成，允许后续调用
                // The account is read once here and captured by the retry dialogs below, which
                // restart compliance with its union id.
                TapTapAccount account = TapTapLogin.getCurrentTapAccount();
                switch (code) {
                    case 1001:// 防沉迷实名认证过程中点击了切换账号按钮
                        Log2.info(logTag, "防沉迷实名认证过程中点击了切换账号按钮");
                        break;
                    case 1000:// 退出账号
                        Log2.info(logTag, "退出账号");
                        // Clearing realNameVerified forces the next doLogin to go through
                        // compliance again instead of returning the current account at once.
                        realNameVerified = false;
                        TapTapCompliance.exit();
                        ULTool.showToast(NorroVia.getCurrentActivity(),"退出账号");
                        // 无 break：继续显示时长限制弹窗
                    case 1050:// 时长限制
                        Log2.info(logTag, "时长限制");
                        DialogHelper.getInstance().showAlert(NorroVia.getCurrentActivity(),
                                "游戏时长已达上限",
                                "确定", new DialogHelper.ClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        NorroViaManager.exitGame(null);
                                    }
                                });
                        break;
                    case 1030:// 防沉迷未成年玩家无法进行游戏
                        Log2.info(logTag, "防沉迷未成年玩家无法进行游戏");
                        // A failure is reported before the alert; confirming it restarts
                        // compliance for the same account, and complianceStarted is still true, so
                        // doLogin will not start compliance itself.
                        ResultReporter.report("fail");
                        DialogHelper.getInstance().showAlert(NorroVia.getCurrentActivity(),
                                "你为未成年玩家，当前无法进行游戏",
                                "确定", new DialogHelper.ClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TapTapCompliance.startup(NorroVia.getCurrentActivity(), account.getUnionId());
                                    }
                                });
                        break;
                    case 9002:// 防沉迷实名认证过程中点击了关闭实名窗
                        Log2.info(logTag, "防沉迷实名认证过程中点击了关闭实名窗");
                        // As with the minor-player case, confirming the alert reruns compliance
                        // for the same account; queued callbacks stay pending until a passing
                        // result.
                        ResultReporter.report("fail");
                        DialogHelper.getInstance().showAlert(NorroVia.getCurrentActivity(),
                                "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》和《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您需要进行实名认证后才能进入游戏",
                                "确定", new DialogHelper.ClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TapTapCompliance.startup(NorroVia.getCurrentActivity(), account.getUnionId());
                                    }
                                });
                        break;
                    case 500:// 验证通过，实名认证成功
                        Log2.info(logTag, "防沉迷登陆成功");
                        ResultReporter.report("succ");
                        ULTool.showToast(NorroVia.getCurrentActivity(),"实名认证成功");
                        // notifyLoginSuccess runs before realNameVerified is set, and
                        // complianceStarted is then cleared, so a later doLogin after a logout can
                        // start compliance afresh.
                        notifyLoginSuccess();
                        realNameVerified = true;
                        complianceStarted = false;

                        break;
                    default:// 其它结果：提示未知错误，可退出或重试
                        // Any code not handled above offers exit, which ends the game, or retry,
                        // which restarts compliance with the captured account's union id.
                        DialogHelper.getInstance().showDialog(NorroVia.getCurrentActivity(),
                                "防沉迷出现未知错误，是否重试",
                                "退出", "重试",
                                new DialogHelper.ClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        NorroViaManager.exitGame(null);
                                    }
                                },
                                new DialogHelper.ClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TapTapCompliance.startup(NorroVia.getCurrentActivity(), account.getUnionId());
                                    }
                                });
                        break;
                }
            }
        });
    }

}
