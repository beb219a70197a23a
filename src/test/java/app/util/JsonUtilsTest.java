/*
 * Checks that JsonUtils.parseList reads both a JSON array and a lone object into ForumTopic lists,
 * keeping item order.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import com.evtavia.mobile.bean.ForumTopic;

import java.util.List;

import org.junit.Test;

public class JsonUtilsTest {

    @Test
    public void parseListReadsAnArrayAndASingleObject() {
        // The unknown key must not stop the parse; both items still come back.
        List<ForumTopic> list = JsonUtils.parseList(
                "[{\"tid\":3,\"topic_name\":\"A\",\"unknown\":1},{\"tid\":4,\"topic_name\":\"B\"}]", new ForumTopic());
        assertEquals(2, list.size());
        assertEquals(4, list.get(1).getTid());
        assertEquals("A", list.get(0).getTopic_name());

        // A lone object, not wrapped in an array, comes back as a one-item list.
        List<ForumTopic> one = JsonUtils.parseList("{\"tid\":7,\"topic_name\":\"C\"}", new ForumTopic());
        assertEquals(1, one.size());
        assertEquals(7, one.get(0).getTid());
    }
}
