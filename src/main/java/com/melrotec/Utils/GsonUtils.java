package com.melrotec.Utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the untyped data Gson left in JsonResult (maps, lists, strings) into beans by writing it
 * back to JSON and reading it as the wanted class. Null in, or data of the wrong shape, gives null.
 */
public class GsonUtils {

    public static <T> T changeGsonToBean(Gson gson, Object data, Class<T> cls) {
        if (data == null) {
            return null;
        }
        try {
            return gson.fromJson(gson.toJsonTree(data), cls);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> List<T> changeGsonBeanList(Gson gson, Object data, Class<T> cls) {
        if (data == null) {
            return null;
        }
        try {
            List<T> list = new ArrayList<T>();
            for (JsonElement element : gson.toJsonTree(data).getAsJsonArray()) {
                list.add(gson.fromJson(element, cls));
            }
            return list;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
