/*
 * Lists cached event statistics from ULAccountTask.eventStats, one row per fixed event name, each
 * with a label and a spinner of per-key summaries. The page is built once and then reused, so the
 * numbers reflect the moment of the first build. The close button sits above a scroll view that
 * holds the rows.
 */
package app.params;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.utils.JsonUtils;

import com.eclipsesource.json.JsonObject;

import java.util.List;

import ui.modulecheck.ModuleLayoutFactory;

/**
 * 统计缓存查看面板。
 */
public class StatsPanel extends BasePanel {
    public View rootView;

    @Override
    public View buildView(Activity activity) {
        if (rootView != null) {
            return rootView;
        }

        ViewGroup vl = ModuleLayoutFactory.createMatchWidthColumn(activity);

        ScrollView scrollView = ModuleLayoutFactory.createScrollView(activity);
        ViewGroup vl_main = ModuleLayoutFactory.createVerticalLayout(activity);

        View btn_close = ModuleLayoutFactory.createSizedButton(activity, "关闭",
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage(rootView);
            }
        });
        vl.addView(btn_close);

        // Only these event names are shown; no other entries in the stats are read.
        String[] events = new String[]{"coinChange", "commonEvent", "levelStart", "levelComplete", "itemBuy", "buyAction", "videoPointEvent"};
        for (String event : events) {
            ViewGroup hl = ModuleLayoutFactory.createRowLayout(activity);
            TextView textView = ModuleLayoutFactory.createLabel(activity, event);
            // The empty JsonObject is passed as the fallback argument, so an event with no stats
            // gives zero keys and leads to the placeholder below.
            JsonObject jo = JsonUtils.getJsonObject(ULAccountTask.eventStats.get(event), new JsonObject());
            String[] data = new String[jo.size()];
            // names() and size() come from the same object, so index i pairs each key with exactly
            // one slot in data.
            List<String> list = jo.names();
            for (int i = 0; i < data.length; i++) {
                String k = list.get(i);
                JsonObject stats = JsonUtils.getJsonObject(jo.get(k), new JsonObject());
                StringBuilder sb = new StringBuilder();
                int count = JsonUtils.getInt(stats.get("count"), 0);
                // Each summary holds the count, plus change for coinChange or time for
                // levelComplete. For example, key "gold" with count 3 and change 50 becomes
                // "gold:【count=3,change=50】". Missing numbers read as 0.
                sb.append("【").append(String.format("count=%s", count));
                switch (event) {
                    case "coinChange":
                        int change = JsonUtils.getInt(stats.get("change"), 0);
                        sb.append(",").append(String.format("change=%s", change));
                        break;
                    case "levelComplete":
                        int time = JsonUtils.getInt(stats.get("time"), 0);
                        sb.append(",").append(String.format("time=%s", time));
                        break;
                }
                sb.append("】");
                data[i] = String.format("%s:%s", k, sb);
            }
            // An event with no keys still gets a one-item spinner that shows "无".
            if (data.length == 0) {
                data = new String[1];
                data[0] = "无";
            }
            Spinner spinner = ModuleLayoutFactory.createWeightedSpinner(activity, data, 2f);
            hl.addView(textView);
            hl.addView(spinner);
            vl_main.addView(hl);
        }
        scrollView.addView(vl_main);
        vl.addView(scrollView);
        this.rootView = vl;
        return rootView;
    }
}
