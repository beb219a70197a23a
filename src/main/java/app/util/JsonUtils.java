/*
 * Deserializes JSON text with Jackson into the runtime class of a sample instance, either as one
 * object or as a list. Both methods create a fresh ObjectMapper that ignores unknown properties.
 * They also swallow parse failures: each prints the stack trace and returns null or a possibly
 * empty list instead of throwing.
 */
package app.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;

public class JsonUtils {

    public static <T> T parseObject(String jsonStr, T o) {
        T obj = null;
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // The target type comes from o.getClass(), so o must be non-null and its concrete
            // class decides the result. On any caught failure obj stays null.
            obj = (T) objectMapper.readValue(jsonStr, o.getClass());
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static <T> List<T> parseList(String jsonStr, T o) {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        List<T> retList = new ArrayList<>();
        try{
            // The text is first parsed as a JSON array with org.json. Each element is fetched with
            // getString and mapped on its own by Jackson.
            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                String jsonStrChild = array.getString(i);
                Object obj = objectMapper.readValue(jsonStrChild, o.getClass());
                retList.add((T) obj);
            }
        }catch (Exception e){
            // Any failure, including text that is not an array or one element that cannot be
            // mapped, throws away partial results. The whole text is then read as a single object,
            // giving a one-element list; if that also fails the list stays empty.
            retList.clear();
            try{
                retList.add((T) objectMapper.readValue(jsonStr, o.getClass()));
            }catch (JsonParseException e1){
                e1.printStackTrace();
            }catch (JsonMappingException e1){
                e1.printStackTrace();
            }catch (IOException e1){
                e1.printStackTrace();
            }
        }

        return retList;
    }
}
