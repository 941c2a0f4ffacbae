/*
 * Reads the common envelope fields of a JSON server reply (state, code, msg and data) and turns a
 * category array into CourseCategoryPo objects. The envelope readers catch JSONException, log it
 * through KLog and return a fallback of 9999, "9999", false or null instead of throwing. Callers
 * have to test for those values. responseParseState accepts state either as a boolean or as an int
 * compared with 1. Category parsing first reaches the data object through parseDataJSONObject,
 * then walks its array in parseCourseCategoryList, which calls parseCourseCategory for each
 * element.
 */
package com.torrario.mamainst.http;

import android.text.TextUtils;

import com.torrario.mamainst.data.CourseCategoryPo;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseUtils {
    public static final int HTTP_RESPONSE_STATE_NORMAL = 0;
    public static final int HTTP_RESPONSE_STATE_FAILURE = 1;
    /**
     * The integer state value that responseParseState counts as success.
     */
    private static final int HTTP_RESPONSE_STATE_SUCCESS = 1;
    private static final String Res_Field_Message = "message";
    private static final String Res_Field_Msg = "msg";
    private static final String Res_Field_State = "state";
    private static final String Res_Field_Code = "code";

    /**
     * Returns the state field as an int, or 9999 when the key is absent or not numeric.
     */
    public static int responseParse(JSONObject json) {
        int state;
        try {
            state = json.getInt(Res_Field_State);
        } catch (JSONException e) {
            KLog.d("parse json JSONException : " + e);
            state = 9999;
        }
        return state;
    }

    /**
     * Returns the code field as an int, or 9999 when it is absent or not numeric; BaseRequest
     * passes this to onError.
     */
    public static int responseParseCode(JSONObject json) {
        int code;
        try {
            code = json.getInt(Res_Field_Code);
        } catch (JSONException e) {
            KLog.d("parse responseParseCode json JSONException : " + e);
            code = 9999;
        }
        return code;
    }

    public static boolean responseParseState(JSONObject json) {
        boolean state;
        try {
            // get throws when state is missing, which lands in the catch and yields false.
            Object o = json.get(Res_Field_State);
            if (o instanceof Boolean) {
                state = json.getBoolean(Res_Field_State);
            } else {
                // Numeric form: state 1 gives true, while 0 or any other number gives false. A
                // non-numeric string makes getInt throw, which also gives false.
                int st = json.getInt(Res_Field_State);
                state = st == HTTP_RESPONSE_STATE_SUCCESS;
            }

        } catch (JSONException e) {
            KLog.d("call responseParseState parse json JSONException : " + e);
            state = false;
        }
        return state;
    }

    /**
     * Success check used by BaseRequest; it simply delegates to responseParseState.
     */
    public static boolean isRequestSuccess(JSONObject json) {
        return responseParseState(json);
    }

    /**
     * Reads msg rather than message; if msg is missing, the result is the string "9999".
     */
    public static String responseMessage(JSONObject json) {
        String msg;
        try {
            msg = json.getString(Res_Field_Msg);
        } catch (JSONException e) {
            KLog.d("parse json JSONException : " + e);
            msg = "9999";
        }
        return msg;
    }

    /**
     * Returns null when json is null, or when data is missing or is not an object.
     */
    public static JSONObject parseDataJSONObject(JSONObject json) {
        JSONObject data = null;
        if (json != null) {
            try {
                data = json.getJSONObject("data");

            } catch (JSONException e) {
                KLog.d("parse data json JSONException : " + e);
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Android's org.json getString coerces a nested object or array into its JSON text, so
     * BaseRequest can pass the result to Gson whatever shape data has. The method returns null for
     * null input or a missing key.
     */
    public static String parseDataJsonString(JSONObject json) {
        String data = null;
        if (json != null) {
            try {
                data = json.getString("data");

            } catch (JSONException e) {
                KLog.d("parse data json JSONException : " + e);
                e.printStackTrace();
            }
        }
        return data;
    }


    /**
     * Shortcut that looks for the categories array inside the reply's data object.
     */
    public static List<CourseCategoryPo> parseCourseCategoryList(JSONObject json) {
        return parseCourseCategoryList("categories", parseDataJSONObject(json));
    }

    /**
     * Returns null rather than an empty list when json is null, when the array is empty, or on any
     * parse error. An empty jsonArrayName falls back to "categories".
     */
    public static List<CourseCategoryPo> parseCourseCategoryList(String jsonArrayName, JSONObject json) {
        List<CourseCategoryPo> lst = null;
        if (json == null)
            return lst;

        try {
            if (TextUtils.isEmpty(jsonArrayName))
                jsonArrayName = "categories";
            JSONArray jsonArray = json.getJSONArray(jsonArrayName);
            if (jsonArray == null)
                return lst;

            int length = jsonArray.length();
            if (length == 0) {
                return lst;
            }
            // Sized to the array length because each element adds exactly one entry.
            lst = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // A malformed element makes parseCourseCategory return null, and that null is
                // added as an entry of the list.
                lst.add(ParseUtils.parseCourseCategory(jsonObject));
            }
        } catch (JSONException e) {
            KLog.w("parse json JSONException : " + e);
            e.printStackTrace();
            // Any failure discards the partly built list, so the caller gets null, never a partial
            // result.
            lst = null;
        }
        return lst;
    }


    /**
     * Needs an int id and a string name; if either is missing the exception is logged and null is
     * returned.
     */
    public static CourseCategoryPo parseCourseCategory(JSONObject json) {
        CourseCategoryPo po = null;
        try {
            int id = json.getInt("id");
            String categoryName = json.getString("name");
            po = new CourseCategoryPo();
            po.setCatId(id);
            po.setTitle(categoryName);
        } catch (JSONException e) {
            KLog.w("parse json JSONException : " + e);
            e.printStackTrace();
        }
        return po;
    }


}
