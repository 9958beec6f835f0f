/*
 * Builds a country picker by reflection over the public fields of CountryCode. Each field whose
 * name is at most two characters and does not start with "$" becomes a country item whose int
 * value is a string resource id. Items and one-letter header strings are sorted together by pinyin
 * spelling, with an "all areas" header put first, and shown in a pinned-section list. An index bar
 * maps each letter to its header's position. A tap returns the code and resource id through
 * setResult, and the "country" extra, when it names a field, shows the current choice.
 */
package com.ixrodex.incent.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.github.promeg.pinyinhelper.Pinyin;
import com.ixrodex.incent.R;
import com.ixrodex.incent.country.CountryCode;
import com.ixrodex.incent.ui.activity.base.BaseActivity;
import com.ixrodex.incent.ui.adapter.CountryListAdapter;
import com.ixrodex.incent.ui.widget.IndexBarView;
import com.ixrodex.incent.ui.widget.PinnedSectionListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选择国家
 */
public class SelectCountryActivity extends BaseActivity {
    private PinnedSectionListView countryList;
    private CountryListAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_country;
    }

    /**
     * countryCode must equal a CountryCode field name, or the current-choice label is left unset.
     */
    public static Intent createIntent(Context context, String countryCode) {
        Intent intent = new Intent(context, SelectCountryActivity.class);
        intent.putExtra("country", countryCode);
        return intent;
    }

    /**
     * The sort key appends Pinyin.toPinyin of every character, so the whole spelling decides the
     * order, not just the first letters.
     */
    private String toPinyinInitials(String chinese) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < chinese.length(); i++) {
            sb.append(Pinyin.toPinyin(chinese.charAt(i)));
        }
        return sb.toString();
    }

    @Override
    public String getPageName() {
        return "screen-select-country";
    }

    @Override
    public void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        countryList = (PinnedSectionListView) findViewById(R.id.country_list);
        adapter = new CountryListAdapter(getBaseContext());
        CountryCode cc = new CountryCode();
        Field[] fields = CountryCode.class.getFields();

        // Holds both country items and the group title strings
        List allItems = new ArrayList<>();
        Set<String> groupTitles = new HashSet<>();

        for (Field field : fields) {
            try {
                // Fields whose names start with "$" or are longer than two characters are skipped,
                // and only the rest count as country codes.
                if (!field.getName().startsWith("$") && field.getName().length() <= 2) {
                    CountryListAdapter.CountryItem countryItem = new CountryListAdapter.CountryItem(field.getName(), field.getInt(cc));
                    allItems.add(countryItem);
                    // The header letter is the first letter of the pinyin of the item's text.
                    String letter = "" + Pinyin.toPinyin(countryItem.toString().charAt(0)).charAt(0);
                    // No "A" header is added, because the leading "all areas" header at position 0
                    // stands in for it.
                    if(!"A".equalsIgnoreCase(letter)) {
                        groupTitles.add(letter.toUpperCase());
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Headers are sorted together with the items. A string sorts before any longer string that
        // starts with it, so "B" comes before "BAXI" and heads its group.
        allItems.addAll(groupTitles);
        Collections.sort(allItems, comparator);
        // Inserted after sorting so that it always stays first.
        allItems.add(0, getString(R.string.text_all_area));
        adapter.addItems(allItems);
        countryList.setAdapter(adapter);

        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = adapter.getItem(position);
                if (item instanceof CountryListAdapter.CountryItem) {
                    CountryListAdapter.CountryItem ci = (CountryListAdapter.CountryItem) item;
                    Intent data = new Intent();
                    data.putExtra("code", ci.name);
                    data.putExtra("stringId", ci.resId);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

        String selectedCountryCode = getIntent().getStringExtra("country");
        if (selectedCountryCode != null) {
            TextView selectedCountryTV = (TextView) findViewById(R.id.selected_country);
            Field field;
            try {
                field = CountryCode.class.getField(selectedCountryCode);
                // The int is a string resource id, so setText shows the country name.
                selectedCountryTV.setText(field.getInt(cc));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }

        // "A" is added so the index bar has an entry for the first group. Position 0 below assumes
        // "A" sorts first.
        ArrayList<String> titles = new ArrayList<>();
        titles.add("A");
        titles.addAll(groupTitles);
        Collections.sort(titles, comparator);
        ArrayList<Integer> positions = new ArrayList<>();
        positions.add(0);
        for(int i = 1; i< titles.size();i++) {
            String t = titles.get(i);
            // Each letter after the first maps to its header's index in allItems. For example, a
            // "B" header at index 5 makes B jump to row 5.
            positions.add(allItems.indexOf(t));
        }
        IndexBarView indexBarView = (IndexBarView) getLayoutInflater().inflate(R.layout.index_bar_view, countryList, false);
        indexBarView.bindData(countryList, titles, positions);
        countryList.setIndexBarView(indexBarView);
    }

    @Override
    public int getContainerId() {
        return 0;
    }

    // Orders entries by their pinyin spelling
    private Comparator comparator = new Comparator<Object>() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return toPinyinInitials(lhs.toString()).compareTo(toPinyinInitials(rhs.toString()));
        }
    };
}
