/*
 * Builds a scrollable debug page with four areas: COP debug mode settings, buttons that open the
 * COP test and parameter pages, server-driven COP cover controls, and a payment price override.
 * Most settings are saved in the "ul_mc_config" shared-preferences file, and the dialogs and
 * toasts say they take effect on the next launch. The cover and payment areas depend on the static
 * MCULDefaultLayout.isWhitelistVerified flag. The page and the COP debug section are built once
 * and cached, so later calls to createView return the same views. Only the payment row's
 * visibility is refreshed on later calls.
 */
package app.params;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import cn.norrovia.base.ConfigSource;
import cn.norrovia.base.Log2;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.NorroVia;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.module.modulecheck.MCULDefaultLayout;
import cn.norrovia.module.modulecheck.MCULManager;
import cn.norrovia.utils.DialogHelper;
import cn.norrovia.utils.HttpClient;
import cn.norrovia.utils.SharedPrefsHelper;
import cn.norrovia.utils.ULResource;
import cn.norrovia.utils.JsonUtils;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;
import java.util.Map;

import ui.modulecheck.ModuleLayoutFactory;

/**
 * Panel whose views keep their state across openings, because the root view and the debug section
 * are cached in fields.
 */
public class CopDebugPanel extends BasePanel {
    /**
     * Root scroll view from the first createView call; a non-null value means every child view and
     * listener already exists.
     */
    private View page;
    /**
     * 运营商选择
     */
    private int providerId;
    /**
     * cop 测试接口城市选择相关
     */
    private String[] cityNames;
    /**
     * Numeric prefix of the selected city entry, set only by the city spinner listener; while it
     * is 0 the debug switch refuses to turn on.
     */
    private int cityId;
    /**
     * cop 模板id
     */
    private String templateId;
    /**
     * cop 测试接口 默认模板id
     */
    private String defaultTemplateId;

    /**
     * cop 测试接口
     */
    private CopPanel copTestPanel;
    /**
     * cop 参数配置
     */
    private ParamCopyPage copParamPanel;

    /**
     * 支付调试
     */
    private LinearLayout payLayout;

    /**
     * cop调试界面
     */
    private View debugView;

