/*
 * Wraps one private SharedPreferences file chosen by name and reads the login flag from it.
 */
package com.telnorel.zhg.reader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class SPUtils {
    private Context context;
    public SharedPreferences sharedPreferences;
    private String prefName;
    Gson gson = new Gson();

    /**
     * 默认是使用 MODE_PRIVATE
     */
    public SPUtils(Context context, String prefName) {
        this.context = context;
        this.prefName = prefName;
        this.sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }


    /**
     * Leaves sharedPreferences null, so isLoggedIn only works on objects built with the
     * two-argument constructor.
     */
    public SPUtils() {

    }

    public String getDefaultValue(){
        return "123";
    }

    /**
     * 登录状态
     */
    public boolean isLoggedIn(){
        // Gives false when the login key has never been written.
        return sharedPreferences.getBoolean("login",false);

    }

}
