/*
 * Wraps one private SharedPreferences file, named by the _Config instance, in typed save, read and
 * remove helpers. On top of these it builds a reconnect counter, a rotating server number, a count
 * of filled stream slots, and four lookups that turn the stored theme color name into a style or
 * drawable resource id. Every method reopens the same file by name, so a value written by one
 * method or instance is seen by all the others. Writes use commit, which stores the change
 * synchronously before returning.
 */
package com.lanmetia.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanmetia.hotradio.R;
import com.lanmetia.hotradio._Config;

import static android.content.Context.MODE_PRIVATE;

public class GetThis {
    private static String TAG="GetThis";
    public Context context;
    /**
     * Its getDatabase value names the preferences file for every method here, so changing it makes
     * all values saved under the old name unreachable through this class.
     */
    _Config conf = new _Config();

    public GetThis(Context cont){
        this.context = cont;
    }

    /**
     * Removes the key and commits, then puts the new value and commits again. That is two
     * synchronous writes, and a reader running between them sees the key missing. Both key and
     * value go to the log.
     */
    public void saveThisString(String key,String value){
        SharedPreferences sf = context.getSharedPreferences(conf.getDatabase(),MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.remove(key).commit();
        editor.putString(key,value).commit();
        Log.i(TAG,"key: "+key+" value: "+value);
    }

    /**
     * The puts for both keys sit in the finally block, so both values are written in a single
     * commit even when the removal step throws.
     */
    public void saveThisStrings(String key1,String key2,String value1,String value2){
        SharedPreferences sf = context.getSharedPreferences(conf.getDatabase(),MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        try {
            editor.remove(key1).commit();
            editor.remove(key1).commit();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            editor.putString(key1,value1);
            editor.putString(key2,value2);
            editor.commit();
        }
        Log.i(TAG,"key: "+key1+","+key2+" value: "+value1+","+value2);
    }

    /**
     * The location text is added to the log tag, so the log shows which caller changed the flag.
     */
    public void saveThisBoolean(String key,Boolean value,String location){
        SharedPreferences sf = context.getSharedPreferences(conf.getDatabase(),MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.remove(key).commit();
        editor.putBoolean(key,value).commit();
        Log.i(TAG+" "+location,"key: "+key+" value: "+value);
    }

    /**
     * Returns defaults when the key is missing. A key stored with another type makes getString
     * throw ClassCastException.
     */
    public String getThisString(String key,String defaults){
        SharedPreferences sfs = context.getSharedPreferences(conf.getDatabase(), MODE_PRIVATE);
        return sfs.getString(key, defaults);
    }

    /**
     * The primitive result is boxed on return, so the Boolean is never null.
     */
    public Boolean getThisBoolean(String key,boolean defaults){
        SharedPreferences sfs = context.getSharedPreferences(conf.getDatabase(), MODE_PRIVATE);
        return sfs.getBoolean(key, defaults);
    }

    /**
     * Uses the same remove-then-put pair of commits as saveThisString.
     */
    public void saveThisInt(String key,int value){
        SharedPreferences sf = context.getSharedPreferences(conf.getDatabase(),MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.remove(key).commit();
        editor.putInt(key,value).commit();
        Log.i(TAG,"key: "+key+" value: "+value);
    }

    /**
     * A missing key reads as 0, unlike the reconnect and server counters below, where a missing
     * value reads as 1.
     */
    public int getThisInt(String key){
        SharedPreferences sfs = context.getSharedPreferences(conf.getDatabase(), MODE_PRIVATE);
        return sfs.getInt(key, 0);
    }

    public void removeThisKey(String key){
        SharedPreferences sf = context.getSharedPreferences(conf.getDatabase(),MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.remove(key).commit();
        Log.i(TAG,key+" removed");
    }

    /**
     * Keeps a persistent attempt count under "reconnectcount", read as 1 when missing, and returns
     * true when reconnecting should stop. A raised "forcestopreconnect" flag wins: the flag is
     * cleared and true is returned without touching the count. A maxcount of 0 never stops and
     * leaves the count alone. Otherwise the count is removed once it reaches maxcount, so the next
     * round starts again at 1; below that it is raised by one. With maxcount 3 and no stored
     * count, the first two calls store 2 and 3 and return false; the third sees 3, removes it and
     * returns true.
     */
    public boolean reconnectLimitReached(int maxcount){
        SharedPreferences sf = context.getSharedPreferences(conf.getDatabase(), MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        int counts = sf.getInt("reconnectcount", 1);
        boolean stop = false;
        if(getThisBoolean("forcestopreconnect",false)){
            saveThisBoolean("forcestopreconnect",false,"theCounter.this");
            Log.i(TAG, "Clear Reconnects");
            stop = true;
        } else {
            if (maxcount == 0) {
                Log.i("THECOUNTER", "LOOP FOREVER");
            } else if (counts >= maxcount) {
                editor.remove("reconnectcount");
                editor.commit();
                Log.i("THECOUNTER", "MAX COUNT REACH");
                stop = true;
            } else if (counts >= 1) {
                editor.remove("reconnectcount");
                editor.putInt("reconnectcount", counts + 1);
                editor.commit();
                Log.i("THECOUNTER", counts+1 + "/" + maxcount);
            }
        }
        return stop;
    }

    /**
     * A missing counter reads as 1, the same starting value reconnectLimitReached uses.
     */
    public int getCounter(){
        SharedPreferences sf = context.getSharedPreferences(conf.getDatabase(), MODE_PRIVATE);
        return sf.getInt("reconnectcount", 1);
    }

    /**
     * Removing the key makes the next read fall back to 1, so a reset count starts at 1, not 0.
     */
    public void resetCounter(){
        SharedPreferences sf = context.getSharedPreferences(conf.getDatabase(), MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.remove("reconnectcount");
        editor.commit();
        Log.i("THECOUNTER", "COUNTER RESET");
    }

    /**
     * Adds one with no limit check, so with no stored count the first call writes 2. It shares the
     * "reconnectcount" key with reconnectLimitReached, so extra calls bring that method's stop
     * closer.
     */
    public void addCounter(){
        SharedPreferences sf = context.getSharedPreferences(conf.getDatabase(), MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        int currents = sf.getInt("reconnectcount", 1);
        currents = currents + 1;
        editor.putInt("reconnectcount", currents);
        editor.commit();
    }


    /**
     * Reads the number saved by setNowServerCount, or 1 when none has been saved.
     */
    public int getOldServerCount() {
        SharedPreferences sf = context.getSharedPreferences(conf.getDatabase(), MODE_PRIVATE);
        return sf.getInt("playserver", 1);
    }

    /**
     * The remove and put go out in one commit, leaving size as the value getOldServerCount reads
     * back.
     */
    public void setNowServerCount(int size){
        SharedPreferences sf = context.getSharedPreferences(conf.getDatabase(), MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.remove("playserver");
        editor.putInt("playserver", size);
        editor.commit();
    }


    /**
     * Returns a 1-based server number that advances on each call and wraps around. The number last
     * handed out is kept under "rotateserver", read as 0 when missing. A stored value equal to
     * maxsize is first treated as 0, so with maxsize 3 successive calls return 1, 2, 3, 1, 2 and
     * so on. A maxsize of 1 or less always stores and returns 1.
     */
    public int getRotateServer(int maxsize) {
        int serverNumber;
        SharedPreferences sf = context.getSharedPreferences(conf.getDatabase(), MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        int currentServerNumber = sf.getInt("rotateserver", 0);
        if (currentServerNumber == maxsize) {
            currentServerNumber = 0;
        }

        if (maxsize <= 1) {
            editor.putInt("rotateserver", 1);
            editor.commit();
            serverNumber = 1;
        } else if (maxsize > 1) {
            if (currentServerNumber == 0) {
                serverNumber = currentServerNumber + 1;
                editor.putInt("rotateserver", serverNumber);
                editor.commit();
            } else if (currentServerNumber == 1) {
                serverNumber = currentServerNumber + 1;
                editor.putInt("rotateserver", serverNumber);
                editor.commit();
            } else if (currentServerNumber > 1 && currentServerNumber < maxsize) {
                serverNumber = currentServerNumber + 1;
                editor.putInt("rotateserver", serverNumber);
                editor.commit();
            } else if (currentServerNumber >= maxsize) {
                serverNumber = maxsize;
                editor.remove("rotateserver");
                editor.commit();
            } else {
                serverNumber = currentServerNumber;
            }
        } else {
            serverNumber = currentServerNumber;
        }

        return serverNumber;
    }

    /**
     * Counts how many of the five keys "stream1" to "stream5" hold a non-empty string, giving a
     * result from 0 to 5. Gaps are allowed: with stream1 and stream4 filled and stream2 empty, the
     * result is 2.
     */
    public int getStreamCount(){
        int streamcount=0;
        if(!"".equals(getThisString("stream1",""))){
            streamcount++;
        }
        if(!"".equals(getThisString("stream2",""))){
            streamcount++;
        }
        if(!"".equals(getThisString("stream3",""))){
            streamcount++;
        }
        if(!"".equals(getThisString("stream4",""))){
            streamcount++;
        }
        if(!"".equals(getThisString("stream5",""))){
            streamcount++;
        }

        return streamcount;
    }


    /**
     * Maps the stored "themecolor" name, or the config default when nothing is stored, to a style
     * resource. Names are matched exactly and case-sensitively against the same 21 names used by
     * the three lookups below. Any other name keeps the blackwhite style set before the switch. A
     * null name would make the string switch throw NullPointerException.
     */
    public int getTheme() {
        int colortheme = R.style.AppTheme_BlackWhite;
        String currentcolor = getThisString("themecolor", conf.getDefaultColor());
        switch (currentcolor) {
            case "red":
                colortheme = R.style.AppTheme_Red;
                break;
            case "blackwhite":
                colortheme = R.style.AppTheme_BlackWhite;
                break;
            case "pink":
                colortheme = R.style.AppTheme_Pink;
                break;
            case "purple":
                colortheme = R.style.AppTheme_Purple;
                break;
            case "deeppurple":
                colortheme = R.style.AppTheme_DeepPurple;
                break;
            case "indigo":
                colortheme = R.style.AppTheme_Indigo;
                break;
            case "blue":
                colortheme = R.style.AppTheme_Blue;
                break;
            case "lightblue":
                colortheme = R.style.AppTheme_LightBlue;
                break;
            case "cyan":
                colortheme = R.style.AppTheme_Cyan;
                break;
            case "teal":
                colortheme = R.style.AppTheme_Teal;
                break;
            case "green":
                colortheme = R.style.AppTheme_Green;
                break;
            case "lightgreen":
                colortheme = R.style.AppTheme_LightGreen;
                break;
            case "lime":
                colortheme = R.style.AppTheme_Lime;
                break;
            case "yellow":
                colortheme = R.style.AppTheme_Yellow;
                break;
            case "amber":
                colortheme = R.style.AppTheme_Amber;
                break;
            case "orange":
                colortheme = R.style.AppTheme_Orange;
                break;
            case "deeporange":
                colortheme = R.style.AppTheme_DeepOrange;
                break;
            case "brown":
                colortheme = R.style.AppTheme_Brown;
                break;
            case "grey":
                colortheme = R.style.AppTheme_Grey;
                break;
            case "bluegrey":
                colortheme = R.style.AppTheme_BlueGrey;
                break;
            case "darkgrey":
                colortheme = R.style.AppTheme_DarkGrey;
                break;
        }
        return colortheme;
    }


    /**
     * Uses the same name lookup as getTheme but returns the player gradient drawable for the
     * color, and the blackwhite one for unknown names.
     */
    public int getGradientTheme() {
        int colortheme = R.drawable.gradient_player_blackwhite;
        String currentcolor = getThisString("themecolor", conf.getDefaultColor());
        switch (currentcolor) {
            case "red":
                colortheme = R.drawable.gradient_player_red;
                break;
            case "blackwhite":
                colortheme = R.drawable.gradient_player_blackwhite;
                break;
            case "pink":
                colortheme = R.drawable.gradient_player_pink;
                break;
            case "purple":
                colortheme = R.drawable.gradient_player_purple;
                break;
            case "deeppurple":
                colortheme = R.drawable.gradient_player_deeppurple;
                break;
            case "indigo":
                colortheme = R.drawable.gradient_player_indigo;
                break;
            case "blue":
                colortheme = R.drawable.gradient_player_blue;
                break;
            case "lightblue":
                colortheme = R.drawable.gradient_player_lightblue;
                break;
            case "cyan":
                colortheme = R.drawable.gradient_player_cyan;
                break;
            case "teal":
                colortheme = R.drawable.gradient_player_teal;
                break;
            case "green":
                colortheme = R.drawable.gradient_player_green;
                break;
            case "lightgreen":
                colortheme = R.drawable.gradient_player_lightgreen;
                break;
            case "lime":
                colortheme = R.drawable.gradient_player_lime;
                break;
            case "yellow":
                colortheme = R.drawable.gradient_player_yellow;
                break;
            case "amber":
                colortheme = R.drawable.gradient_player_amber;
                break;
            case "orange":
                colortheme = R.drawable.gradient_player_orange;
                break;
            case "deeporange":
                colortheme = R.drawable.gradient_player_deeporange;
                break;
            case "brown":
                colortheme = R.drawable.gradient_player_brown;
                break;
            case "grey":
                colortheme = R.drawable.gradient_player_grey;
                break;
            case "bluegrey":
                colortheme = R.drawable.gradient_player_bluegrey;
                break;
            case "darkgrey":
                colortheme = R.drawable.gradient_player_darkgrey;
                break;
        }
        return colortheme;
    }

    /**
     * Uses the same lookup but returns the player button effect drawable, and the blackwhite one
     * for unknown names.
     */
    public int getPlayerButtonTheme() {
        int colortheme = R.drawable.button_effect_blackwhite;
        String currentcolor = getThisString("themecolor", conf.getDefaultColor());
        switch (currentcolor) {
            case "red":
                colortheme = R.drawable.button_effect_red;
                break;
            case "blackwhite":
                colortheme = R.drawable.button_effect_blackwhite;
                break;
            case "pink":
                colortheme = R.drawable.button_effect_pink;
                break;
            case "purple":
                colortheme = R.drawable.button_effect_purple;
                break;
            case "deeppurple":
                colortheme = R.drawable.button_effect_deeppurple;
                break;
            case "indigo":
                colortheme = R.drawable.button_effect_indigo;
                break;
            case "blue":
                colortheme = R.drawable.button_effect_blue;
                break;
            case "lightblue":
                colortheme = R.drawable.button_effect_lightblue;
                break;
            case "cyan":
                colortheme = R.drawable.button_effect_cyan;
                break;
            case "teal":
                colortheme = R.drawable.button_effect_teal;
                break;
            case "green":
                colortheme = R.drawable.button_effect_green;
                break;
            case "lightgreen":
                colortheme = R.drawable.button_effect_lightgreen;
                break;
            case "lime":
                colortheme = R.drawable.button_effect_lime;
                break;
            case "yellow":
                colortheme = R.drawable.button_effect_yellow;
                break;
            case "amber":
                colortheme = R.drawable.button_effect_amber;
                break;
            case "orange":
                colortheme = R.drawable.button_effect_orange;
                break;
            case "deeporange":
                colortheme = R.drawable.button_effect_deeporange;
                break;
            case "brown":
                colortheme = R.drawable.button_effect_brown;
                break;
            case "grey":
                colortheme = R.drawable.button_effect_grey;
                break;
            case "bluegrey":
                colortheme = R.drawable.button_effect_bluegrey;
                break;
            case "darkgrey":
                colortheme = R.drawable.button_effect_darkgrey;
                break;
        }
        return colortheme;
    }

    /**
     * Uses the same lookup but returns the rounded button drawable, and the blackwhite one for
     * unknown names.
     */
    public int getButtonTheme() {
        int colortheme = R.drawable.button_radius_blackwhite;
        String currentcolor = getThisString("themecolor", conf.getDefaultColor());
        switch (currentcolor) {
            case "red":
                colortheme = R.drawable.button_radius_red;
                break;
            case "blackwhite":
                colortheme = R.drawable.button_radius_blackwhite;
                break;
            case "pink":
                colortheme = R.drawable.button_radius_pink;
                break;
            case "purple":
                colortheme = R.drawable.button_radius_purple;
                break;
            case "deeppurple":
                colortheme = R.drawable.button_radius_deeppurple;
                break;
            case "indigo":
                colortheme = R.drawable.button_radius_indigo;
                break;
            case "blue":
                colortheme = R.drawable.button_radius_blue;
                break;
            case "lightblue":
                colortheme = R.drawable.button_radius_lightblue;
                break;
            case "cyan":
                colortheme = R.drawable.button_radius_cyan;
                break;
            case "teal":
                colortheme = R.drawable.button_radius_teal;
                break;
            case "green":
                colortheme = R.drawable.button_radius_green;
                break;
            case "lightgreen":
                colortheme = R.drawable.button_radius_lightgreen;
                break;
            case "lime":
                colortheme = R.drawable.button_radius_lime;
                break;
            case "yellow":
                colortheme = R.drawable.button_radius_yellow;
                break;
            case "amber":
                colortheme = R.drawable.button_radius_amber;
                break;
            case "orange":
                colortheme = R.drawable.button_radius_orange;
                break;
            case "deeporange":
                colortheme = R.drawable.button_radius_deeporange;
                break;
            case "brown":
                colortheme = R.drawable.button_radius_brown;
                break;
            case "grey":
                colortheme = R.drawable.button_radius_grey;
                break;
            case "bluegrey":
                colortheme = R.drawable.button_radius_bluegrey;
                break;
            case "darkgrey":
                colortheme = R.drawable.button_radius_darkgrey;
                break;
        }
        return colortheme;
    }
}
