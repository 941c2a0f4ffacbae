/*
 * Shows a live session's chat messages and keeps polling the server for new ones while the
 * fragment lives. initData reads the user id, builds a time window and sends the first GET; every
 * response or error schedules a message on mQueryMsgHandler three seconds later, and handleMessage
 * sends the next GET, so the poll loops by itself. Received messages are appended to liveMsgList,
 * which the adapter draws with one layout for the current user's messages and another for everyone
 * else's. submitLiveMessage posts text separately; its success listener does nothing, so a sent
 * message reaches the list only if a later poll returns it. onDestroy and reLoadData stop the
 * loop, and reLoadData restarts it for another live id.
 */
package com.torrario.mamainst.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrario.mamainst.R;
import com.torrario.mamainst.data.LiveMsgPo;
import com.torrario.mamainst.data.LivePo;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.http.HdPostRequest;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.utils.CollectionUtils;
import com.torrario.mamainst.utils.CourseUtils;
import com.torrario.mamainst.utils.Preference;
import com.socks.library.KLog;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.MultiItemCommonAdapter;
import com.zhy.base.adapter.abslistview.MultiItemTypeSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The fragment is its own Handler.Callback, so the delayed poll messages come back to
 * handleMessage here.
 */
public class LiveInteractFragment extends BaseFragment implements View.OnClickListener, Handler.Callback {

    private static final String TAG = "LiveInteractFragment";
    /**
     * Pause in milliseconds between one poll's response or error and the next request.
     */
    private static final long Delay_time = 3 * 1000;
    /**
     * Bundle key that carries the newest pubDate to the next poll.
     */
    private static final String KEY_START_TIME = "key_start_time";

    private ListView listView;
    private MultiItemCommonAdapter commonAdapter;

