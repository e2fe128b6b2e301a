/*
 * Shared Gson instance that turns any object into JSON and parses JSON text only into a
 * SwitchResult.
 */
package app.util.json;

import com.google.gson.Gson;

import connection2.SwitchResult;

public class JsonUtils {

    public static Gson gson = new Gson();

    //序列化
    public static String toJson(Object object) {
        return gson.toJson(object);
    }


    //反序列化
    public static SwitchResult fromJson(String json) {
        return gson.fromJson(json,SwitchResult.class);
    }



}
