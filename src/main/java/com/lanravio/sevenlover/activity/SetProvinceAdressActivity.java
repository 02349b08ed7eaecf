/*
 * Shows a two-level picker in one list: the provinces first, then the cities of the chosen one,
 * both read from the AREAS table. The field province records which level is on screen, and
 * onItemClick, onBackPressed and the two show methods switch levels by setting it and swapping the
 * list's adapter. A city tap returns both names to the calling activity and closes the picker.
 * luanchForResult is the entry point and ties the result to the SELECT_PROVINCE_NAME request code.
 */
package com.lanravio.sevenlover.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanravio.framework.activity.ActionBarActivity;
import com.lanravio.sevenlover.Constants;
import com.lanravio.sevenlover.R;

import java.util.Arrays;

/**
 * Picks a province, then one of its cities, from a short built-in list. The result carries
 * "pname" and "cname".
 */
public class SetProvinceAdressActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
    /**
     * Each row: the province, then its cities (districts for the four municipalities).
     */
    private static final String[][] AREAS = {
            { "北京市", "东城区", "西城区", "朝阳区", "海淀区", "丰台区" },
            { "上海市", "黄浦区", "徐汇区", "静安区", "浦东新区", "闵行区" },
            { "天津市", "和平区", "河西区", "南开区", "滨海新区" },
            { "重庆市", "渝中区", "江北区", "南岸区", "渝北区" },
            { "河北省", "石家庄市", "唐山市", "保定市", "邯郸市" },
            { "山西省", "太原市", "大同市", "运城市" },
            { "内蒙古自治区", "呼和浩特市", "包头市", "鄂尔多斯市" },
            { "辽宁省", "沈阳市", "大连市", "鞍山市" },
            { "吉林省", "长春市", "吉林市" },
            { "黑龙江省", "哈尔滨市", "齐齐哈尔市", "大庆市" },
            { "江苏省", "南京市", "苏州市", "无锡市", "常州市" },
            { "浙江省", "杭州市", "宁波市", "温州市", "嘉兴市" },
            { "安徽省", "合肥市", "芜湖市", "蚌埠市" },
            { "福建省", "福州市", "厦门市", "泉州市" },
            { "江西省", "南昌市", "九江市", "赣州市" },
            { "山东省", "济南市", "青岛市", "烟台市", "潍坊市" },
            { "河南省", "郑州市", "洛阳市", "开封市" },
            { "湖北省", "武汉市", "宜昌市", "襄阳市" },
            { "湖南省", "长沙市", "株洲市", "岳阳市" },
            { "广东省", "广州市", "深圳市", "东莞市", "佛山市", "珠海市" },
            { "广西壮族自治区", "南宁市", "柳州市", "桂林市" },
            { "海南省", "海口市", "三亚市" },
            { "四川省", "成都市", "绵阳市", "宜宾市" },
            { "贵州省", "贵阳市", "遵义市" },
            { "云南省", "昆明市", "大理市", "丽江市" },
            { "西藏自治区", "拉萨市" },
            { "陕西省", "西安市", "宝鸡市", "咸阳市" },
            { "甘肃省", "兰州市", "天水市" },
            { "青海省", "西宁市" },
            { "宁夏回族自治区", "银川市" },
            { "新疆维吾尔自治区", "乌鲁木齐市", "克拉玛依市" },
            { "香港特别行政区", "香港" },
            { "澳门特别行政区", "澳门" },
            { "台湾省", "台北市", "高雄市" } };

    /**
     * One list serves both levels; only its adapter is replaced when the level changes.
     */
    private ListView listView;
    /**
     * Row of AREAS whose cities are shown, or -1 while the provinces are shown.
     */
    private int province = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_province_adress);
        listView = (ListView) findViewById(R.id.province_list);
        // A single listener handles taps at both levels; onItemClick tells them apart by the value
        // of province.
        listView.setOnItemClickListener(this);
        // onCreate always starts at the province level, so a recreated activity begins again from
        // the provinces.
        showProvinces();
    }

    private void showProvinces() {
        // Reset before the adapter changes, so the next tap is read as a province choice.
        province = -1;
        setTitle("选择省份");
        // Column 0 of each row is the province name, so names has 34 entries and names[0] is 北京市.
        String[] names = new String[AREAS.length];
        for (int i = 0; i < AREAS.length; i++) {
            names[i] = AREAS[i][0];
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    private void showCities(int province) {
        this.province = province;
        setTitle(AREAS[province][0]);
        // Drops column 0: for row 0 the list becomes the five districts from 东城区 to 丰台区, so list
        // position p maps back to AREAS[province][p + 1].
        String[] cities = Arrays.copyOfRange(AREAS[province], 1, AREAS[province].length);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // At this level position is an AREAS row index, because showProvinces lists the rows in
        // table order.
        if (province < 0) {
            showCities(position);
        } else {
            Intent data = new Intent();
            data.putExtra("pname", AREAS[province][0]);
            // The + 1 undoes the offset made in showCities: tapping the first row under 上海市 gives
            // 黄浦区.
            data.putExtra("cname", AREAS[province][position + 1]);
            // The caller's onActivityResult receives RESULT_OK and these extras under the request
            // code set in luanchForResult.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the cities returns to the provinces.
        if (province >= 0) {
            showProvinces();
        } else {
            // Leaving from the province level does not call setResult, so the caller gets
            // RESULT_CANCELED and no data.
            super.onBackPressed();
        }
    }

    /**
     * Starts the picker with request code SELECT_PROVINCE_NAME. The built-in list stops at cities,
     * so isNeedArea (asking for a district as well) is not offered here.
     */
    public static void luanchForResult(Activity activity, boolean isNeedArea) {
        Intent intent = new Intent(activity, SetProvinceAdressActivity.class);
        activity.startActivityForResult(intent, Constants.ActivityExtra.SELECT_PROVINCE_NAME);
    }
}
