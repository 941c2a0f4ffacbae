/*
 * Shows the VIP course tab: a header with the stored nickname, avatar and VIP status, and a grid
 * of courses of type "freeVip" fetched from the server. onCreateView finds the views first, then
 * attaches listeners and fills data, because both later steps use the fields that findViews sets.
 * The coursePoList field is both the grid adapter's data and the lookup for item taps, so a grid
 * position is also a list index. Header state comes from the Preference keys is_vip, nickname and
 * avatarUrl, and onStart checks VIP status again each time the fragment starts. Taps open the VIP
 * data screen, the full course list or video playback.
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

public class VipCourseFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {


    private GridView courseGridView;
    private CategoryLayout categoryLayout;
    private TextView tvVipOpen, tvVipContent;
    private ImageView avatarImageView;
    private TextView tvUserName;
    /**
     * Lives as long as the fragment instance, not its view, so a recreated view can show courses
     * already loaded without a new request.
     */
    private List<CoursePo> coursePoList = new ArrayList<CoursePo>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View groupView = inflater.inflate(R.layout.tab_fragment_vip_course, null);
        findViews(groupView);
        setListener();
        initData();
        return groupView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Checked again here as well as in initData, so that VIP status changed on another screen
        // shows when the user comes back. A non-VIP user only gets the open button made visible;
        // the content text keeps whatever visibility it already has.
        if (Preference.getBoolean("is_vip", false)) {
            tvUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_vip_open, 0);
            tvVipOpen.setVisibility(View.GONE);
            tvVipContent.setVisibility(View.GONE);
        } else {
            tvVipOpen.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {

        // 准备数据
        if (CollectionUtils.isEmpty(coursePoList)) {
            requestCourseList();
        } else {
            displayCourseList(coursePoList);
        }

        String nickname = Preference.getString("nickname");
        // Covers both a missing and an empty stored nickname, so the header never shows a blank
        // name.
        if (TextUtils.isEmpty(nickname)) {
            nickname = getContext().getResources().getString(R.string.nickname_anonymous_text);
        }
        tvUserName.setText(nickname);

        if (Preference.getBoolean("is_vip", false)) {
            tvUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_vip_open, 0);
            tvVipOpen.setVisibility(View.GONE);
            tvVipContent.setVisibility(View.GONE);
        } else {
            tvVipOpen.setVisibility(View.VISIBLE);
        }

        String avatarUrl = Preference.getString("avatarUrl");
        // The default avatar drawable is passed along with the stored URL for when no picture can
        // be shown.
        ImageLoader.loadCircleImage(this, avatarImageView, R.drawable.icon_default_avatar, avatarUrl);
    }

    private void setListener() {
        tvVipOpen.setOnClickListener(this);
        courseGridView.setOnItemClickListener(this);

        categoryLayout.setOnMoreViewClickListener(new CategoryLayout.OnMoreViewClickListener() {
            @Override
            public void onClickMore(View view) {
                // Uses the same "freeVip" type as requestCourseList, so the full list matches the
                // courses previewed in this grid.
                CourseListActivity.toCourseListActivity(getContext(), "freeVip");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_vip:
                Intent intent = new Intent(getActivity(), MyVipDataActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Safe to index directly because the adapter was built on this same list object, so
        // positions match.
        CoursePo coursePo = coursePoList.get(position);
        VideoPlayActivity.toCoursePlayActivity(getContext(), coursePo);
    }

    private void findViews(View view) {
        categoryLayout = (CategoryLayout) view.findViewById(R.id.category_excellent_course_layout);
        courseGridView = (GridView) view.findViewById(R.id.gv_course);
        tvVipOpen = (TextView) view.findViewById(R.id.tv_vip);
        tvVipContent = (TextView) view.findViewById(R.id.tv_vip_content);
        // Keeps the grid from taking focus.
        courseGridView.setFocusable(false);

        avatarImageView = (ImageView) view.findViewById(R.id.img_avatar);
        tvUserName = (TextView) view.findViewById(R.id.txt_nickname);
    }

    /**
     * 获取课程列表
     */
    private void requestCourseList() {
        Map<String, String> params = new HashMap<String, String>();
        // Asks for the first 10 courses of type freeVip; these two values form the GET query.
        params.put("type", "freeVip");
        params.put("pageSize", "10");
        HdGetRequest request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/200", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A response that fails the success check, or whose data parses to a null
                        // or empty list, leaves the grid unchanged.
                        if (ParseUtils.isRequestSuccess(response)) {
                            String dataString = ParseUtils.parseDataJsonString(response);
                            Gson gson = new Gson();
                            List<CoursePo> list = gson.fromJson(dataString, new TypeToken<List<CoursePo>>() {
                            }.getType());

                            if (!CollectionUtils.isEmpty(list)) {
                                // New courses are appended to the kept list, and the adapter is
                                // rebuilt over that list so clicks and display stay in step.
                                coursePoList.addAll(list);
                                displayCourseList(coursePoList);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; the grid stays empty and nothing retries.
                error.printStackTrace();
                KLog.w("VolleyError:" + error);
            }
        });
        // Passed to addRequest inherited from BaseFragment, which takes over sending it.
        addRequest(request);
    }

    private void displayCourseList(List<CoursePo> coursePoList) {

        // A new adapter is set on every call rather than refreshing the old one.
        courseGridView.setAdapter(new CommonAdapter<CoursePo>(getContext(), R.layout.item_head_classic_course, coursePoList) {
            @Override
            public void convert(final ViewHolder holder, CoursePo course) {
                holder.setText(R.id.tv_course_title, course.getTitle());
                holder.setText(R.id.txt_course_content, course.getIntro());
                holder.setText(R.id.txt_course_author, course.getTeacherName());
                // The click count is turned into a string before it is shown.
                holder.setText(R.id.txt_watcher_num, "" + course.getClickNum());

                final ImageView coverIv = holder.getView(R.id.iv_live);
                Glide.with(getContext()).load(course.getCover())
                        .centerCrop().into(coverIv);

                // Loads the same cover into the same view again, this time with rounded corners
                // and a course placeholder.
                ImageLoader.loadRoundedCornersImage(VipCourseFragment.this,
                        coverIv, R.drawable.placeholder_course, course.getCover());
            }
        });
    }
}