    @Override
    public View createView(Activity activity) {
        // On a later call nothing is rebuilt, so the whitelist flag, which may have changed since
        // the page was built, is applied again to the cached payment row.
        if (page != null) {
            if (MCULDefaultLayout.isWhitelistVerified) {
                payLayout.setVisibility(View.VISIBLE);
            } else {
                payLayout.setVisibility(View.GONE);
            }
            return page;
        }

        // Sections are added in a fixed top-to-bottom order: close button, COP debug settings, COP
        // page buttons, cover buttons, payment row.
        ScrollView scrollView = ModuleLayoutFactory.createScrollView(activity);
        ViewGroup layout = ModuleLayoutFactory.createVerticalLayout(activity);

        View closeButton = ModuleLayoutFactory.createSizedButton(activity, "关闭", ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the cached root so the base class can remove this same view instance.
                CopDebugPanel.this.closePage(CopDebugPanel.this.page);
            }
        });
        layout.addView(closeButton);
        layout.addView(createCopDebugPanel(activity));
        layout.addView(createCopButtons(activity));
        layout.addView(createCoverButtons(activity));
        layout.addView(createPayDebugPanel(activity));
        scrollView.addView(layout);

        page = scrollView;
        return page;
    }

    /**
     * 按钮集合
     */
    public final View createCopButtons(final Activity activity) {
        // A row with two buttons and a trailing spacer; each button lazily creates its page object
        // once and reuses it on later clicks.
        LinearLayout layout = ModuleLayoutFactory.createRowLayout(activity);

        // 测试接口按钮
        View btCopTest = ModuleLayoutFactory.createButton(activity, "测试cop");
        btCopTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel object is created once, but buildView is called on every click, and
                // each result is added to the root layout.
                if (copTestPanel == null) {
                    copTestPanel = new CopPanel();
                }
                // Uses the game activity from NorroViaManager rather than the activity passed to
                // this method.
                View page = copTestPanel.buildView(NorroViaManager.getGameActivity());
                MCULManager.getRootLayout().addView(page);
            }
        });

        View btParam = ModuleLayoutFactory.createButton(activity, "cop参数配置");
        btParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (copParamPanel == null) {
                    copParamPanel = new ParamCopyPage();
                }

                View copParamPage = copParamPanel.createView(NorroViaManager.getGameActivity());
                MCULManager.getRootLayout().addView(copParamPage);
            }
        });
        layout.addView(btCopTest);
        layout.addView(btParam);
        layout.addView(ModuleLayoutFactory.createSpacer(activity));
        return layout;
    }

    /**
     * 集中覆盖
     */
    public final View createCoverButtons(final Activity activity) {
        LinearLayout layout = ModuleLayoutFactory.createRowLayout(activity);

        View btCover = ModuleLayoutFactory.createButton(activity, "cop覆盖");
        btCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both cover buttons check the whitelist flag at click time, not at build time, so
                // a later whitelist check takes effect without rebuilding.
                if (!MCULDefaultLayout.isWhitelistVerified) {
                    ULTool.showToast(activity, "请先验证并通过白名单校验");
                    return;
                }
                ULTool.showToast(activity, "开始请求服务器覆盖COP，请稍后");
                String gameId = ULConfig.getGameId();
                Map<String, String> params = new HashMap<>();
                params.put("gameId", gameId);
                // Asynchronous GET with the game id as the only query parameter; the handler
                // receives the parsed JSON body or an error string.
                HttpClient.send(new HttpClient.Request("https://common.example/sdkserver/getCoverCop", null, params, HttpClient.Method.GET), new HttpClient.ResponseHandler.JsonHandler() {
                    @Override
                    public void onSuccess(JsonValue data) {
                        JsonObject object = data.asObject();
                        // A missing "code" reads as -1, so a response without it is treated as a
                        // failure and shown in full in the alert.
                        int code = JsonUtils.getInt(object, "code", -1);

                        if (code == 0) {
                            JsonObject copCover = JsonUtils.getJsonObject(object, "data", null);
                            String msg;
                            // A success with a null or empty "data" object stores nothing and
                            // leaves any earlier cover setting as it is.
                            if (copCover == null || copCover.size() == 0) {
                                msg = "覆盖内容为空，功能不启用";
                            } else {
                                msg = "覆盖COP设置成功，将在下次启动游戏时生效";
                                // Stores a new JsonObject built from the received one rather than
                                // the parsed instance itself.
                                ConfigSource.setCoverCop(new JsonObject(copCover));
                            }
                            ULTool.showToast(activity, msg);
                        } else {
                            // The alert shows the whole response body so a maintainer can see the
                            // server's code and message.
                            DialogHelper.getInstance().showAlert(activity, "服务器覆盖COP请求失败:" + data.toString(), "OK", null);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        DialogHelper.getInstance().showAlert(activity, "服务器覆盖COP请求失败:" + error, "OK", null);
                    }
                });
            }
        });

        View btCoverClose = ModuleLayoutFactory.createButton(activity, "取消cop覆盖");
        btCoverClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MCULDefaultLayout.isWhitelistVerified) {
                    ULTool.showToast(activity, "请先验证并通过白名单校验");
                    return;
                }
                String info;
                // A null cover means nothing is stored, so the toast reports that the feature is
                // off and nothing is written.
                if (ConfigSource.getCoverCop() == null) {
                    info = "覆盖内容为空，功能不启用";
                } else {
                    info = "覆盖COP已关闭，将在下次启动游戏时生效";
                    //关闭覆盖
                    ConfigSource.setCoverCop(null);
                }

                ULTool.showToast(activity, info);
            }
        });

        layout.addView(btCover);
        layout.addView(btCoverClose);
        layout.addView(ModuleLayoutFactory.createSpacer(activity));
        return layout;
    }

    /**
     * 支付调试
     */
    public final View createPayDebugPanel(final Activity activity) {
        LinearLayout layout = ModuleLayoutFactory.createRowLayout(activity);
        // Kept in a field so createView can toggle its visibility when the cached page is reused.
        payLayout = layout;
        if (MCULDefaultLayout.isWhitelistVerified) {
            payLayout.setVisibility(View.VISIBLE);
        } else {
            payLayout.setVisibility(View.GONE);
        }

        TextView text = ModuleLayoutFactory.createLabel(activity, "支付调试");
        /**
         * 是否支持调试
         */
        boolean isSupportDebugPrice = SharedPrefsHelper.getInstance().getBoolean(NorroVia.getApplication(), "ul_mc_config", "isSupportDebugPrice", true);
        /**
         * 调启得价格，如果为0表示该功能未启用
         */
        int price = SharedPrefsHelper.getInstance().getInt(NorroVia.getApplication(), "ul_mc_config", "debugPayPrice", 0);
        // The field is left empty when the saved price is 0 or less, which reads as the override
        // being off.
        EditText priceValue = ModuleLayoutFactory.createInputField(activity, "价格（分）");
        if (price > 0) {
            priceValue.setText(String.valueOf(price));
        }
        EditText paycode = null;
        // The product-id field exists only when "isChannelPMS" is true; otherwise paycode stays
        // null and the save handler skips it.
        if (SharedPrefsHelper.getInstance().getBoolean(NorroVia.getApplication(), "ul_mc_config", "isChannelPMS", false)) {
            paycode = ModuleLayoutFactory.createInputField(activity, "渠道商品id");
            String paycodeStr = SharedPrefsHelper.getInstance().getString(NorroVia.getApplication(), "ul_mc_config", "debugPayCode", "");
            // An empty saved product id is shown as "ul_test" in the field but is not written back
            // until saved.
            if (TextUtils.isEmpty(paycodeStr)) {
                paycodeStr = "ul_test";
            }
            paycode.setText(paycodeStr);
        }
        View btPayPriceSave = ModuleLayoutFactory.createButton(activity, "保存");
        final EditText finalPaycode = paycode;
        btPayPriceSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder messageBuilder = new StringBuilder();
                // An empty or non-numeric input makes parseInt throw, and curPrice stays 0, which
                // takes the clear branch. For example, "abc" stores price 0 and an empty payCode.
                int curPrice = 0;
                try {
                    curPrice = Integer.parseInt(priceValue.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String paycode = "";
                // For a price of 0 or less, paycode stays "", so confirming also clears any saved
                // product id.
                if (curPrice <= 0) {
                    messageBuilder.append("将清空支付调试价格配置并关闭支付调试模式\n");
                } else {
                    // When the product-id field exists but is empty, the message says the payCode
                    // will not change, yet "" is still saved. For example, price "600" with an
                    // empty field stores 600 and "".
                    if (finalPaycode != null) {
                        paycode = finalPaycode.getText().toString();
                        if (!TextUtils.isEmpty(paycode)) {
                            messageBuilder.append(String.format("将设置所有计费点payCode为【%s】,如果不生效请检查是否在渠道后台配置相关计费点\n", paycode));
                        } else {
                            messageBuilder.append("渠道商品id未配置，将不会修改计费点payCode\n");
                        }
                    }
                    messageBuilder.append(String.format("将设置支付调试价格为【%d】分\n", curPrice));
                }
                messageBuilder.append("\n重启生效");
                // Copied into final locals so the dialog callback saves the values shown in the
                // message, even if the inputs change before confirming.
                final String payCode = paycode;
                final int price = curPrice;
                DialogHelper.getInstance().showAlert(activity, messageBuilder.toString(), "确定", new DialogHelper.ClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Nothing is written unless the user presses the confirm button.
                        SharedPrefsHelper.getInstance().putInt(NorroVia.getApplication(), "ul_mc_config", "debugPayPrice", price);
                        SharedPrefsHelper.getInstance().putString(NorroVia.getApplication(), "ul_mc_config", "debugPayCode", payCode);
                    }
                });
            }
        });

        // When "isSupportDebugPrice" is false, the row is still shown but the save button is
        // disabled, so the saved values cannot be changed here.
        if (!isSupportDebugPrice) {
            text.setText("支付调试(不支持)");
            btPayPriceSave.setEnabled(false);
        }

        payLayout.addView(text);
        // The product-id field is added only when it was created, before the price field.
        if (paycode != null) {
            payLayout.addView(paycode);
        }
        payLayout.addView(priceValue);
        payLayout.addView(btPayPriceSave);
        return payLayout;
    }

    /**
     * cop调试模式
     */
    public final View createCopDebugPanel(final Activity activity) {
        // Returns the cached section so spinners, input and switch are not rebuilt and keep the
        // listeners that write the preferences.
        if (debugView != null) {
            return debugView;
        }

        //外层布局
        LinearLayout linearLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);

        TextView textView = new TextView(activity);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParams.setMargins(ModuleLayoutFactory.dpToPx(activity, 15), ModuleLayoutFactory.dpToPx(activity, 20), ModuleLayoutFactory.dpToPx(activity, 15), 0);
        textView.setText("开启cop调试模式(慎用!)");
        textView.setTextColor(Color.RED);
        textView.setTextSize(20);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(textViewParams);
        linearLayout.addView(textView);

        ViewGroup row1 = ModuleLayoutFactory.createRowLayout(activity);
        TextView modelTitle = ModuleLayoutFactory.createLabel(activity, "选择运营商和城市id");
        modelTitle.setTextColor(Color.RED);

        //城市id
        Map<Integer, Integer> cityMap = new HashMap<>();
        // Each city entry must start with a numeric id followed by an underscore, for example
        // "0_...", or Integer.valueOf throws while the section is built.
        cityNames = activity.getResources().getStringArray(ULResource.getArrayResId(activity, "ul_city_id"));
        for (int i = 0; i < cityNames.length; i++) {
            // Maps a city id to its first index in the array. If two entries share an id, the
            // later one is never chosen when restoring the saved city.
            Integer key = Integer.valueOf(cityNames[i].split("_")[0]);
            if (!cityMap.containsKey(key)) {
                cityMap.put(key, i);
            }
        }

        //获取运营商及id
        String[] providers = new String[]{"0_未知", "1_移动", "2_联通", "3_电信"};
        //运营商id
        Map<Integer, Integer> providerMap = new HashMap<>();
        // Same id-to-index mapping for the fixed provider list, where each id equals its index (0
        // to 3).
        for (int i = 0; i < providers.length; i++) {
            Integer key = Integer.valueOf(providers[i].split("_")[0]);
            if (!providerMap.containsKey(key)) {
                providerMap.put(key, i);
            }
        }

        //cop模板id
        templateId = SharedPrefsHelper.getInstance().getString(activity, "ul_mc_config", "copDebugTemplateId", "");
        //获取默认模板id
        defaultTemplateId = ULTool.getConfigString("s_sdk_default_cop_debug_template_id", "");
        //之前没有配置则使用默认模板id
        if ("".equals(templateId)) {
            // An empty saved template id is replaced by the "s_sdk_default_cop_debug_template_id"
            // config value, which may itself be "".
            templateId = defaultTemplateId;
        }
        // Both default to 0, so a first run selects provider "0_..." and whatever city id maps
        // from 0.
        int savedCityId = SharedPrefsHelper.getInstance().getInt(activity, "ul_mc_config", "copDebugCityId", 0);
        int savedProviderId = SharedPrefsHelper.getInstance().getInt(activity, "ul_mc_config", "copDebugProviderId", 0);

        //原来选择的运营商
        AdapterView<?> providerSpinner = ModuleLayoutFactory.createSpinner(activity, providers);

        providerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView textView = (TextView) view;
                LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                textView.setTextSize(10);
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(textViewParams);
                String[] providerIdAndName = providers[position].split("_");
                // Updates the in-memory provider on every selection. The preference is written
                // only while debug mode is already on; otherwise it waits until the switch is
                // turned on.
                providerId = Integer.valueOf(providerIdAndName[0]);
                boolean isCopDebugOpen = SharedPrefsHelper.getInstance().getBoolean(activity, "ul_mc_config", "isCopDebugOpen", false);
                if (isCopDebugOpen) {//已开启cop调试模式
                    SharedPrefsHelper.getInstance().putBoolean(activity, "ul_mc_config", "isCopDebugOpen", true);
                    SharedPrefsHelper.getInstance().putInt(activity, "ul_mc_config", "copDebugProviderId", providerId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log2.info("CopDebugPanel", "onNothingSelected");
            }
        });
        // A saved provider id that is not in the list falls back to index 0. The listener then
        // runs for the restored selection and sets providerId from it.
        Integer index = providerMap.get(savedProviderId);
        if (index == null) {
            providerSpinner.setSelection(0);
        } else {
            providerSpinner.setSelection(index);
        }

        //原来选择的城市
        AdapterView<?> citySpinner = ModuleLayoutFactory.createSpinner(activity, cityNames);
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView textView = (TextView) view;
                LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                textView.setTextSize(10);
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(textViewParams);
                String[] cityIdAndName = cityNames[position].split("_");
                // Same pattern as the provider spinner; this is the only place cityId gets a
                // value, so the switch check at enable time depends on it.
                cityId = Integer.valueOf(cityIdAndName[0]);
                boolean isCopDebugOpen = SharedPrefsHelper.getInstance().getBoolean(activity, "ul_mc_config", "isCopDebugOpen", false);
                if (isCopDebugOpen) {//已开启cop调试模式
                    SharedPrefsHelper.getInstance().putBoolean(activity, "ul_mc_config", "isCopDebugOpen", true);
                    SharedPrefsHelper.getInstance().putInt(activity, "ul_mc_config", "copDebugCityId", cityId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log2.info("CopDebugPanel", "onNothingSelected");
            }
        });
        // A saved city id with no matching entry falls back to the first city; if that entry's id
        // is 0, the switch cannot be turned on until another city is picked.
        index = cityMap.get(savedCityId);
        if (index == null) {
            citySpinner.setSelection(0);
        } else {
            citySpinner.setSelection(index);
        }

        ViewGroup row2 = ModuleLayoutFactory.createRowLayout(activity);
        TextView idTitle = ModuleLayoutFactory.createLabel(activity, "输入cop模板id");
        idTitle.setTextColor(Color.RED);

        TextView templateIdInput = ModuleLayoutFactory.createInputField(activity, "输入cop模板id");
        // The text is set before the watcher is attached, so showing the restored id does not fire
        // onTextChanged or write preferences.
        templateIdInput.setText(templateId);
        templateIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke and keeps the trimmed text. While debug mode is on, each
                // edit is saved at once, including an empty value.
                templateId = s.toString().trim();
                boolean isCopDebugOpen = SharedPrefsHelper.getInstance().getBoolean(activity, "ul_mc_config", "isCopDebugOpen", false);
                if (isCopDebugOpen) {//已开启cop调试模式
                    SharedPrefsHelper.getInstance().putBoolean(activity, "ul_mc_config", "isCopDebugOpen", true);
                    SharedPrefsHelper.getInstance().putString(activity, "ul_mc_config", "copDebugTemplateId", templateId);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Pair<? extends View, Switch> switchData = ModuleLayoutFactory.createLabeledSwitch(activity, "cop调试开关", 1);
        Switch switchBtn = switchData.second;
        //记录cop调试开关
        boolean isCopDebugOpen = SharedPrefsHelper.getInstance().getBoolean(activity, "ul_mc_config", "isCopDebugOpen", false);
        // The saved state is applied before the listener is attached, so restoring it does not
        // show dialogs or rewrite preferences.
        switchBtn.setChecked(isCopDebugOpen);
        switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {//开启cop调试模式
                    // Enabling is blocked while cityId is 0. Unchecking here calls this listener
                    // again with false, which shows the "closed" message and resets all four debug
                    // preferences.
                    if (cityId == 0) {
                        ULTool.showMessage(activity, "测试界面", "请选择要测试的城市id");
                        switchBtn.setChecked(false);
                        return;
                    }

                    DialogHelper.getInstance().showAlert(activity, "你已开启cop调试模式,请谨慎使用该功能,策略将在下次启动应用时生效", "知道了", null);
                    // The four values are saved together from the current fields, so provider,
                    // city and template chosen while the switch was off are saved only now.
                    SharedPrefsHelper.getInstance().putBoolean(activity, "ul_mc_config", "isCopDebugOpen", true);
                    SharedPrefsHelper.getInstance().putInt(activity, "ul_mc_config", "copDebugCityId", cityId);
                    SharedPrefsHelper.getInstance().putInt(activity, "ul_mc_config", "copDebugProviderId", providerId);
                    SharedPrefsHelper.getInstance().putString(activity, "ul_mc_config", "copDebugTemplateId", templateId);
                } else {
                    ULTool.showMessage(activity, "测试界面", "cop测试模式已关闭");
                    // Turning off resets the city and provider to 0 and the template to "". The
                    // next build then uses the default template id and falls back to the first
                    // spinner entries.
                    SharedPrefsHelper.getInstance().putBoolean(activity, "ul_mc_config", "isCopDebugOpen", false);
                    SharedPrefsHelper.getInstance().putInt(activity, "ul_mc_config", "copDebugCityId", 0);
                    SharedPrefsHelper.getInstance().putInt(activity, "ul_mc_config", "copDebugProviderId", 0);
                    SharedPrefsHelper.getInstance().putString(activity, "ul_mc_config", "copDebugTemplateId", "");
                }
            }
        });

        row1.addView(modelTitle);
        row1.addView(providerSpinner);
        row1.addView(citySpinner);

        row2.addView(idTitle);
        row2.addView(templateIdInput);
        row2.addView(switchData.first);

        linearLayout.addView(row1);
        linearLayout.addView(row2);

        // Cached so later calls, including from createView, return this same view.
        debugView = linearLayout;
        return debugView;
    }
}
