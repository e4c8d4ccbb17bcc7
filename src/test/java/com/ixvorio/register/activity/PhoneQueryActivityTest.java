/*
 * Tests the status query screen. Each test opens it from the main screen, so every test starts
 * with fresh fields. submit retypes all three fields and taps Query, result waits for the status
 * page and opens it, and picture reads which image resource that page shows. The current picture
 * code comes from the CodeUtils singleton, and it changes whenever a new picture is drawn.
 */
package com.ixvorio.register.activity;

import static com.ixvorio.register.Screens.click;
import static com.ixvorio.register.Screens.follow;
import static com.ixvorio.register.Screens.launchMain;
import static com.ixvorio.register.Screens.text;
import static com.ixvorio.register.Screens.toast;
import static com.ixvorio.register.Screens.type;
import static com.ixvorio.register.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.ixvorio.register.MainActivity;
import com.ixvorio.register.R;
import com.ixvorio.register.utils.CodeUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The status query from the main screen, its field checks and the status pages. */
@RunWith(RobolectricTestRunner.class)
public class PhoneQueryActivityTest {

    private PhoneQueryActivity query;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void open() throws Exception {
        MainActivity main = launchMain();
        click(main, R.id.btn_query);
        query = follow(main, PhoneQueryActivity.class);
    }

    /** Types the fields and taps Query; code null types the code the picture shows. */
    private void submit(String phone, String iccid, String code) {
        type(query, R.id.phone_number_et, phone);
        type(query, R.id.iccid_et, iccid);
        // A null code reads the code currently shown in the picture, so it is still right after
        // the picture has been redrawn.
        type(query, R.id.verificationcode_et, code == null ? CodeUtils.getInstance().getCode() : code);
        click(query, R.id.cardmessagenext_btn);
    }

    /** Waits for the status page the query opens. */
    private QueryActivationActivity result() throws Exception {
        // peek leaves the intent in place, so follow can still take it.
        waitFor("the status page", () -> shadowOf(query).peekNextStartedActivity() != null);
        return follow(query, QueryActivationActivity.class);
    }

    private static int picture(QueryActivationActivity page) {
        ImageView img = page.findViewById(R.id.img_query);
        // Returns 0 when there is no image, which the unknown-status case expects.
        return img.getDrawable() == null ? 0 : shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void queryShowsTheCardsStatus() throws Exception {
        assertEquals("激活状态查询", text(query, R.id.layout_txt_title));
        String typed = CodeUtils.getInstance().getCode();
        submit("17000000100", "01037", typed);
        QueryActivationActivity page = result();
        assertEquals("未激活", text(page, R.id.tv_query_title));
        assertEquals("您查询的号码17000000100尚未激活，可以开卡激活", text(page, R.id.tv_query_content));
        assertEquals(R.mipmap.img_not_active, picture(page));
        // a query that passed draws a new picture code
        assertNotEquals(typed, CodeUtils.getInstance().getCode());
    }

    @Test
    public void eachFieldIsCheckedBeforeAsking() {
        String[][] cases = {
                {"", "01037", null, "请输入手机号码"},
                {"1700000010", "01037", null, "请输入11位手机号码"},
                {"17000000100", "", null, "请输入ICCID后5位"},
                {"17000000100", "0103", null, "请输入正确的ICCID后5位"},
                {"17000000100", "01037", "", "请输入图片验证码"},
        };
        // Each case is refused on the screen before any request, and the same screen is reused
        // because submit retypes every field.
        for (String[] c : cases) {
            submit(c[0], c[1], c[2]);
            assertEquals(c[3], toast());
        }
        // a new picture makes the code read before it wrong
        String old = CodeUtils.getInstance().getCode();
        // Draws a new picture code, so the code saved just before no longer matches.
        click(query, R.id.changecode_tv);
        submit("17000000100", "01037", old);
        assertEquals("图片验证码错误", toast());
        // The wrong code starts no status page.
        assertNull(shadowOf(query).peekNextStartedActivity());
    }

    @Test
    public void statusPagesFollowTheReply() throws Exception {
        Object[][] cases = {
                // 5011: unknown number; 5013: ICCID digits of another card
                {"17000000199", "01037", "未查询到号码", R.mipmap.img_not_content},
                {"17000000100", "99999", "号码与卡不匹配", R.mipmap.img_not_found},
                {"17000000101", "11074", "激活中", R.mipmap.img_loading},
                {"17000000102", "21111", "已激活", R.mipmap.img_success},
                {"17000000103", "31148", "激活失败", R.mipmap.img_fail},
                // a status the page does not know keeps the page empty
                {"17000000104", "41185", "", 0},
        };
        for (Object[] c : cases) {
            // A null code reads the current picture code every time, because each query that
            // passes draws a new one.
            submit((String) c[0], (String) c[1], null);
            QueryActivationActivity page = result();
            // The phone number is the assertion message, so a failure names the case.
            assertEquals(c[0] + "", c[2], text(page, R.id.tv_query_title));
            assertEquals(c[0] + "", c[3], picture(page));
        }
    }
}
