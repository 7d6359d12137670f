/*
 * Builds the module-check screen's Android views in code: black full-screen containers, a scroll
 * container, fixed-height horizontal rows, and the buttons, input fields, spinners, switches and
 * labels placed in those rows. Most row children get LinearLayout params with zero width and a
 * weight, so they size correctly only inside a horizontal LinearLayout such as the one from
 * createRowLayout, where siblings split the row width in proportion to their weights. Sizes given
 * in dp go through dpToPx, and drawables are looked up by name through ULResource.
 * keepScrollOnTouch relies on the shared MCULManager.containerView, which must be set before a
 * text using it is touched.
 */
package ui.modulecheck;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import cn.norrovia.base.Log2;
import cn.norrovia.module.modulecheck.MCULManager;
import cn.norrovia.utils.ULResource;

/**
 * 动态 UI 布局创建器。
 *
 * 以代码方式生成模块检查界面所用的控件，不使用 XML layout 文件。
 */
public class ModuleLayoutFactory {

    // ======================================================================
    // 通用文字常量
    // ======================================================================
    public static final String STAT_LOG_PRINT = "统计日志打印";
    public static final String STAT_LOG_SWITCH = "统计日志开关";
    public static final String PATCH_TEST = "补丁测试";
    public static final String CLIENT_TRACKING_INFO = "客户端打点信息界面";
    public static final String TEST_STAT = "测试统计";
    public static final String TEST_STAT_SWITCH = "测试统计开关";
    public static final String TEST_COP = "测试cop";
    public static final String TEST_COP_SWITCH = "测试cop开关";
    public static final String PAY_DEBUG = "支付调试";
    public static final String PAY_DEBUG_UNSUPPORTED = "支付调试(不支持)";
    public static final String COMMUNICATION_LOG = "通讯记录";
    public static final String AD_LOG = "广告记录";
    public static final String SKIP_TUTORIAL = "跳过新手引导";
    public static final String V7_TRACKING_LOG = "v7打点记录";
    public static final String CLEAR_GAME_SAVE = "清除游戏存档";
    public static final String GAME_VERSION = "游戏版本号";
    public static final String CHECK_WHITELIST = "检查白名单";
    public static final String GAME_CONTENT_VERSION = "游戏内容版本号";
    public static final String APP_INFO = "应用信息";
    public static final String LINK_LOAD_LOG = "链接加载记录";
    public static final String AD_DIRECT_REWARD = "广告直接发奖";
    public static final String TO_BE_EXTENDED = "待扩展";
    public static final String SAVE = "保存";
    public static final String OTHER = "其它";
    public static final String TEXT_ON = "开启";
    public static final String TEXT_OFF = "关闭";

    public static final String DEFAULT_COP = "默认cop";
    public static final String REMOTE_COP = "远程cop";
    public static final String OVERRIDE_COP = "覆盖cop";
    public static final String EFFECTIVE_COP = "生效cop";

    public static final String PARAM_CONFIG_HINT = "这里显示参数配置信息";
    public static final String PARAM_KEYWORD = "参数关键词";
    public static final String LOCAL_PARAM_CONFIG = "本地参数配置";
    public static final String COP_PARAM_CONFIG = "cop参数配置";
    public static final String COP_OVERRIDE = "cop覆盖";
    public static final String CANCEL_COP_OVERRIDE = "取消cop覆盖";
    public static final String SIMULATE_PAY_FLOW = "模拟支付流程:";
    public static final String BILLING_POINT_HINT = "请输入计费点";
    public static final String SIMULATE_AD_FLOW = "模拟广告流程:";
    public static final String CLICK_TO_PAY = "点击支付";
    public static final String AD_SLOT_HINT = "请输入广告位";
    public static final String CLICK_TO_SHOW = "点击展示";
    public static final String DEFAULT_MODULE = "默认模块";
    public static final String DEFAULT_BEHAVIOR = "默认行为";
    /**
     * Initial text of the view returned by createDescriptionText, which later callers overwrite
     * with callback output.
     */
    public static final String CALLBACK_INFO_HINT = "这里显示广告或者支付的回调信息(单击显示当前信息，长按显示历史信息)";
    public static final String ENABLE_COP_DEBUG_MODE = "开启cop调试模式(慎用!)";
    public static final String COP_DEBUG_SWITCH = "cop调试开关";
    public static final String SELECT_CARRIER_AND_CITY_ID = "选择运营商和城市id";
    public static final String COP_TEMPLATE_ID_HINT = "输入cop模板id";
    public static final String TEST_MODULE = "测试模块";
    public static final String PARAM_HINT = "请输入参数";
    public static final String TRACKING_STAT_LOG = "打点统计记录";
    public static final String LOG_PRINT = "日志打印";
    public static final String LOG_PRINT_SWITCH = "日志打印开关";

