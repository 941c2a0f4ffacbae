/*
 * Assembles course request parameters and sends them to course endpoints under
 * DomainConstant.DOMAIN_NAME. Most public queryCourseList overloads fill a String map with paging
 * fields and a type, then funnel into the private queryCourseList, which POSTs to v1/200;
 * querySeachCourseList POSTs to v1/10009 instead. Lecture, comment, chapter and course-info
 * methods each build their own GET or POST and hand it to the inherited addRequest. Numbers are
 * sent as strings, so pageNumber 3 becomes "3".
 */
package com.torrario.mamainst.business;

import android.content.Context;
import android.text.TextUtils;

import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.hd.BaseRequest;
import com.torrario.mamainst.http.hd.GetRequest;
import com.torrario.mamainst.http.hd.PostRequest;
import com.torrario.mamainst.http.hd.ResponseListener;
import com.torrario.mamainst.utils.Preference;

import java.util.HashMap;
import java.util.Map;

/**
 * 课程业务
 */
public class CourseBusiness extends BaseBusiness {
	public CourseBusiness(Context context) {
		super(context);
	}

	/**
	 * Shared sink for the list overloads: the map goes into a PostRequest as given, so each caller
	 * decides every field.
	 */
	private void queryCourseList(String requestTag, Map<String, String> params, ResponseListener listener) {
		String url = DomainConstant.DOMAIN_NAME + "v1/200";
		BaseRequest request = new PostRequest(requestTag, url, params, listener);
		addRequest(request);
	}

	/**
	 * Same as the list sink but for the search endpoint v1/10009; only querySeachCourseList calls
	 * it.
	 */
	private void querySearchCourseList(String requestTag, Map<String, String> params, ResponseListener listener) {
		String url = DomainConstant.DOMAIN_NAME + "v1/10009";
		BaseRequest request = new PostRequest(requestTag, url, params, listener);
		addRequest(request);
	}

	/**
	 * Keyword search on the list endpoint: type is fixed to key and keyWord is sent under the name
	 * key.
	 */
	public void queryCourseList(String requestTag, int pageNumber, int pageSize, String keyWord, ResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		params.put("type", "key");
		params.put("pageNum", "" + pageNumber);
		params.put("pageSize", "" + pageSize);
		params.put("key", keyWord);
		queryCourseList(requestTag, params, listener);
	}

	/**
	 * Category listing; an empty or null orderBy becomes clickCount, so orderBy "" sends
	 * orderBy=clickCount.
	 */
	public void queryCourseList(String requestTag, int pageNumber, int pageSize, int categoryId, String orderBy, ResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		params.put("type", "category");
		params.put("pageNum", "" + pageNumber);
		params.put("pageSize", "" + pageSize);
		params.put("categoryId", "" + categoryId);
		if (TextUtils.isEmpty(orderBy)) {
			params.put("orderBy", "clickCount");
		} else {
			params.put("orderBy", orderBy);
		}
		queryCourseList(requestTag, params, listener);
	}

	public void queryCourseList(String requestTag, int pageNumber, int pageSize, ResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		params.put("type", "key");
		params.put("pageNum", "" + pageNumber);
		params.put("pageSize", "" + pageSize);
		// This second put replaces the key value written above, so the request always goes out
		// with type=boutique.
		params.put("type", "boutique");
		queryCourseList(requestTag, params, listener);
	}

	/**
	 * Sends only the paging fields and the caller's type, with no type-specific extras.
	 */
	public void queryCourseList(String requestTag, String type, int pageNumber, int pageSize, ResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		params.put("pageNum", "" + pageNumber);
		params.put("pageSize", "" + pageSize);
		params.put("type", type);
		queryCourseList(requestTag, params, listener);
	}

	/**
	 * Adds fields by type: category gets categoryId and a defaulted orderBy, catTeacher gets only
	 * categoryId, key gets key; any other type sends just paging and type. For example catTeacher
	 * with categoryId 7 sends categoryId=7 and no orderBy.
	 */
	public void queryCourseList(String requestTag, String type, int pageNumber, int pageSize, String key, long categoryId, String orderBy, ResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		params.put("pageNum", "" + pageNumber);
		params.put("pageSize", "" + pageSize);
		params.put("type", type);
		if ("category".equals(type)) {
			params.put("categoryId", "" + categoryId);
			params.put("orderBy", TextUtils.isEmpty(orderBy) ? "clickCount" : orderBy);
		}

		if ("catTeacher".equals(type)) {
			params.put("categoryId", "" + categoryId);
		}

		if ("key".equals(type)) {
			params.put("key", key);
		}
		queryCourseList(requestTag, params, listener);
	}

