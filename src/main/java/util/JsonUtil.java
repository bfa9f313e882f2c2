package util;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class JsonUtil {

    /**
     * The object's JSON fields as a mutable map, keyed by their JSON names.
     */
    public static Map<String, Object> toMap(Object object) {
        return JSON.parseObject(JSON.toJSONString(object));
    }
}
