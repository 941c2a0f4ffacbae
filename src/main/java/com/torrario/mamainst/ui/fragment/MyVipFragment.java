/*
 * Shows the "my VIP" tab: the user's nickname, avatar and VIP state read from Preference, plus a
 * grid of up to four free VIP courses fetched from the server. onCreateView finds the views, wires
 * the listeners, then fills them in initData, which requests courses only while the cached
 * coursePoList is empty. The request's success callback appends to coursePoList and rebuilds the
 * grid adapter, and item clicks index that same list, so list and grid stay in step. onStart
 * re-reads the VIP flag so the view follows changes made on other screens.
 */
package com.torrario.mamainst.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrario.mamainst.R;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.ui.CourseListActivity;
import com.torrario.mamainst.ui.MyVipDataActivity;
import com.torrario.mamainst.ui.VideoPlayActivity;
import com.torrario.mamainst.utils.CollectionUtils;
import com.torrario.mamainst.utils.ImageLoader;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.CategoryLayout;
import com.socks.library.KLog;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的VIP
 */
public class MyVipFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private CategoryLayout categoryLayout;
    private GridView courseGridView;
    private TextView tvVipOpen;
    private TextView tvVipContent;
    private ImageView avatarImageView;
    private TextView tvUserName;
    /**
     * Cache of loaded courses, kept on the fragment rather than the view, so a recreated view can
     * reuse it instead of fetching again; it is also the adapter's backing list.
     */
    private List<CoursePo> coursePoList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the layout's root params come from the fragment
        // container when it is attached.
        View groupView = inflater.inflate(R.layout.tab_fragment_vip_my, null);
        // Order matters: findViews must fill the view fields before setListener and initData touch
        // them.
        findViews(groupView);
        setListener();
        initData();
        return groupView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 从其他页面返回时,判断VIP状态是否改变,改变则修改View
        if (Preference.getBoolean("is_vip", false)) {
            tvUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_vip_open, 0); // 修改VIP标识
            tvVipOpen.setVisibility(View.GONE); // 开通VIP按钮隐藏
            tvVipContent.setVisibility(View.GONE); // VIP开通信息隐藏
        } else {
            tvVipOpen.setVisibility(View.VISIBLE); //开通VIP按钮显示
        }
    }


    private void initData() {
        // Empty on first creation, so the courses are fetched; on later view creation of the same
        // fragment instance the cached items are shown at once.
        if (CollectionUtils.isEmpty(coursePoList)) {
            this.requestCourseList();
        } else {
            displayCourseList(coursePoList);
        }
        // 设置昵称
        String nickname = Preference.getString("nickname");
        // An empty or missing stored nickname falls back to the anonymous label.
        if (TextUtils.isEmpty(nickname)) {
            nickname = getContext().getResources().getString(R.string.nickname_anonymous_text);
        }
        tvUserName.setText(nickname);

        // vip 状态
        if (Preference.getBoolean("is_vip", false)) {
            tvUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_vip_open, 0); // 修改VIP标识
            tvVipOpen.setVisibility(View.GONE); // 开通VIP按钮隐藏
            tvVipContent.setVisibility(View.GONE); // VIP开通信息隐藏
        } else {
            tvVipOpen.setVisibility(View.VISIBLE); //开通VIP按钮显示
        }

        // 设置头像
        String avatarUrl = Preference.getString("avatarUrl");
        // Draws the avatar as a circle, with the default avatar drawable as placeholder when the
        // URL is missing or still loading.
        ImageLoader.loadCircleImage(this, avatarImageView, R.drawable.icon_default_avatar, avatarUrl);
    }

    private void setListener() {
        tvVipOpen.setOnClickListener(this);
        courseGridView.setOnItemClickListener(this);
        categoryLayout.setOnMoreViewClickListener(new CategoryLayout.OnMoreViewClickListener() {
            @Override
            public void onClickMore(View view) {
                // 免费VIP课程
                CourseListActivity.toCourseListActivity(getContext(), "freeVip");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the open-VIP text view is registered with this listener, so other ids are ignored.
        switch (v.getId()) {
            case R.id.tv_vip: {
                Intent intent = new Intent(getActivity(), MyVipDataActivity.class);
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position maps straight into coursePoList because the adapter wraps that exact list.
        CoursePo coursePo = coursePoList.get(position);
        VideoPlayActivity.toCoursePlayActivity(getContext(), coursePo);
    }

    private void findViews(View view) {
        categoryLayout = (CategoryLayout) view.findViewById(R.id.category_excellent_course_layout);
        courseGridView = (GridView) view.findViewById(R.id.gv_course);
        tvVipOpen = (TextView) view.findViewById(R.id.tv_vip);
        tvVipContent = (TextView) view.findViewById(R.id.tv_vip_content);
        // Keeps the grid from taking focus when the view is laid out.
        courseGridView.setFocusable(false);
        avatarImageView = (ImageView) view.findViewById(R.id.img_avatar);
        tvUserName = (TextView) view.findViewById(R.id.txt_nickname);
    }

    /**
     * 请求课程列表
     */
    private void requestCourseList() {
        Map<String, String> params = new HashMap<>();
        // 免费VIP类型
        params.put("type", "freeVip");
        // Asks for at most four free VIP courses, enough for the preview grid.
        params.put("pageSize", "4");

        HdGetRequest request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/200",
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The course array is read only when ParseUtils reports success; otherwise
                        // the grid stays empty without a message.
                        if (ParseUtils.isRequestSuccess(response)) {
                            String dataString = ParseUtils.parseDataJsonString(response);
                            Gson gson = new Gson();
                            // A TypeToken is needed so Gson keeps the element type and builds
                            // CoursePo objects, not generic maps.
                            List<CoursePo> list = gson.fromJson(dataString, new TypeToken<List<CoursePo>>() {
                            }.getType());
                            // A null or empty array leaves the cache untouched, so the next view
                            // creation will request again.
                            if (!CollectionUtils.isEmpty(list)) {
                                // Appended rather than replaced; on first load the list was empty,
                                // so it then holds just this page.
                                coursePoList.addAll(list);
                                displayCourseList(coursePoList);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged; the grid is left as it was.
                        error.printStackTrace();
                        KLog.w("VolleyError:" + error);
                    }
                }
        );
        addRequest(request);
    }

    private void displayCourseList(List<CoursePo> coursePoList) {
        // A fresh adapter is set on each call, which rebinds every cell from the passed list, here
        // always coursePoList.
        courseGridView.setAdapter(new CommonAdapter<CoursePo>(getContext(),
                R.layout.item_head_classic_course,
                coursePoList) {
            @Override
            public void convert(ViewHolder holder, CoursePo course) {
                holder.setText(R.id.tv_course_title, course.getTitle());
                holder.setText(R.id.txt_course_content, course.getIntro());
                holder.setText(R.id.txt_course_author, course.getTeacherName());
                // Concatenation turns the int count into a String, e.g. 128 becomes "128", so it
                // shows as text rather than being passed as an int.
                holder.setText(R.id.txt_watcher_num, "" + course.getClickNum());
                ImageView coverIv = holder.getView(R.id.iv_live);
                Glide.with(MyVipFragment.this.getContext()).load(course.getCover()).centerCrop().into(coverIv);
                // Loads the cover into the same ImageView with rounded corners, showing the course
                // placeholder drawable until the image arrives.
                ImageLoader.loadRoundedCornersImage(MyVipFragment.this,
                        coverIv,
                        R.drawable.placeholder_course,
                        course.getCover());
            }
        });
    }
}