    // 信息展示
    public static final String SDK_UID_LABEL = "SDK UID:";
    public static final String CHANNEL_UID_LABEL = "CHANNEL UID:";

    // 日志标签
    public static final String LOG_TAG = "MCULModuleLayoutCreater";

    // 其他常量
    public static final String WHITE_HEX = "#FFFFFF";

    // ======================================================================
    // 工具方法
    // ======================================================================

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative input, e.g.
        // 15dp at density 1.5 gives 22.5 + 0.5 = 23.0, so 23px, where plain truncation would give
        // 22.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5F);
    }

    public static int pxToDp(Context context, float px) {
        // Inverse of dpToPx with the same half-up rounding, e.g. 100px at density 3.0 gives 33.33
        // + 0.5, truncated to 33dp.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public static int spToPx(Context context, float sp) {
        // Uses scaledDensity rather than density so the user's font-size setting is included, e.g.
        // 12sp with scaledDensity 3.3 gives 39.6 + 0.5, truncated to 40px.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5F);
    }

    public static int pxToSp(Context context, float px) {
        // Inverse of spToPx, also based on scaledDensity and rounded half up.
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (px / density + 0.5F);
    }

    /**
     * 触摸文本时阻止外层容器拦截事件，使文本自身可以滚动。
     */
    public static void keepScrollOnTouch(TextView textView) {
        // On press and drag the shared container is told not to intercept, so an enclosing scroll
        // view does not take over the gesture and the text can scroll itself; release hands
        // interception back.
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    MCULManager.containerView.requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    MCULManager.containerView.requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    MCULManager.containerView.requestDisallowInterceptTouchEvent(false);
                }
                // Returning false leaves the event unconsumed, so the TextView's own scrolling and
                // text selection still run after this listener.
                return false;
            }
        });
    }

    public static View createSpacer(Context context) {
        // A weight of 1 gives the spacer one equal share of the row's leftover width.
        return createWeightedSpacer(context, 1.0F);
    }

    public static View createWeightedSpacer(Context context, float weight) {
        // Zero width plus a weight means the spacer occupies only the space the parent
        // LinearLayout distributes by weight; it draws nothing.
        View view = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight);
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);
        return view;
    }

    public static int measureHeight(View view) {
        // Both dimensions are measured UNSPECIFIED, so the result is the view's natural height,
        // unconstrained by any parent; the measured size stays until the next layout pass
        // overwrites it.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    // ======================================================================
    // 布局构建方法
    // ======================================================================

    public static FrameLayout createOverlayLayout(Context context) {
        // Being clickable lets the overlay consume touches so they do not reach views underneath;
        // fitsSystemWindows pads it clear of the status and navigation bars.
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(Color.BLACK);
        layout.setClickable(true);
        layout.setFitsSystemWindows(true);
        return layout;
    }

    public static LinearLayout createVerticalLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);
        // Clickable so taps on empty areas are consumed by this layout instead of passing through.
        layout.setClickable(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        return layout;
    }

    /**
     * Produces exactly the same configuration as createVerticalLayout.
     */
    public static LinearLayout createClickableVerticalLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);
        layout.setClickable(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        return layout;
    }

    public static ScrollView createScrollView(Context context) {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Color.BLACK);
        scrollView.setClickable(true);
        // FrameLayout params, so the scroll view is sized as a full-size child of a FrameLayout
        // such as the overlay.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(params);
        return scrollView;
    }

    public static LinearLayout createMatchWidthColumn(Context context) {
        // Full width, wrapping its children's height, which suits a column placed inside a
        // ScrollView.
        return createSizedColumn(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static LinearLayout createSizedColumn(Context context, int width, int height) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(params);
        return layout;
    }

    public static TextView createDescriptionText(Context context) {
        TextView textView = new TextView(context);
        // Fixed 50dp height: longer callback text does not enlarge the view but scrolls inside it
        // through the ScrollingMovementMethod set below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 50.0F));
        params.setMargins(dpToPx(context, 15.0F), dpToPx(context, 10.0F), dpToPx(context, 15.0F), 0);
        // The drawable is resolved by name at run time; the lookup has to find a resource with
        // this name in the host package.
        textView.setBackground(context.getResources().getDrawable(ULResource.getDrawableId(context, "ul_mc_backgroud_shape")));
        textView.setTextSize(12.0F);
        textView.setText(CALLBACK_INFO_HINT);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        textView.setLayoutParams(params);
        return textView;
    }

    public static TextView createSelectableText(Context context, String text, int width, int height, float weight) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height, weight);
        // Margins are 15dp at the sides and 20dp above and below, larger vertical spacing than the
        // rows built elsewhere.
        params.setMargins(dpToPx(context, 15.0F), dpToPx(context, 20.0F), dpToPx(context, 15.0F), dpToPx(context, 20.0F));
        textView.setBackground(context.getResources().getDrawable(ULResource.getDrawableId(context, "ul_mc_backgroud_shape")));
        textView.setTextSize(12.0F);
        textView.setText(text);
        // This minimum is in raw pixels, not dp, so its visible size varies with screen density.
        textView.setMinHeight(300);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        textView.setLayoutParams(params);
        textView.setTextIsSelectable(true);
        // Needed because this text scrolls and is selectable while it sits inside a scrolling
        // container; without it the outer container would capture vertical drags.
        keepScrollOnTouch(textView);
        return textView;
    }

    // ======================================================================
    // 按钮
    // ======================================================================

    public static Button createButton(Context context, String text) {
        // Zero width with weight 1 gives every button built this way an equal share of the row;
        // the height wraps the text.
        return createSizedButton(context, text, 0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    }

    /**
     * Weight is taken as an int here, unlike the float weights used by the other factory methods.
     */
    public static Button createSizedButton(Context context, String text, int width, int height, int weight) {
        Button button = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height, weight);
        button.setTextSize(12.0F);
        button.setText(text);
        button.setLayoutParams(params);
        return button;
    }

    public static EditText createInputField(Context context, String hint) {
        // Delegates through createWeightedInputField to createClearableInputField with weight 1
        // and clearing disabled.
        return createWeightedInputField(context, hint, 1.0F);
    }

    public static EditText createWeightedInputField(Context context, String hint, float weight) {
        return createClearableInputField(context, hint, weight, false);
    }

    public static EditText createClearableInputField(Context context, String hint, float weight, boolean clearOnFocus) {
        final EditText editText = new EditText(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight);
        params.gravity = Gravity.CENTER;
        // Removing the default EditText background drops its underline, so the field blends into
        // the black screen.
        editText.setBackground(null);
        editText.setGravity(Gravity.CENTER);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setTextSize(10.0F);
        editText.setHint(hint);
        // White text is used because every container built here has a black background.
        editText.setTextColor(Color.parseColor(WHITE_HEX));
        editText.setLayoutParams(params);

        // With clearing on, the text is emptied when the field gains focus and again on each click
        // while focused, so tapping the field again discards whatever was typed.
        if (clearOnFocus) {
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editText.setText("");
                }
            });
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        editText.setText("");
                    }
                }
            });
        }
        return editText;
    }

    // ======================================================================
    // 行布局容器
    // ======================================================================

    public static LinearLayout createRowLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        // Every row is 36dp tall with 15dp side margins and a 10dp top margin; children that use
        // MATCH_PARENT height fill exactly this height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 36.0F));
        params.setMargins(dpToPx(context, 15.0F), dpToPx(context, 10.0F), dpToPx(context, 15.0F), 0);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(params);
        return layout;
    }

    // ======================================================================
    // 下拉选择 (Spinner)
    // ======================================================================

    public static Spinner createSpinner(Context context, String[] items) {
        // Weight 1 gives the spinner an equal share of the row alongside other weight-1 children.
        return createWeightedSpinner(context, items, 1.0F);
    }

    public static Spinner createWeightedSpinner(Context context, String[] items, float weight) {
        Spinner spinner = new Spinner(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight);
        spinner.setGravity(Gravity.CENTER);
        spinner.setLayoutParams(params);

        // The items array supplies the entries in order; no separate drop-down resource is set, so
        // the drop-down rows also use the simple_spinner_item layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
        spinner.setAdapter(adapter);

        // The closed spinner shows the selected entry's view, so the listener restyles that view
        // on every selection to keep it small and centered in the row.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 调整选中项文字的样式
                TextView textView = (TextView) view;
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                textView.setTextSize(10.0F);
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(textParams);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Clearing the selection changes nothing on screen; it is only logged.
                Log2.info(LOG_TAG, "onNothingSelected");
            }
        });
        return spinner;
    }

    // ======================================================================
    // 开关 (Switch)
    // ======================================================================

    public static Switch createSwitch(Context context) {
        // Weight 1 gives the switch an equal share of the row.
        return createWeightedSwitch(context, 1.0F);
    }

    public static Switch createWeightedSwitch(Context context, float weight) {
        Switch switchButton = new Switch(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight);
        // The weight applies to the switch itself here, while createLabeledSwitch applies it to a
        // wrapping container.
        params.gravity = Gravity.CENTER;
        switchButton.setLayoutParams(params);
        // Every switch starts unchecked; callers set the real state after creation.
        switchButton.setChecked(false);
        // Empty on and off texts leave only the custom thumb and track drawables visible.
        switchButton.setTextOff("");
        switchButton.setTextOn("");
        switchButton.setMinimumWidth(dpToPx(context, 20.0F));
        switchButton.setThumbDrawable(context.getResources().getDrawable(ULResource.getDrawableId(context, "ul_mc_thumb")));
        switchButton.setTrackDrawable(context.getResources().getDrawable(ULResource.getDrawableId(context, "ul_mc_track")));
        return switchButton;
    }

    /** @deprecated 使用 {@link #createLabeledSwitch(Context, String, float)} */
    @Deprecated
    public static Pair<FrameLayout, Switch> createSwitchWithoutLabel(Context context, float weight) {
        // Passing a null label yields a container holding only the switch.
        return createLabeledSwitch(context, null, weight);
    }

    /**
     * Label and switch are stacked in one FrameLayout, both centered; the label is added first, so
     * the switch is drawn over it.
     */
    public static Pair<FrameLayout, Switch> createLabeledSwitch(Context context, String labelText, float weight) {
        FrameLayout container = new FrameLayout(context);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight);
        containerParams.gravity = Gravity.CENTER;
        // The weight goes on the container, so the switch keeps its own wrap-content size centered
        // in whatever width the container is given.
        container.setLayoutParams(containerParams);

        if (labelText != null) {
            TextView labelView = new TextView(context);
            FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            labelView.setGravity(Gravity.CENTER);
            labelView.setTextSize(12.0F);
            labelView.setText(labelText);
            labelView.setTextColor(Color.parseColor(WHITE_HEX));
            labelView.setLayoutParams(labelParams);
            container.addView(labelView);
        }

        Switch switchButton = new Switch(context);
        FrameLayout.LayoutParams switchParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switchParams.gravity = Gravity.CENTER;
        switchButton.setLayoutParams(switchParams);
        switchButton.setChecked(false);
        switchButton.setTextOff("");
        switchButton.setTextOn("");
        switchButton.setMinimumWidth(dpToPx(context, 20.0F));
        switchButton.setThumbDrawable(context.getResources().getDrawable(ULResource.getDrawableId(context, "ul_mc_thumb")));
        switchButton.setTrackDrawable(context.getResources().getDrawable(ULResource.getDrawableId(context, "ul_mc_track")));
        container.addView(switchButton);
        // The caller adds the first element to a row and uses the second to read state or attach
        // listeners.
        return new Pair<FrameLayout, Switch>(container, switchButton);
    }

    // ======================================================================
    // 文字标签
    // ======================================================================

    public static TextView createLabel(Context context, String text) {
        // Weight 1 gives the label an equal share of the row.
        return createWeightedLabel(context, text, 1.0F);
    }

    public static TextView createWeightedLabel(Context context, String text, float weight) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight);
        params.gravity = Gravity.CENTER;
        // Selectable so values shown in labels can be copied; the text is centered, 12sp and white
        // on the black background.
        textView.setTextIsSelectable(true);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(12.0F);
        textView.setText(text);
        textView.setTextColor(Color.parseColor(WHITE_HEX));
        textView.setLayoutParams(params);
        return textView;
    }
}
