/*
 * Sends a location search through the shared NetworkHelper: the query "milano", starting at 0, up
 * to 50 results. The callback must report status 200, no failure, and a JSON body whose data list
 * begins with Milano, id 15146.
 */
package it.mivotor.mivotor;

import static org.junit.Assert.assertTrue;

import it.mivotor.mivotor.helper.NetworkHelper;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {

    @Test
    public void requestReachesTheServerSetAndHandsBackItsAnswer() throws Exception {
        // A one-slot array lets the callback lambda store its answer, since a lambda can only
        // capture effectively final locals.
        final String[] answer = new String[1];
        Map<String, String> params = new HashMap<>();
        params.put("query", "milano");
        params.put("start", "0");
        params.put("limit", "50");

        NetworkHelper.getInstance().request("get_locations.php", params, (statusCode, jsonBody, isFailure) -> answer[0] = statusCode + " " + isFailure + " " + jsonBody);

        assertTrue(WidgetHost.await(() -> answer[0] != null));
        // The answer is also the assertion message, so a failure prints what the server sent.
        assertTrue(answer[0], answer[0].startsWith("200 false {\"data\":[{\"id\":15146,\"name\":\"Milano\""));
    }
}
