/*
 * Holds one game's times (start, end and each finished level, in the order added) and gives them
 * as a JSON object whose levels entry is an array; a time never set comes out as 0.
 */
package cn.sharesdk.unity3d.demo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一局游戏的时间：开始、结束和每一关完成的时间
 */
public class KeyTime {
    private long start;
    private long end;
    private final List<Long> levels = new ArrayList<>();

    public void setStart(long start) {
        this.start = start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void addLevel(long time) {
        levels.add(time);
    }

    public String toJson() {
        Map<String, Object> json = new HashMap<>();
        json.put("start", start);
        json.put("end", end);
        json.put("levels", new JSONArray(levels));
        return new JSONObject(json).toString();
    }
}
