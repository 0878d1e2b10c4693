package com.yoyogames.runner;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game engine's runner bridge, which is not part of this project. It keeps the
 * ds_maps that the extensions fill and records each async event, with its number and the map's
 * contents, in the order the events were created, for the start example and the tests to read.
 */
public class RunnerJNILib
{
    public static boolean ms_loadLibraryFailed = false;
    public static Context ms_context = null;

    /** The async events handed to the game, oldest first. */
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    private static final Map<Integer, Map<String, Object>> dsMaps = new HashMap<Integer, Map<String, Object>>();
    private static int nextDsMap = 0;

    public static class Event
    {
        public final int number;
        public final Map<String, Object> map;

        Event(int number, Map<String, Object> map)
        {
            this.number = number;
            this.map = map;
        }

        @Override
        public String toString()
        {
            return "event " + number + " " + map;
        }
    }

    /** Readies the runner: no maps and no events yet. */
    public static void Init()
    {
        synchronized (dsMaps)
        {
            dsMaps.clear();
            events.clear();
        }
    }

    /** Creates an empty ds_map; the extensions pass no initial entries. */
    public static int jCreateDsMap(String[] keys, String[] values, double[] numbers)
    {
        synchronized (dsMaps)
        {
            dsMaps.put(nextDsMap, new LinkedHashMap<String, Object>());
            return nextDsMap++;
        }
    }

    public static void DsMapAddString(int dsMap, String key, String value)
    {
        synchronized (dsMaps)
        {
            dsMaps.get(dsMap).put(key, value);
        }
    }

    public static void DsMapAddDouble(int dsMap, String key, double value)
    {
        synchronized (dsMaps)
        {
            dsMaps.get(dsMap).put(key, value);
        }
    }

    /** Hands the map to the game as an async event; the map is the event's from then on. */
    public static void CreateAsynEventWithDSMap(int dsMap, int eventNumber)
    {
        synchronized (dsMaps)
        {
            events.add(new Event(eventNumber, dsMaps.remove(dsMap)));
        }
    }
}
