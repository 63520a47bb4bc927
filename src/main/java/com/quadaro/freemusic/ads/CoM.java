package com.quadaro.freemusic.ads;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The settings the screens read. Code is the user's country code, ctry the countries for which
 * ads and downloads are on, STACK the services that tell the country code.
 */
public class CoM {
    private static String code = "";
    private static List<String> ctry = new ArrayList<>();
    private static Stack<String> STACK = new Stack<>();

    public static String getCode() {
        return code;
    }

    public static void setCode(String code) {
        CoM.code = code;
    }

    public static void setCtry(List<String> ctry) {
        CoM.ctry = ctry;
    }

    public static Stack<String> getSTACK() {
        return STACK;
    }

    public static void setSTACK(Stack<String> stack) {
        STACK = stack;
    }

    private static boolean listed() {
        return ctry.contains(code);
    }

    public static boolean isMainad() {
        return listed();
    }

    public static boolean isSecad() {
        return listed();
    }

    public static boolean isWelad() {
        return listed();
    }

    public static boolean isAds() {
        return listed();
    }

    public static boolean isButton() {
        return listed();
    }
}