    private long liveId;
    /**
     * Stays -1 until initData reads the stored user id; each message's userId is compared with it
     * to choose a layout.
     */
    private long myUserId = -1;
    private long queryStartTime;
    private long queryEndTime;
    /**
     * Handed to the adapter; polls append to it, then notify the adapter.
     */
    private List<LiveMsgPo> liveMsgList = new ArrayList<>();
    private Handler mQueryMsgHandler;
    /**
     * Set in onDestroy so a poll message delivered afterwards starts no request.
     */
    private boolean isDestroyed;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View groupView = inflater.inflate(R.layout.fragment_live_interact, null);
        initView(groupView);
        // initView must run first, because the first response calls
        // commonAdapter.notifyDataSetChanged.
        initData();
        return groupView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }


    private void initData() {
        myUserId = Preference.getLong("user_id");
        KLog.v(TAG,"myUserId : " + myUserId);

        // Created once; reLoadData calls initData again and reuses this handler after clearing its
        // queue.
        if (mQueryMsgHandler == null) {
            mQueryMsgHandler = new Handler(this);
        }
        // The window ends one minute after now and starts an hour before that end: at 10:00 it
        // covers 09:01 to 10:01.
        queryEndTime = System.currentTimeMillis() + 60 * 1000;
        queryStartTime = queryEndTime - 60 * 60 * 1000;

        KLog.v(TAG,"queryStartTime : " + CourseUtils.getPubTimeString(queryStartTime));
        KLog.v(TAG,"queryEndTime : " + CourseUtils.getPubTimeString(queryEndTime));
        requestLiveMsgList(liveId, queryStartTime, queryEndTime);
    }

    private void initView(View groupView) {
        listView = (ListView) groupView.findViewById(R.id.listView);

        MultiItemTypeSupport multiItemSupport = new MultiItemTypeSupport<LiveMsgPo>() {

            @Override
            public int getLayoutId(int position, LiveMsgPo liveMsgPo) {
                long userId = liveMsgPo.getUserId();
                // The layout choice here must agree with the view type below: own messages are
                // type 0, others type 1.
                return userId == myUserId ? R.layout.item_live_msg_my : R.layout.item_live_msg_other;
            }

            @Override
            public int getViewTypeCount() {
                // Two types, matching the 0 and 1 returned by getItemViewType.
                return 2;
            }

            @Override
            public int getItemViewType(int position, LiveMsgPo liveMsgPo) {
                return liveMsgPo.getUserId() == myUserId ? 0 : 1;
            }
        };

        commonAdapter = new MultiItemCommonAdapter<LiveMsgPo>(getContext(), liveMsgList, multiItemSupport) {
            @Override
            public void convert(ViewHolder holder, LiveMsgPo bean) {
                holder.setText(R.id.txt_content, bean.getContent());
                holder.setText(R.id.txt_pub_time, CourseUtils.getBeforeString(LiveInteractFragment.this.getContext(), bean.getPubDate()));
                String nickname = bean.getNickname();
                // A null or empty nickname falls back to a fixed anonymous label.
                if (TextUtils.isEmpty(nickname)) {
                    nickname = "匿名用户";
                }
                // Each layout has its own txt_username view, and both get the same nickname.
                switch (holder.getLayoutId()) {
                    case R.layout.item_live_msg_my:
                        holder.setText(R.id.txt_username, nickname);
                        break;
                    case R.layout.item_live_msg_other:
                        holder.setText(R.id.txt_username, nickname);
                        break;
                }
            }
        };
        listView.setAdapter(commonAdapter);
    }

    /**
     * Must be called before onCreateView, because initData sends the first poll with this id; left
     * unset it is 0.
     */
    public void setLiveId(long liveId) {
        this.liveId = liveId;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (!isDestroyed) {
            // Error retries and polls that got no messages carry no start time, so the previous
            // start is kept and the same range is asked for again.
            queryStartTime = msg.getData().getLong(KEY_START_TIME, queryStartTime);
            // Each later poll moves the end 30 minutes past now, so its window is wider than the
            // first one.
            queryEndTime = System.currentTimeMillis() + 30 * 60 * 1000;

            KLog.v(TAG,"handleMessage queryStartTime : " + CourseUtils.getPubTimeString(queryStartTime));
            KLog.v(TAG,"handleMessage queryEndTime : " + CourseUtils.getPubTimeString(queryEndTime));
            requestLiveMsgList(liveId, queryStartTime, queryEndTime);
        }
        // Returning false also lets the Handler's own handleMessage run; a plain Handler does
        // nothing there.
        return false;
    }

    private void requestLiveMsgList(long liveId, long startDate, long endDate) {
        // The id and both ends of the window are sent as decimal millisecond strings.
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + liveId);
        params.put("pubDate", "" + startDate);
        params.put("endDate", "" + endDate);

        Request<JSONObject> request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/302", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgress();
                // The message is taken before parsing, so the next poll is scheduled whether or
                // not the response succeeded.
                Message message = mQueryMsgHandler.obtainMessage();
                if (ParseUtils.isRequestSuccess(response)) {
                    String jsonString = ParseUtils.parseDataJsonString(response);
                    Gson gson = new Gson();
                    List<LiveMsgPo> list = gson.fromJson(jsonString, new TypeToken<List<LiveMsgPo>>() {
                    }.getType());
                    if (!CollectionUtils.isEmpty(list)) {
                        // The newest pubDate wins regardless of order: pubDates 100, 300, 200 give
                        // maxTime 300.
                        long maxTime = list.get(0).getPubDate();
                        for (LiveMsgPo msgPo : list) {
                            if (maxTime < msgPo.getPubDate()) {
                                maxTime = msgPo.getPubDate();
                            }
                            liveMsgList.add(msgPo);
                        }
                        // next poll starts from the newest message received
                        message.getData().putLong(KEY_START_TIME, maxTime);
                        commonAdapter.notifyDataSetChanged();
                    }
                } else {
                    KLog.d("requestLiveMsgList Message : " + response);
                }
                // This is the only rescheduling path on a response; the loop stops only when the
                // handler's queue is cleared or isDestroyed is set.
                mQueryMsgHandler.sendMessageDelayed(message, Delay_time);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A failed request is retried after the same delay, with no start time in the
                // message.
                mQueryMsgHandler.sendEmptyMessageDelayed(1, Delay_time);
            }
        });
        // The shared tag lets cancelAllRequest(TAG) drop both poll and submit requests.
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    public void submitLiveMessage(long liveId, String content) {
        KLog.v("LiveInteractFragment", "call submitLiveMessage : " + liveId + ", content : " + content);
        // Null or empty content returns without a request.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The stored login token is sent along with the live id and the text.
        String token = Preference.getString("token");
        params.put("token", token);
        params.put("id", "" + liveId);
        params.put("content", content);

        Request<JSONObject> request = new HdPostRequest(DomainConstant.DOMAIN_NAME + "v1/301", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getContext(), "网络异常，消息发送失败", Toast.LENGTH_SHORT).show();
            }
        });
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    @Override
    public void onDestroy() {
        // Set before cleanup so a message that is still delivered starts no new poll.
        isDestroyed = true;
        super.onDestroy();
        cancelAllRequest(TAG);
        mQueryMsgHandler.removeMessages(1);
    }

    public void reLoadData(LivePo livePo) {
        // The id is stored first so that a later onCreateView starts polling for this live.
        liveId = livePo.getId();
        if (listView == null) {
            // 界面还未创建（未加入Activity）：onCreateView 会用这个 liveId 开始轮询
            return;
        }
        // 停止正在进行的轮询再重新开始，否则两个轮询会把每条新消息各加一次
        cancelAllRequest(TAG);
        if (mQueryMsgHandler != null) {
            mQueryMsgHandler.removeCallbacksAndMessages(null);
        }
        if(liveMsgList!=null){
            liveMsgList.clear();
            // 列表要知道旧直播的消息已清掉，新直播没有消息时也不再显示它们
            commonAdapter.notifyDataSetChanged();
        }
        // Reads the user id again, builds a fresh window and starts a new poll loop.
        initData();
    }
}
