package com.hanvon;

import android.content.Context;

/**
 * Stand-in for the cloud handwriting recogniser, which no package here provides. It answers in the
 * cloud's form, {"code":"0","result":"65"}: the result is the character code of the letter whose
 * place in the alphabet is the number of strokes in the points (one stroke A, two B, ...). The
 * points are "x,y" pairs; "-1,0" ends a stroke and "-1,-1" ends the writing. Points with no
 * stroke, or that are malformed, give code "1".
 */
public class HWCloudManager {

    public HWCloudManager(Context context, String key) {
    }

    public String handRepeatLanguage(String lang, String points) {
        int strokes = 0;
        boolean inStroke = false;
        boolean ended = false;
        try {
            String[] values = points.split(",");
            if (values.length % 2 != 0) {
                return failure("odd number of values");
            }
            for (int i = 0; i < values.length && !ended; i += 2) {
                int x = Integer.parseInt(values[i].trim());
                int y = Integer.parseInt(values[i + 1].trim());
                if (x == -1 && y == -1) {
                    ended = true;
                } else if (x == -1 && y == 0) {
                    inStroke = false;
                } else if (!inStroke) {
                    inStroke = true;
                    strokes++;
                }
            }
        } catch (NumberFormatException e) {
            return failure("not a number");
        }
        if (!ended || strokes == 0 || strokes > 26) {
            return failure("no letter");
        }
        return "{\"code\":\"0\",\"result\":\"" + ('A' + strokes - 1) + "\"}";
    }

    private static String failure(String reason) {
        return "{\"code\":\"1\",\"result\":\"" + reason + "\"}";
    }
}
