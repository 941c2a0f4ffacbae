/*
 * Drives a search screen with three sources of keywords: hot terms fetched from the server into a
 * list, a search history kept as one comma-joined preference string, and live suggestions fetched
 * on each change of the text field. The history list view is shared. It shows mSearchAutoAdapter
 * while the field is empty and a suggestion adapter once a reply arrives, and whether mySearchList
 * is empty tells its click handler which one is showing. Every chosen keyword goes through
 * startToCourseListActivity, which records it in history and opens SearchResultActivity. All
 * requests are tagged with TAG so onDestroy can cancel them.
 */
package com.torrario.mamainst.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrario.mamainst.R;
import com.torrario.mamainst.data.SearchAutoPo;
import com.torrario.mamainst.data.SearchPo;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdPostRequest;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.ui.adapter.SearchAutoAdapter;
import com.torrario.mamainst.utils.CollectionUtils;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.utils.TestDataGeneratorUtils;
import com.torrario.mamainst.widget.EditTextWithDel;
import com.torrario.mamainst.widget.RefreshListView;
import com.socks.library.KLog;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = SearchActivity.class.getSimpleName();

    /**
     * Preference key for the history string: keywords joined by commas, newest first, each
     * followed by a comma.
     */
    public static final String SEARCH_HISTORY = "search_history";

    /**
     * Built in initData over mySearchInfo and attached to the hot list.
     */
    private CommonAdapter<SearchPo> hotSearchAdapter;

    private EditTextWithDel mySearch;
    private TextView searchEmpty;
    private RefreshListView esarchHistory;
    private RefreshListView esarchHot;
    private TextView tvSearch;
    public static final String KEY_COURSE_TYPE = "key";
    private LinearLayout lineSearchHistory;
    private LinearLayout lineSearchHot;
    private RelativeLayout rlSearchTitle;
    private TextView tvCancel;
    private FrameLayout loadingLayout;

    /**
     * Hot terms backing hotSearchAdapter. onItemClick indexes it by the clicked position, so it
     * must stay the same list the adapter shows.
     */
    private List<SearchPo> mySearchInfo = new ArrayList<>();

    /**
     * Current suggestions for the typed text. It is cleared when the field empties, and when it is
     * empty the history click handler reads from mSearchAutoAdapter instead.
     */
    private List<String> mySearchList = new ArrayList<>();
    private ArrayAdapter<String> arrayAdapter;
    private SearchAutoAdapter mSearchAutoAdapter;

    private List<SearchPo> myInfoAdapter = new ArrayList<>();
    public ArrayAdapter<String> suggestionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        initView();
        setListener();
    }

    private void initView() {
        mySearch = (EditTextWithDel) this.findViewById(R.id.at_search_text);
        loadingLayout = (FrameLayout)findViewById(R.id.loading_exception_content_layout);
        esarchHistory = (RefreshListView)this.findViewById(R.id.lv_esarch_history);
        esarchHot = (RefreshListView)this.findViewById(R.id.lv_esarch_hot);
        lineSearchHistory = (LinearLayout) this.findViewById(R.id.ll_search_history);
        lineSearchHot = (LinearLayout) this.findViewById(R.id.ll_search_hot);
        searchEmpty = (TextView)this.findViewById(R.id.tv_search_empty);
        rlSearchTitle = (RelativeLayout) this.findViewById(R.id.rl_search_title);
        tvCancel = (TextView)this.findViewById(R.id.tv_cancel);
        tvSearch = (TextView)this.findViewById(R.id.tv_search);

        new MaterialHeader(this);
        // Paired with hideProgress in initData, or in the error callback of either request.
        showProgress();
        //取到所需的搜索热词
        refreshHotSearchList("8");
        //取到历史搜索记录
        mSearchAutoAdapter = new SearchAutoAdapter(this, -1, this);
        mySearch.setThreshold(1);
        //设置输入内容变化的监听
        mySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each non-empty change sends a new suggestion request and hides the title bar and
                // hot section while suggestions are shown.
                if (s.length() > 0) {
                    String newText = s.toString().trim(); // 去掉前后的空格字符串
                    refreshSearch(newText);
                    rlSearchTitle.setVisibility(View.GONE);
                    lineSearchHot.setVisibility(View.GONE);
                } else {
                    // An emptied field switches back to history mode.
                    loadingLayout.setVisibility(View.GONE); // 默认隐藏 没有数据显示的界面
                    // Clearing makes the history click handler resolve positions through
                    // mSearchAutoAdapter again.
                    mySearchList.clear();
                    rlSearchTitle.setVisibility(View.VISIBLE);
                    lineSearchHot.setVisibility(View.VISIBLE);
                    // Reattached because refreshSearch may have replaced it with
                    // suggestionAdapter.
                    esarchHistory.setAdapter(mSearchAutoAdapter);
                    mSearchAutoAdapter.initSearchHistory();
                    mSearchAutoAdapter.performFiltering(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        esarchHistory.setAdapter(mSearchAutoAdapter);
        // EditTextWithDel的确定按键监听
        mySearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // 隐藏输入键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard's action key hides the keyboard and only refreshes suggestions; it
                // does not open results. Returning true consumes the action.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                refreshSearch(v.getText().toString().trim());
                return true;
            }
        });

    }

    /**
     * 保存输了入搜索框的词
     *
     * @param searchKey 输入框的字符串
     */
    private void saveSearchHistory(String searchKey) {
        // Empty keys are not stored.
        if (searchKey.length() < 1) {
            return;
        }
        // 历史记录以 "," 分隔保存为一个字符串
        // Split 将字符串按指定 符号 拆分为 字符串数组
        String[] tmpHistory = Preference.getString(SEARCH_HISTORY, "").split(",");
        // Example: stored "a,b," with key "b" splits to [a, b], removes b to give [a], inserts it
        // at the front as [b, a], and writes "b,a,".
        ArrayList<String> history = new ArrayList<>(Arrays.asList(tmpHistory));
        // Only the first equal entry is removed, then the key is put at index 0, so a repeated
        // search moves to the top instead of appearing twice.
        if (history.size() > 0) { // 关键词去重
            for (int i = 0; i < history.size(); i++) {
                if (searchKey.equals(history.get(i))) {
                    history.remove(i);
                    break;
                }
            }
            history.add(0, searchKey);
        }
        if (history.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < history.size(); i++) {
                // The trailing comma is harmless on reading, because String.split drops trailing
                // empty strings.
                sb.append(history.get(i) + ","); // 使用 ,分隔
            }
            Preference.putString(SEARCH_HISTORY, sb.toString());
        } else {
            Preference.putString(SEARCH_HISTORY, searchKey + ",");
        }
    }

    private void setListener() {
        lineSearchHistory.setOnClickListener(this);
        lineSearchHot.setOnClickListener(this);
        searchEmpty.setOnClickListener(this);
        esarchHot.setOnItemClickListener(this);
        tvCancel.setOnClickListener(this);
        esarchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Empty suggestions mean the list is showing history items, so the item comes from
                // mSearchAutoAdapter; otherwise the position indexes mySearchList.
                if(mySearchList.size() == 0){
                    SearchAutoPo data = (SearchAutoPo) mSearchAutoAdapter.getItem(position);
                    startToCourseListActivity(data.getContent());
                }else {
                    startToCourseListActivity(mySearchList.get(position));
                }

            }
        });
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only input is ignored.
                if (!TextUtils.isEmpty(mySearch.getText().toString().trim())) {
                    startToCourseListActivity(mySearch.getText().toString().trim());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_cancel:  // 取消 结束该当前的activity
                this.finish();
                break;
            case R.id.tv_search_empty: // 清空历史记录
                // The stored history is wiped, but the adapter keeps its loaded rows until it is
                // reloaded.
                lineSearchHistory.setVisibility(View.GONE); // 隐藏历史关键字查询  只把其隐藏,只要不重新 setAdapter 其值就一直保存在数据中
                Preference.putString(SEARCH_HISTORY, "");
                break;
            default:
                break;
        }
    }


    private void initData() {

        // Filled from test data only when no hot terms were collected.
        if (CollectionUtils.isEmpty(mySearchInfo)) {
            mySearchInfo = TestDataGeneratorUtils.getTestSearchList();
            //将集合自身的数据再添加到末尾
            mySearchInfo.addAll(mySearchInfo);
        }

        hotSearchAdapter = new CommonAdapter<SearchPo>(this, R.layout.activity_search_hot_item, mySearchInfo) {
            @Override
            public void convert(ViewHolder holder, SearchPo searchInfo) {
                holder.setText(R.id.tv_search_hot, searchInfo.getSearchTitle());
            }
        };
        esarchHot.setAdapter(hotSearchAdapter);
        // Ends the progress started in initView.
        hideProgress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling every request tagged TAG keeps Volley from delivering replies to this
        // finished screen.
        getRequestQueue().cancelAll(TAG);
    }

    /**
     * 获取查询条件的数据
     *
     * @param key 查询内容
     */
    private void refreshSearch(String key) {
        Map<String, String> params = new HashMap<String, String>();
        // The trimmed text from the field or action key is sent as the key parameter.
        params.put("key", key);
        HdPostRequest request = new HdPostRequest(
                DomainConstant.DOMAIN_NAME + "v1/10004",
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply for text no longer in the field (cleared or typed on) is dropped.
                        if (ParseUtils.isRequestSuccess(response) && key.equals(mySearch.getText().toString().trim())) {
                            // Suggestions from an earlier reply are replaced, not appended.
                            mySearchList.clear();
                            String dataString = ParseUtils.parseDataJsonString(response);
                            // Drops the first and last character of the data text. Example:
                            // ["ab","cd"] becomes "ab","cd", which splits into two parts with
                            // their quotes removed below.
                            dataString = dataString.substring(1, dataString.length() - 1);
                            // Nothing between the outer characters shows the no-data layout with
                            // the search prompt.
                            if (TextUtils.isEmpty(dataString)) {
                                loadingLayout.setVisibility(View.VISIBLE);
                                setLoadingExceptionLayout(LOADING_NO_DATA_ERROR, R.string.prompt_not_data_search);
                            } else {
                                loadingLayout.setVisibility(View.GONE); // 默认隐藏 没有数据显示的界面
                            }
                            String[] parts = dataString.split(",");
                            for (int i = 0; i < parts.length; i++) {
                                mySearchList.add(parts[i].replaceAll("\"", ""));
                            }
                            // The list view is only switched to the suggestion adapter when it has
                            // rows.
                            if (mySearchList.size() != 0) {
                                suggestionAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.item_search_list, mySearchList); // 根据输入的文字 动态的显示
                                esarchHistory.setAdapter(suggestionAdapter);
                                suggestionAdapter.notifyDataSetChanged();
                            }
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        KLog.w("VolleyError:" + error);
                        // Only clears the loading indicator; the list stays as it was.
                        hideProgress();

                    }
                });
        // The tag lets onDestroy cancel this request.
        request.setTag(TAG);
        getRequestQueue().add(request);
    }


    /**
     * 返回热搜的列表
     *
     * @param pageNum 数据条数
     */
    private void refreshHotSearchList(String pageNum) {
        Map<String, String> params = new HashMap<String, String>();
        // Called with "8" from initView.
        params.put("pageNum", pageNum);
        HdPostRequest request = new HdPostRequest(
                DomainConstant.DOMAIN_NAME + "v1/10002",
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ParseUtils.isRequestSuccess(response)) {
                            String dataString = ParseUtils.parseDataJsonString(response);
                            // Parsed the same way as suggestions: outer characters dropped, split
                            // on commas, quotes removed.
                            dataString = dataString.substring(1, dataString.length() - 1);
                            String[] parts = dataString.split(",");

                            for (int i = 0; i < parts.length; i++) {
                                SearchPo searchPo = new SearchPo();
                                searchPo.setSearchTitle(parts[i].replaceAll("\"", ""));
                                // Appended to mySearchInfo, so the adapter built in initData shows
                                // these titles.
                                mySearchInfo.add(searchPo);
                            }
                            // The hot adapter is built only after a successful reply; on failure
                            // the hot list stays empty.
                            initData();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        KLog.w("VolleyError:" + error);
                        hideProgress();

                    }
                });
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    /**
     * 热搜点击事件
     *
     * @param adapterView 当前点击事件所在的 AdapterView
     * @param view        itemView
     * @param i           itemView在 item 里面的位置
     * @param l           itemView id
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position maps straight to mySearchInfo because the hot adapter shows that list.
        startToCourseListActivity(mySearchInfo.get(i).getSearchTitle());

    }

    /**
     * 保存搜索词并跳转到搜索结果界面
     *
     * @param searchKey 保存输了入搜索框的词
     */
    private void startToCourseListActivity(String searchKey) {
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra(SearchResultActivity.KEY_SEARCH_KEY, searchKey);
        intent.putExtra("course_type", "key");
        // History is saved and the adapter reloaded before the result screen starts, so the
        // history list includes this keyword when the user comes back.
        saveSearchHistory(searchKey);
        mSearchAutoAdapter.initSearchHistory();
        startActivity(intent);
        mSearchAutoAdapter.performFiltering(searchKey);
    }

}
