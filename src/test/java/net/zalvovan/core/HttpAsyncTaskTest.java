/*
 * Sends a GET and a POST to the test server's /review path on the calling thread and checks the
 * result code each one reports.
 */
package net.zalvovan.core;

import static org.junit.Assert.assertEquals;

import com.alberex.monstr.App;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpAsyncTaskTest {
    @Test
    public void aRequestWithoutParamsIsSentAndOneWithParamsOfNoKnownTypeFails() {
        App.start();
        List<Integer> codes = new ArrayList<Integer>();
        String url = App.server.getBaseUrl() + "/review";
        // executeCurrentThread must deliver its callback before it returns, because codes is read
        // right after with no wait.
        new HttpAsyncTask(url, "GET").executeCurrentThread(null, (result, data) -> codes.add(result.getCode()));
        new HttpAsyncTask(url, "POST").executeCurrentThread(42, (result, data) -> codes.add(result.getCode()));
        // The GET with null params reports 0, and the POST with an Integer param reports 65539,
        // the failure this test expects for params of no known type.
        assertEquals("[0, 65539]", codes.toString());
    }
}
