/*
 * Checks TimeUtil's day labels and day-span helper against dates built relative to now. It also
 * sends two AqClient posts to a local HttpServer and collects the answers in order.
 */
package com.syvotix.cfph.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.syvotix.cfph.client.model.NewsBean;
import com.syvotix.cfph.library.http.AqClient;
import com.syvotix.cfph.library.http.IAqCallBack;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The rules under the timeline and the order rows, and how list answers are read. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Starts from the current moment, moves back daysAgo calendar days, then sets hour and minute;
     * seconds and milliseconds stay as now, so at(1, 23, 59) is yesterday at 23:59.
     */
    private static java.util.Date at(int daysAgo, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTime();
    }

    @Test
    public void dayLabelsAndShifts() {
        // 00:01 today and 23:59 yesterday sit one minute from midnight on either side, so the
        // label follows the calendar day, not a 24-hour span.
        assertEquals("今天", TimeUtil.ConvertSimpleTime(at(0, 0, 1)));
        assertEquals("昨天", TimeUtil.ConvertSimpleTime(at(1, 23, 59)));
        String older = TimeUtil.ConvertSimpleTime(at(2, 12, 0));
        assertEquals(TimeUtil.formatDate(at(2, 12, 0), "MM/dd"), older);
        assertArrayEquals(new String[] { "03", "6月" }, TimeUtil.ConvertMonthTimeStr("06/03"));
        // All three pairs run from three days ago to one day ago, yet index 1 differs with the
        // hours: 08:00 to 18:00 gives "0", 20:00 to 08:00 gives "2", 08:00 to 08:00 gives "1".
        assertEquals("0", TimeUtil.converTowTime(at(3, 8, 0), at(1, 18, 0))[1]);
        assertEquals("2", TimeUtil.converTowTime(at(3, 20, 0), at(1, 8, 0))[1]);
        assertEquals("1", TimeUtil.converTowTime(at(3, 8, 0), at(1, 8, 0))[1]);
    }

    @Test
    public void aBareListIsWrappedAndAnUnreadableAnswerIsANetworkError() throws Exception {
        // Port 0 lets the system pick a free port, read back from getAddress().getPort() below.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // /list answers a bare JSON array with no wrapper; every other path answers the
            // unparseable "{oops".
            byte[] body = (exchange.getRequestURI().getPath().equals("/list")
                    ? "[{\"id\":\"1\",\"newsTitle\":\"a\"},{\"id\":\"2\",\"newsTitle\":\"b\"}]" : "{oops").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        final List<Object> answers = new ArrayList<Object>();
        try {
            String base = "http://localhost:" + server.getAddress().getPort();
            for (String path : new String[] { "/list", "/bad" }) {
                new AqClient(RuntimeEnvironment.getApplication()).post(base + path, null,
                        new IAqCallBack<IListEntity<NewsBean>>() {
                            public void onHttpStarted() {
                            }

                            public void onHttpSuccess(IListEntity<NewsBean> result) {
                                answers.add(result);
                            }

                            public void onHttpFailure(Exception e) {
                                answers.add(e.getMessage());
                            }
                        });
                // Waiting for each answer before the next post keeps answers in path order: index
                // 0 for /list, index 1 for /bad.
                final int expected = answers.size() + 1;
                Harness.waitFor(() -> answers.size() == expected);
            }
        } finally {
            server.stop(0);
        }
        IListEntity<?> list = (IListEntity<?>) answers.get(0);
        assertEquals(2, list.getRows().size());
        assertEquals("b", ((NewsBean) list.getRows().get(1)).getNewsTitle());
        // The unreadable body reaches onHttpFailure, with the network_error text followed by "("
        // as its message.
        assertEquals(true, ((String) answers.get(1)).startsWith(
                RuntimeEnvironment.getApplication().getString(R.string.network_error) + "("));
    }
}
