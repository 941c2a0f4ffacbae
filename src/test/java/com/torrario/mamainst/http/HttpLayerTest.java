/*
 * Robolectric tests of the app's HTTP layer against the test server. Raw HdGetRequest and
 * HdPostRequest objects are queued on the application, and their JSON is read through ParseUtils.
 * Typed GetRequest and BannerBusiness calls report through a ResponseListener. The answer field is
 * shared by both raw listeners and await: a response or an error is stored there, and await polls
 * until it is set. JUnit makes a new instance for each test, so answer starts null every time;
 * when a test needs a second result, it keeps that result in its own AtomicReference, because
 * answer is already filled.
 */
package com.torrario.mamainst.http;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.app.HdApplication;
import com.torrario.mamainst.business.BannerBusiness;
import com.torrario.mamainst.data.BannerPo;
import com.torrario.mamainst.data.TeacherPo;
import com.torrario.mamainst.http.hd.GetRequest;
import com.torrario.mamainst.http.hd.ResponseListener;
import com.torrario.mamainst.utils.ShaUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

    /**
     * Null means not yet answered; either listener stores what it got, and a later answer would
     * overwrite the earlier one.
     */
    private final AtomicReference<Object> answer = new AtomicReference<>();

    @Before
    public void startServer() {
        TestServer.get();
    }

    private Response.ErrorListener errorInto() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                answer.set(error);
            }
        };
    }

    private Response.Listener<JSONObject> responseInto() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                answer.set(response);
            }
        };
    }

    /**
     * Returns whichever of response or error arrived, and callers cast it; an error where a
     * JSONObject was expected fails the test with a ClassCastException.
     */
    private Object await() {
        Ui.waitFor(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void getCarriesItsParametersInTheQuery() {
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", "1");
        params.put("pageSize", "2");
        params.put("orderBy", "defaultOrder");
        // With pageNum 1 and pageSize 2, two teachers come back only if the server read both from
        // the query, so the size check proves the parameters went through.
        HdApplication.getInstance().addRequest(new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/400", params, responseInto(), errorInto()));
        JSONObject response = (JSONObject) await();

        assertTrue(ParseUtils.isRequestSuccess(response));
        List<TeacherPo> teachers = new Gson().fromJson(ParseUtils.parseDataJsonString(response), new TypeToken<List<TeacherPo>>() {
        }.getType());
        assertEquals(2, teachers.size());
    }

    @Test
    public void postCarriesItsParametersAsAForm() {
        Map<String, String> params = new HashMap<>();
        params.put("phone", "13812345678");
        params.put("type", "register");
        HdApplication.getInstance().addRequest(new HdPostRequest(DomainConstant.DOMAIN_NAME + "v1/100", params, responseInto(), errorInto()));

        assertTrue(ParseUtils.isRequestSuccess((JSONObject) await()));
        // A code stored for the new phone shows that the server read phone and type from the form
        // body.
        assertNotNull(TestServer.get().state.lastCode("13812345678"));
    }

    @Test
    public void failureGivesTheServersStateCodeAndMessage() {
        // The seeded phone with a wrong hashed password still gets an HTTP answer, so it reaches
        // responseInto: state code 1, message 密码错误, and no data object.
        Map<String, String> params = ParameterHelper.getRequestLoginParameterMap("13800000000", ShaUtils.Sha("wrong"));
        HdApplication.getInstance().addRequest(new HdPostRequest(DomainConstant.DOMAIN_NAME + "v1/102", params, responseInto(), errorInto()));
        JSONObject response = (JSONObject) await();

        assertFalse(ParseUtils.isRequestSuccess(response));
        assertEquals(1, ParseUtils.responseParseCode(response));
        assertEquals("密码错误", ParseUtils.responseMessage(response));
        assertNull(ParseUtils.parseDataJSONObject(response));
    }

    @Test
    public void anUnreachableHostIsANetworkError() {
        // The GET goes to loopback port 1, with no parameters, where the test expects the
        // connection to be refused; the raw request must report this as NoConnectionError.
        HdApplication.getInstance().addRequest(new HdGetRequest("http://127.0.0.1:1/v1/400", null, responseInto(), errorInto()));
        assertTrue(await() instanceof NoConnectionError);

        final AtomicReference<String> seen = new AtomicReference<>();
        // The same unreachable host goes through the typed request; only this listener overrides
        // onNetworkError, and each callback records its own mark, so the check shows which path
        // was taken.
        HdApplication.getInstance().addRequest(new GetRequest("test", "http://127.0.0.1:1/v1/10000", null, new ResponseListener<List<BannerPo>>() {
            @Override
            public void onError(int error, String msg) {
                seen.set("error " + error);
            }

            @Override
            public void onComplete(List<BannerPo> banners) {
                seen.set("complete");
            }

            @Override
            public void onError(VolleyError error) {
                seen.set("volley " + error);
            }

            @Override
            public void onNetworkError() {
                seen.set("network");
            }
        }));
        Ui.waitFor(() -> seen.get() != null);
        assertEquals("network", seen.get());
    }

    @Test
    public void typedRequestsParseTheDataOrReportTheCode() {
        final AtomicReference<List<BannerPo>> banners = new AtomicReference<>();
        // The banner query goes through BannerBusiness; a non-empty list whose first item has an
        // image URL shows the data part was parsed into BannerPo objects.
        new BannerBusiness(RuntimeEnvironment.getApplication()).queryBannerList("test", new ResponseListener<List<BannerPo>>() {
            @Override
            public void onError(int error, String msg) {
            }

            @Override
            public void onComplete(List<BannerPo> list) {
                banners.set(list);
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
        Ui.waitFor(() -> banners.get() != null);
        assertFalse(banners.get().isEmpty());
        assertNotNull(banners.get().get(0).getImageUrl());

        final AtomicReference<String> error = new AtomicReference<>();
        Map<String, String> params = new HashMap<>();
        // An unknown token makes the server answer with a failure code, which the typed request
        // passes to onError(int, String); only the code 999994 is checked, not the message after
        // it.
        params.put("token", "unknown");
        HdApplication.getInstance().addRequest(new GetRequest("test", DomainConstant.DOMAIN_NAME + "v1/501", params, new ResponseListener<List<BannerPo>>() {
            @Override
            public void onError(int code, String msg) {
                error.set(code + " " + msg);
            }

            @Override
            public void onComplete(List<BannerPo> list) {
            }

            @Override
            public void onError(VolleyError e) {
            }
        }));
        Ui.waitFor(() -> error.get() != null);
        assertTrue(error.get().startsWith("999994 "));
    }
}
