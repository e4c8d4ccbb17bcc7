package com.lanleren.b.sdk.activate.base;

import static com.lanleren.b.sdk.activate.SdkTestSupport.lookUp;
import static com.lanleren.b.sdk.activate.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lanleren.b.sdk.common.utils.net.HttpRequest;
import com.lanleren.b.sdk.common.utils.net.tool.TransactionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** ActivateRequester: signed, transid-numbered, encrypted form posts and what their callers hear. */
@RunWith(RobolectricTestRunner.class)
public class ActivateRequesterTest {

    /** What a screen hears, in order. */
    private static class Heard implements HttpRequest {
        final List<String> events = new ArrayList<>();

        @Override
        public void onHttpSuccess(int requestId, JSONObject json) {
            events.add(requestId + " ok " + json.optJSONObject("data"));
        }

        @Override
        public void onHttpFailure(int requestId, int code, String msg) {
            events.add(requestId + " code " + code + " " + msg);
        }

        @Override
        public void onHttpError(int requestId, String httpError) {
            events.add(requestId + " error " + httpError);
        }

        @Override
        public void onHttpFinished(int requestId) {
            events.add(requestId + " finished");
        }
    }

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void signedRequestsAreAnsweredAndUnknownServicesRefused() throws Exception {
        assertEquals(200, lookUp("17000000502", "21814").getInt("code"));
        Context context = RuntimeEnvironment.getApplication();
        JSONObject header = new JSONObject().put("order_no", "HX17000000502").put("phone_num", "17000000502");
        Heard heard = new Heard();
        // the server answers only when tcp.sign and the transid follow the SDK's rules
        ActivateRequester.getInstance().sendRequest(context, null, 1, "numCheck",
                new JSONObject().put("iccid", "89860170000005021814"), header, heard);
        waitFor("the number check", () -> heard.events.size() == 2);
        assertEquals("1 finished", heard.events.get(0));
        assertEquals("1 ok {\"url\":\"http:\\/\\/api.example:13000\\/openForm\\/protocol?svcNumber=17000000502\"}",
                heard.events.get(1));

        ActivateRequester.getInstance().sendRequest(context, null, 2, "noSuchService", null, header, heard);
        waitFor("the refusal", () -> heard.events.size() == 4);
        assertEquals("2 code 404 未知服务: noSuchService", heard.events.get(3));

        String transid = TransactionUtil.getTransid();
        assertEquals(28, transid.length());
        assertTrue(TransactionUtil.checkTransId(transid));
        assertFalse(TransactionUtil.checkTransId("1" + transid.substring(1)));
        assertFalse(TransactionUtil.checkTransId(" "));
        assertFalse(TransactionUtil.checkTransId(transid.substring(0, 12)));
    }

    @Test
    public void withoutANetworkNothingIsSentAndTheCallerHearsWhy() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Heard heard = new Heard();
        ActivateRequester.getInstance().sendRequest(RuntimeEnvironment.getApplication(), null, 3, "numCheck",
                new JSONObject(), new JSONObject(), heard);
        waitFor("the error", () -> heard.events.size() == 2);
        assertEquals("[3 finished, 3 error 网络不可用, 请检查网络]", heard.events.toString());
    }
}
