/*
 * Edits the person cared for (from the care-time feed's head row) and the carer's own profile
 * (from the home page), then reads both back from the server. fill() is shared by the two tests.
 * It types values into the given fields, ticks radio1, and opens the age field's date picker to
 * choose 1 January of a year. After checking the age the field shows, it presses the title's OK
 * button. age() gives that expected age, and lover() reads the person cared for from the index of
 * the order in service.
 */
package com.syvotix.cfph.client;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syvotix.cfph.client.act.MainAct;
import com.syvotix.cfph.client.frags.FirstPageFrag;
import com.syvotix.cfph.client.frags.LoverEditFrag;
import com.syvotix.cfph.client.frags.UserEditFrag;
import com.syvotix.cfph.client.frags.WeiboListFrag;
import com.syvotix.cfph.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Scanner;

/** Editing the person cared for (from the feed's head) and one's own profile (from the home page). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class ProfileEditTest {

    @Before
    public void setUp() {
        Harness.setUp();
    }

    @After
    public void tearDown() {
        Harness.tearDown();
    }

    /** Types the values, ticks 男, picks 1 January of that year in the age field's date picker, saves. */
    private static void fill(MainAct act, View form, int year, int[] ids, String... values) {
        // ids and values pair by position, so values needs at least as many entries as ids.
        for (int i = 0; i < ids.length; i++)
            ((TextView) form.findViewById(ids[i])).setText(values[i]);
        ((CompoundButton) form.findViewById(R.id.radio1)).setChecked(true);
        form.findViewById(R.id.txt_age).performClick();
        // The picker is a DialogFragment added under the tag "DatePickerDialog"; the test waits
        // for it before reading its dialog.
        Harness.waitFor(() -> act.getSupportFragmentManager().findFragmentByTag("DatePickerDialog") != null);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) act.getSupportFragmentManager()
                .findFragmentByTag("DatePickerDialog")).getDialog();
        // DatePicker months count from 0, so 0 is January.
        picker.updateDate(year, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.waitFor(() -> !picker.isShowing());
        // The age field must show the picked year's age, for example the current year minus 1940
        // when 1940 was picked.
        assertEquals(asList(age(year)), Harness.texts(form.findViewById(R.id.txt_age)));
        act.findViewById(R.id.title_ok_btn).performClick();
    }

    /** The age today of one born on 1 January of that year */
    private static String age(int year) {
        // The month and day are ignored, which is exact here because 1 January of the current year
        // has always passed.
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - year);
    }

    private static JSONObject lover() {
        return Harness.api("/api/care/index", "careId=u_care1").getJSONObject("processOrder").getJSONObject("lover");
    }

    @Test
    public void personCaredForIsEditedFromTheFeedHeadWithANewPhoto() {
        MainAct act = Harness.signedIn();
        ListView list = Harness.openTab(act, R.id.tabBtn2, WeiboListFrag.class, CareTimeTest.CT3);
        // The first feed row is the head that shows the person cared for; clicking it opens
        // LoverEditFrag.
        list.getChildAt(0).performClick();
        View form = Harness.shown(act, LoverEditFrag.class);
        int[] ids = { R.id.txt_chinseName, R.id.txt_height, R.id.txt_phone, R.id.txt_userAddr };
        assertTrue(Harness.texts(form).containsAll(asList("王秀英", "158", "13900139000", "上海市浦东新区张杨路1500号3号楼502室")));
        // radio2 starts checked. fill() ticks radio1, which the server then stores as "男".
        assertTrue(((CompoundButton) form.findViewById(R.id.radio2)).isChecked());
        fill(act, form, 1940, ids, "王秀兰", "160", "13900139001", "上海市浦东新区张杨路1500号3号楼503室");
        Harness.waitFor(() -> Harness.texts(list.getChildAt(0)).contains("王秀兰"));
        assertEquals(asList("王秀兰", age(1940) + "岁", "160cm", "13900139001", "上海市浦东新区张杨路1500号3号楼503室"),
                Harness.texts(list.getChildAt(0)));
        // The record is kept so its headerImage can be compared with a fresh read after the
        // upload.
        JSONObject lover = lover();
        assertEquals(asList("王秀兰", "男", "13900139001", 160, "1940-01-01"), asList(lover.get("name"), lover.get("sex"),
                lover.get("phone"), lover.get("height"), lover.get("birthDay")));

        // the head picture opens the photo picker; its upload becomes the header image
        list.getChildAt(0).findViewById(R.id.c_head_img).performClick();
        Harness.pickPhoto(act, "f_photo_3.png");
        // The url is first compared with the earlier read to spot the new upload. Then the url
        // with BASE_URL removed must answer 200, so it points at a stored file.
        Harness.waitFor(() -> !lover.getString("headerImage").equals(lover().getString("headerImage")));
        assertEquals(200, Harness.http("GET", lover().getString("headerImage").substring(BackendServer.BASE_URL.length()), null, null));
    }

    @Test
    public void ownProfileIsEditedFromTheHomePage() throws Exception {
        MainAct act = Harness.signedIn();
        // The home page must show the name before work_pnl is clicked.
        Harness.waitFor(() -> Harness.texts(Harness.shown(act, FirstPageFrag.class)).contains("张丽华"));
        act.findViewById(R.id.work_pnl).performClick();
        View form = Harness.shown(act, UserEditFrag.class);
        assertTrue(Harness.texts(form).containsAll(asList("张丽华", "13800138000")));
        assertTrue(((CompoundButton) form.findViewById(R.id.radio2)).isChecked());
        fill(act, form, 1980, new int[] { R.id.txt_chineseName }, "张丽芳");
        // Both conditions are needed: the edit form must close, and the home page must show the
        // saved name.
        Harness.waitFor(() -> Harness.find(act, UserEditFrag.class) == null
                && Harness.texts(Harness.shown(act, FirstPageFrag.class)).contains("张丽芳"));

        // The user record is read straight over HTTP with only three keys. The "\\A" delimiter
        // makes Scanner return the whole body as one token.
        JSONObject user = JSON.parseObject(new Scanner(new URL(BackendServer.BASE_URL
                + "/1.1/users/u_care1?keys=chineseName,sex,birthDay").openStream(), "UTF-8").useDelimiter("\\A").next());
        // Here radio1 is stored as sex 1. birthDay is an object whose "iso" date must equal
        // midnight of 1980-01-01 in the default time zone, compared in milliseconds.
        assertEquals(asList("张丽芳", 1, new SimpleDateFormat("yyyy-MM-dd").parse("1980-01-01").getTime()), asList(user.get("chineseName"),
                user.get("sex"), user.getJSONObject("birthDay").getDate("iso").getTime()));
    }
}
