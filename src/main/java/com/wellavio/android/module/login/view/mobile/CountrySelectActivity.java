/*
 * Shows a fixed list of countries with their dialing prefixes and returns the tapped one to the
 * calling activity. initCountries fills the list once in onCreate: four regions in a fixed order
 * first, then the rest sorted by two-letter code. A tap on row n reads entry n of that list and
 * sends its three fields back as result extras with RESULT_OK. The system back key sends result
 * code 1 instead.
 */
package com.wellavio.android.module.login.view.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bytedance.apm.agent.instrumentation.ActivityInstrumentation;
import com.bytedance.apm.agent.instrumentation.PageInstrumentation;
import com.wellavio.android.common.ui.BaseActivity;
import com.wellavio.android.module.login.R;
import com.wellavio.android.module.login.model.CountryPhonePrefix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CountrySelectActivity extends BaseActivity {
    /**
     * Backing list for the adapter. initCountries fills it, and a tap indexes it by adapter
     * position, so its order is the on-screen order.
     */
    private List<CountryPhonePrefix> countries = new ArrayList<>();
    /**
     * Same object as this, kept so the anonymous listener can finish the activity.
     */
    private Activity activity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_country_select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PageInstrumentation.onAction("com.wellavio.android.module.login.view.mobile.CountrySelectActivity", "onCreate");
        // The start and end trace calls bracket all of the setup, so new setup steps belong
        // between them.
        ActivityInstrumentation.onTrace("com.wellavio.android.module.login.view.mobile.CountrySelectActivity", "onCreate",
                true);
        super.onCreate(savedInstanceState);
        activity = this;
        // Must run before the adapter is built so the adapter starts with the full list. It
        // appends without clearing, so a second call would duplicate every entry.
        initCountries();
        CountryCodeAdapter adapter = new CountryCodeAdapter(this,countries);
        adapter.setListener(new CountryCodeAdapter.OnCountrySelectedListener() {
            @Override
            public void onCountrySelected(int position) {
                // position is used directly as an index into countries. This relies on the adapter
                // listing entries in the same order as this list.
                CountryPhonePrefix selected = countries.get(position);
                Intent intent = new Intent();
                // MobileAccountActivity.onActivityResult reads these three keys back by name, so a
                // key changed on only one side breaks the hand-off.
                intent.putExtra("CountryName",selected.getCountryName());
                intent.putExtra("CountryThumName",selected.getCountryThumName());
                intent.putExtra("CountryPhonePrefix",selected.getCountryPhonePrefix());
                // -1 is Activity.RESULT_OK, which the caller checks before it reads the extras.
                setResult(-1,intent);
                activity.finish();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.list_country);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without calling setResult, so the caller gets RESULT_CANCELED here. The
                // system back key sends 1 instead.
                finish();
            }
        });
        ActivityInstrumentation.onTrace("com.wellavio.android.module.login.view.mobile.CountrySelectActivity", "onCreate",
                false);
    }

    private void initCountries(){
        // These four entries are added before the sort and never sorted, so they stay at the top
        // in this order.
        countries.add(new CountryPhonePrefix("中国","CN","+86"));
        countries.add(new CountryPhonePrefix("中国香港","HK","+852"));
        countries.add(new CountryPhonePrefix("中国澳门","MO","+853"));
        countries.add(new CountryPhonePrefix("中国台湾","TW","+886"));
        List<CountryPhonePrefix> unsortedcCountries = new ArrayList<>();
        unsortedcCountries.add(new CountryPhonePrefix("日本","JP","+81"));
        unsortedcCountries.add(new CountryPhonePrefix("韩国","KR","+82"));
        unsortedcCountries.add(new CountryPhonePrefix("美国","US","+1"));
        unsortedcCountries.add(new CountryPhonePrefix("俄罗斯","RU","+7"));
        unsortedcCountries.add(new CountryPhonePrefix("德国","DE","+49"));
        unsortedcCountries.add(new CountryPhonePrefix("法国","FR","+33"));
        unsortedcCountries.add(new CountryPhonePrefix("澳大利亚","AU","+61"));
        unsortedcCountries.add(new CountryPhonePrefix("加拿大","CA","+1"));
        unsortedcCountries.add(new CountryPhonePrefix("印度","IN","+91"));
        unsortedcCountries.add(new CountryPhonePrefix("墨西哥","MX","+52"));
        unsortedcCountries.add(new CountryPhonePrefix("埃及","EG","+20"));
        unsortedcCountries.add(new CountryPhonePrefix("巴西","BR","+55"));
        unsortedcCountries.add(new CountryPhonePrefix("土耳其","TR","+90"));
        unsortedcCountries.add(new CountryPhonePrefix("西班牙","ES","+34"));
        unsortedcCountries.add(new CountryPhonePrefix("阿根廷","AR","+54"));
        unsortedcCountries.add(new CountryPhonePrefix("英国","GB","+44"));
        unsortedcCountries.add(new CountryPhonePrefix("印尼","ID","+62"));
        unsortedcCountries.add(new CountryPhonePrefix("意大利","IT","+39"));
        unsortedcCountries.add(new CountryPhonePrefix("秘鲁","PE","+51"));
        unsortedcCountries.add(new CountryPhonePrefix("缅甸","MM","+95"));
        unsortedcCountries.add(new CountryPhonePrefix("委内瑞拉","VE","+58"));
        unsortedcCountries.add(new CountryPhonePrefix("越南","VN","+84"));
        unsortedcCountries.add(new CountryPhonePrefix("菲律宾","PH","+63"));
        unsortedcCountries.add(new CountryPhonePrefix("瑞典","SE","+46"));
        unsortedcCountries.add(new CountryPhonePrefix("新加坡","SG","+65"));
        unsortedcCountries.add(new CountryPhonePrefix("马来西亚","MY","+60"));
        unsortedcCountries.add(new CountryPhonePrefix("泰国","TH","+66"));
        unsortedcCountries.add(new CountryPhonePrefix("新西兰","NZ","+64"));
        unsortedcCountries.add(new CountryPhonePrefix("比利时","BE","+32"));
        unsortedcCountries.add(new CountryPhonePrefix("柬埔寨","KH","+855"));
        // Sorts by two-letter code with String.compareTo, which compares character values, so AR,
        // AU, BE and BR come out in that order. US and CA both have +1, so the prefix alone does
        // not identify a row.
        Collections.sort(unsortedcCountries, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByThumName((CountryPhonePrefix)o1, (CountryPhonePrefix)o2);
            }
            public int compareByThumName(CountryPhonePrefix p1, CountryPhonePrefix p2) {
                return p1.getCountryThumName().compareTo(p2.getCountryThumName());
            }
        });
        // The sorted entries follow the four fixed ones.
        countries.addAll(unsortedcCountries);
    }
    @Override
    public void onBackPressed() {
        // 1 equals Activity.RESULT_FIRST_USER, which differs from both RESULT_OK and
        // RESULT_CANCELED, so the caller can tell a back-key exit apart.
        setResult(1);
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        PageInstrumentation.onAction("com.wellavio.android.module.login.view.mobile.CountrySelectActivity", "onResume");
        ActivityInstrumentation.onTrace("com.wellavio.android.module.login.view.mobile.CountrySelectActivity", "onResume",
                true);
        super.onResume();
        ActivityInstrumentation.onTrace("com.wellavio.android.module.login.view.mobile.CountrySelectActivity", "onResume",
                false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityInstrumentation.onTrace("com.wellavio.android.module.login.view.mobile.CountrySelectActivity",
                "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
