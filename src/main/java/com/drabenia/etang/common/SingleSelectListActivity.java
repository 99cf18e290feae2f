/*
 * Screen that shows a list of strings and returns the tapped one to its caller. initData reads the
 * requested list type from the "bundle" extra and binds an ArrayAdapter to the shared datas list.
 * onStart then fills that list for the type, refreshes the adapter and scrolls to the top. An item
 * click puts the chosen string in the "select_item" extra with RESULT_OK and finishes.
 */
package com.drabenia.etang.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.util.Quicker;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectListActivity extends BaseActivity {

    public static final int TYPE_SPORT_TYPE = 1;

    /**
     * Chooses which rows onStart builds; it defaults to TYPE_SPORT_TYPE when the bundle has no
     * "type" key.
     */
    private int type = TYPE_SPORT_TYPE;

    /**
     * The adapter holds this same list, so onStart changes it in place and then notifies the
     * adapter instead of replacing it.
     */
    private List<String> datas;

    private ListView listView;
    private ScrollView scrollView;

    private ArrayAdapter adapter;

    @Override
    public int getLayoutView() {
        return R.layout.activity_single_select;
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.listview);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
    }

    @Override
    protected void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The position indexes datas directly, which works because the adapter shows that
                // list with no filtering or reordering.
                intent.putExtra("select_item", datas.get(position));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initData() {
        datas = new ArrayList<>();
        Bundle bundle = getIntent().getBundleExtra("bundle");
        type = bundle.getInt("type", TYPE_SPORT_TYPE);

        adapter = new ArrayAdapter(this, R.layout.single_select, R.id.textview_1, datas);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A type with no case leaves datas empty, and the list's parent is then hidden below.
        switch (type) {
            case TYPE_SPORT_TYPE:
                tvTitle.setText(getString(R.string.sport_type));
                // Clearing first keeps the list at ten rows when onStart runs again, for example
                // after returning from another screen.
                datas.clear();
                for (int i = 0; i < 10; i++) {
                    datas.add("sport type --> " + i);
                }
                adapter.notifyDataSetChanged();
                // Called after the adapter is notified, so it works from the new rows.
                Quicker.setViewGroupAutoHeight(listView);
                break;
        }

        ((ViewGroup)listView.getParent()).setVisibility(datas.isEmpty() ? View.GONE : View.VISIBLE);
        // Returns the enclosing ScrollView to its top after the contents change.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }
}