	/**
	 * Extends the previous overload: catTeacher also sends teacherId, and type tags sends tagId
	 * under the name tagsId.
	 */
	public void queryCourseList(String requestTag, String type, int pageNumber, int pageSize, String key, long categoryId, String orderBy, long teacherId, String tagId, ResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		params.put("pageNum", "" + pageNumber);
		params.put("pageSize", "" + pageSize);
		params.put("type", type);
		if ("category".equals(type)) {
			params.put("categoryId", "" + categoryId);
			params.put("orderBy", TextUtils.isEmpty(orderBy) ? "clickCount" : orderBy);
		}

		if ("catTeacher".equals(type)) {
			params.put("categoryId", "" + categoryId);
			params.put("teacherId", "" + teacherId);
		}

		if ("key".equals(type)) {
			params.put("key", key);
		}

		if ("tags".equals(type)) {
			params.put("tagsId", tagId);
		}
		queryCourseList(requestTag, params, listener);
	}

	/**
	 * Search variant: key is sent for every type, not only key, and the map is posted to v1/10009
	 * rather than v1/200.
	 */
	public void querySeachCourseList(String requestTag, String type, int pageNumber, int pageSize, String key, long categoryId, String orderBy, long teacherId, ResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		params.put("pageNum", "" + pageNumber);
		params.put("pageSize", "" + pageSize);
		params.put("type", type);
		params.put("key", key);
		if ("category".equals(type)) {
			params.put("categoryId", "" + categoryId);
			params.put("orderBy", TextUtils.isEmpty(orderBy) ? "clickCount" : orderBy);
		}

		if ("catTeacher".equals(type)) {
			params.put("categoryId", "" + categoryId);
			params.put("teacherId", "" + teacherId);
		}
		querySearchCourseList(requestTag, params, listener);
	}

	/**
	 * Hits the same v1/200 path as queryCourseList but with a GET, sending position as the type
	 * field.
	 */
	public void queryLectureList(String requestTag, String position, int pageNumber, int pageSize, ResponseListener listener) {
		String url = DomainConstant.DOMAIN_NAME + "v1/200";
		Map<String, String> params = new HashMap<>();
		params.put("type", position);
		params.put("pageSize", "" + pageSize);
		params.put("pageNum", "" + pageNumber);
		BaseRequest request = new GetRequest(requestTag, url, params, listener);
		addRequest(request);
	}

	/**
	 * 提交课程评论
	 */
	public void submitCourseComment(String requestTag, String token, String courseId, String content, int rating, ResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		// The caller supplies the token here, unlike the chapter and info requests, which read it
		// from Preference.
		params.put("token", token);// 用户token
		params.put("courseId", courseId);// 课程ID
		params.put("content", content);// 评论内容
		// The rating is sent under the name star as a decimal string, and the map is POSTed to
		// v1/207.
		params.put("star", "" + rating);// 评分
		String url = DomainConstant.DOMAIN_NAME + "v1/207";
		BaseRequest request = new PostRequest(requestTag, url, params, listener);
		addRequest(request);
	}

	/**
	 * 课程评论列表接口
	 */
	public void pageQueryCourseCommentList(String requestTag, String token, String courseId, String type, int pageNumber, int pageSize, ResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		params.put("token", token);// 用户token
		params.put("courseId", courseId);// 课程ID
		params.put("pageNum", "" + pageNumber);// 当前页码
		params.put("pageSize", "" + pageSize);// 每页条数
		params.put("type", type);// 类型
		String url = DomainConstant.DOMAIN_NAME + "v1/208";
		// The comment list is fetched with a GET to v1/208, with type passed through unchanged.
		BaseRequest request = new GetRequest(requestTag, url, params, listener);
		addRequest(request);
	}

	/**
	 * 课程章节列表接口
	 */
	public void requestCourseChapterList(String requestTag, long courseId, ResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		// The token is read from Preference when the call runs.
		params.put("token", Preference.getToken());
		params.put("courseId", "" + courseId);
		String url = DomainConstant.DOMAIN_NAME + "v1/203";
		BaseRequest request = new GetRequest(requestTag, url, params, listener);
		addRequest(request);
	}

	/**
	 * 课程信息接口
	 */
	public void requestCourse(String requestTag, long courseId, ResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		params.put("token", Preference.getToken());
		params.put("courseId", "" + courseId);
		// Course info uses v1/214 with the same token and courseId pair as the chapter list.
		String url = DomainConstant.DOMAIN_NAME + "v1/214";
		BaseRequest request = new GetRequest(requestTag, url, params, listener);
		addRequest(request);
	}
}
