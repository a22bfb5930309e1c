/*
 * Central static holder for the game's shared settings, user-facing text, asset file names,
 * handler message codes and small device, file, audio and analytics helpers. Session and display
 * values are plain public mutable statics, so any class can read or overwrite them. Sound paths
 * are built by joining getSoundPath() with a PATH_ constant, and preLoadEffectSounds registers
 * those paths under fixed effect ids through NcHelper. Analytics calls go to Flurry through the
 * logEvent overloads, and the untimed ones also go to Tapstream through tsEvent.
 */
package com.oblalia.eoceng.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.oblalia.eoceng.base.NcHelper;
import com.tapstream.sdk.Event;
import com.tapstream.sdk.Tapstream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class Constants{

    /**
     * Korean message texts for the network warning and the exit on WiFi loss, indexed 0 and 1.
     */
    public static final String[] TEXT_WIFI_ERROR = {
        "LTE, 3G 네트워크 사용시 데이터 요금이 부과될 수 있습니다.",
        "WiFi 연결 상태가 불안정하거나 연결되어않아 EOC를 종료합니다."
    };

    /**
     * Korean guide lines grouped two per topic, with single-space entries as blank spacer lines
     * between topics, so a display loop can print them in order.
     */
    public static final String[] TEXT_GUIDE_MANUAL = {
        "왕국에서 왕국 근무를 하면 계급이 상승합니다.",
        "계급이 상승되면 영웅의 공/방어력이 상승합니다.",
        " ",
        "왕국의 건물 카드는 전투에서 사용가능합니다.",
        "건물카드를 장착하면  패시브가 발동됩니다.",
        " ",
        "AP는 왕국에서 활동하는데 필요한 포인트입니다.",
        "AP가 필요하면 친구에게 AP조르기를 해보세요",
        " ",
        "영웅 카드마다 레벨과 속성이 존재합니다.",
        "레벨이 오를 수록 능력치는 올라가며 강해집니다.",
        " ",
        "영웅 카드에 획득한 장비 아이템을 착용할 수 있습니다.",
        "강화를 통해 더욱 강한 능력치를 부여할 수 있습니다.",
        " ",
        "전투에서 회복물약은 자동으로 사용 됩니다.",
        "영웅은 치유하기를 통해 체력을 회복할 수 있습니다.",
        " ",
        "봉인 아이템은 레어 아이템이 숨겨진 상자입니다.",
        "열쇠를 사용하면 레어도 높은 아이템을 획득합니다.",
        " "
    };

    /**
     * Shared mutable session values, all public and non-final. Within this class only gameCode and
     * platformCode are read, by runWeMe when it builds its launch URI.
     */
    public static String productID = "YOUR_PRODUCT_ID";
    public static String gameCode = "YOUR_GAME_CODE";
    public static String requestType = "1";
    public static String authToken = "";
    public static String userNo = "";
    public static String appID = "";
    public static String deviceID = "";
    public static String osID = "20";
    public static String osVersion = "";
    public static String reqMessage = "";
    public static String platformCode = "9";
    public static String nick = ""; //유저 닉네임
    public static String smsCode = "";
    public static String JSONSTRING =  null;


    public static String strLanguage = "en";
    public static String strAppVersion = "1.0";
    public static String strRegId = "";
    public static String strDeviceId = "";
    /**
     * Plain int with no setter in this class; any code may assign it directly.
     */
    public static int LOGIN_TYPE = 0;

    public static String g_strEocVerUrl = "http://203.0.113.10/au/real/ver/eoc_ver.txt";

    public static String g_strEocServerUrl = "";

    public static String g_strAppVer = "1.0";
    public static String g_strWebVer = "20140407";
    public static String g_strSerVer = "20140407";
    public static String g_strPatchUrl = "http://192.168.5.30/down";

    public static String g_player_id = "";
    public static String g_player_token = "";
    public static String g_player_key = "";

    /**
     * Page inside the APK's assets folder, loaded through the file URL scheme.
     */
    public static final String DEFAULT_URL = "file:///android_asset/www/index.html";
    public static final String COUNTRY_CODE = "AU";

    /**
     * Every PATH_ constant begins with File.separator, so it can be appended directly to a
     * directory path with no separator added, as preLoadEffectSounds does with getSoundPath().
     */
    public static final String PATH_BGM_ACCOUNT_GAMESTART = File.separator + "bgm_account_gamestart.mp3";
    public static final String PATH_BGM_COMBAT_MAP = File.separator + "bgm_combat_map.mp3";
    public static final String PATH_BGM_COMBAT_MAP_BOSS = File.separator + "bgm_combat_map_boss.mp3";
    public static final String PATH_BGM_KINGDOM_MAIN = File.separator + "bgm_kingdom_main.mp3";
    public static final String PATH_BGM_KINGDOM_WARFARE = File.separator + "bgm_kingdom_warfare.mp3";
    public static final String PATH_BGM_MAIN = File.separator + "bgm_main.mp3";

    public static final String PATH_BGM_ADDITINAL_01 = File.separator + "bgm_add_01.mp3";
    public static final String PATH_BGM_ADDITINAL_02 = File.separator + "bgm_add_02.mp3";
    public static final String PATH_BGM_ADDITINAL_03 = File.separator + "bgm_add_03.mp3";
    public static final String PATH_BGM_ADDITINAL_04 = File.separator + "bgm_add_04.mp3";
    public static final String PATH_BGM_ADDITINAL_05 = File.separator + "bgm_add_05.mp3";
    public static final String PATH_BGM_ADDITINAL_06 = File.separator + "bgm_add_06.mp3";
    public static final String PATH_BGM_ADDITINAL_07 = File.separator + "bgm_add_07.mp3";
    public static final String PATH_BGM_ADDITINAL_08 = File.separator + "bgm_add_08.mp3";
    public static final String PATH_BGM_ADDITINAL_09 = File.separator + "bgm_add_09.mp3";
    public static final String PATH_BGM_ADDITINAL_10 = File.separator + "bgm_add_10.mp3";

    public static final String PATH_EFFECT_MENUCLICK = File.separator + "effect_menuclick.wav";
    public static final String PATH_EFFECT_BATTLE_DEFEAT = File.separator + "effect_battle_defeat.wav";
    public static final String PATH_EFFECT_BATTLE_WIN = File.separator + "effect_battle_win.wav";
    public static final String PATH_EFFECT_CARD_EQUIP = File.separator + "effect_card_equip.wav";
    public static final String PATH_EFFECT_CARD_RETURN = File.separator + "effect_card_return.wav";
    public static final String PATH_EFFECT_ENCHANT_FAIL = File.separator + "effect_enchant_fail.wav";
    public static final String PATH_EFFECT_ENCHANT_SUCCESS = File.separator + "effect_enchant_success.wav";
    public static final String PATH_EFFECT_GACHA_HEIGHT = File.separator + "effect_gacha_height.wav";
    public static final String PATH_EFFECT_GACHA_LOW = File.separator + "effect_gacha_low.wav";
    public static final String PATH_EFFECT_GET_CARD = File.separator + "effect_get_card.wav";
    public static final String PATH_EFFECT_GET_ITEM = File.separator + "effect_get_item.wav";
    public static final String PATH_EFFECT_ITEM_EQUIP = File.separator + "effect_item_equip.wav";
    public static final String PATH_EFFECT_LEVEL_UP = File.separator + "effect_level_up.wav";
    public static final String PATH_EFFECT_MENUCLICK_PING = File.separator + "effect_menuclick_ping.mp3";
    public static final String PATH_EFFECT_POSION_EQUIP = File.separator + "effect_posion_equip.wav";

    public static final String PATH_EFFECT_ADDITIONAL_01 = File.separator + "effect_add_01.wav";
    public static final String PATH_EFFECT_ADDITIONAL_02 = File.separator + "effect_add_02.wav";
    public static final String PATH_EFFECT_ADDITIONAL_03 = File.separator + "effect_add_03.wav";
    public static final String PATH_EFFECT_ADDITIONAL_04 = File.separator + "effect_add_04.wav";
    public static final String PATH_EFFECT_ADDITIONAL_05 = File.separator + "effect_add_05.wav";
    public static final String PATH_EFFECT_ADDITIONAL_06 = File.separator + "effect_add_06.wav";
    public static final String PATH_EFFECT_ADDITIONAL_07 = File.separator + "effect_add_07.wav";
    public static final String PATH_EFFECT_ADDITIONAL_08 = File.separator + "effect_add_08.wav";
    public static final String PATH_EFFECT_ADDITIONAL_09 = File.separator + "effect_add_09.wav";
    public static final String PATH_EFFECT_ADDITIONAL_10 = File.separator + "effect_add_10.wav";

    public static final String PATH_VIDEO_INTRO = File.separator + "intro.mp4";
    public static final String PATH_VIDEO_CARD_GET = File.separator + "card_get.mp4";
    public static final String PATH_VIDEO_CARD_GACHA = File.separator + "gacha.mp4";
    public static final String PATH_VIDEO_CARD_ENCHANT = File.separator + "card_enchant.mp4";
    public static final String PATH_VIDEO_BATTLE_START = File.separator + "battle_start.mp4";
    public static final String PATH_VIDEO_BATTLE_BOSS = File.separator + "battle_boss.mp4";
    public static final String PATH_VIDEO_BATTLE_DOING = File.separator + "battle_doing.mp4";
    public static final String PATH_VIDEO_BATTLE_REWARD = File.separator + "battle_reward.mp4";
    public static final String PATH_VIDEO_KINGDOM_WORKING = File.separator + "kingdom_working.mp4";
    public static final String PATH_VIDEO_KINGDOM_BATTLE = File.separator + "kingdom_battle.mp4";

    public static final String PATH_VIDEO_DEFAULT = File.separator + "default_mv.mp4";

    /**
     * These eleven indexes carry the same numbers as the PATH_VIDEO_ADDITIONAL_100 to _110 file
     * names below, which lets the two be paired by number.
     */
    public final static int INDEX_VIDEO_ADDITIONAL_100 = 100;
    public final static int INDEX_VIDEO_ADDITIONAL_101 = 101;
    public final static int INDEX_VIDEO_ADDITIONAL_102 = 102;
    public final static int INDEX_VIDEO_ADDITIONAL_103 = 103;
    public final static int INDEX_VIDEO_ADDITIONAL_104 = 104;
    public final static int INDEX_VIDEO_ADDITIONAL_105 = 105;
    public final static int INDEX_VIDEO_ADDITIONAL_106 = 106;
    public final static int INDEX_VIDEO_ADDITIONAL_107 = 107;
    public final static int INDEX_VIDEO_ADDITIONAL_108 = 108;
    public final static int INDEX_VIDEO_ADDITIONAL_109 = 109;
    public final static int INDEX_VIDEO_ADDITIONAL_110 = 110;

    public static final String PATH_VIDEO_ADDITIONAL_100 = File.separator + "mov_add_100.mp4";
    public static final String PATH_VIDEO_ADDITIONAL_101 = File.separator + "mov_add_101.mp4";
    public static final String PATH_VIDEO_ADDITIONAL_102 = File.separator + "mov_add_102.mp4";
    public static final String PATH_VIDEO_ADDITIONAL_103 = File.separator + "mov_add_103.mp4";
    public static final String PATH_VIDEO_ADDITIONAL_104 = File.separator + "mov_add_104.mp4";
    public static final String PATH_VIDEO_ADDITIONAL_105 = File.separator + "mov_add_105.mp4";
    public static final String PATH_VIDEO_ADDITIONAL_106 = File.separator + "mov_add_106.mp4";
    public static final String PATH_VIDEO_ADDITIONAL_107 = File.separator + "mov_add_107.mp4";
    public static final String PATH_VIDEO_ADDITIONAL_108 = File.separator + "mov_add_108.mp4";
    public static final String PATH_VIDEO_ADDITIONAL_109 = File.separator + "mov_add_109.mp4";
    public static final String PATH_VIDEO_ADDITIONAL_110 = File.separator + "mov_add_110.mp4";

    public static final String OS_TYPE = "AOS";
    public static final String SERVER_TYPE = "REAL";
    /**
     * Only declared here; the unit is not fixed by any use in this class.
     */
    public static final int MAX_RECONNECT_TIME = 60;

    public static final String NAME_S_FILELIST = "EocFileList.txt";
    public static final String NAME_L_FILELIST = "LocalFileList.txt";

    public static final String TYPE_DOWNLOAD_FILELIST = "FILELIST";
    public static final String TYPE_DOWNLOAD_UPDATEFILE = "UPDATEFILE";
    public static final String TYPE_CHECK_LOCAL_FILE = "CHECKFILE";

    /**
     * Message codes. All values in this list are distinct, and each RUN code is followed by its
     * FINISHED partner one higher, e.g. MSG_RUN_MAP 60000 and MSG_FINISHED_MAP 60001; a new code
     * should keep both properties.
     */
    public static final int MSG_SELECTED_SERVER_URL = 1;
    public static final int MSG_SOUND_FLAG = 0;
    public static final int MSG_APP_VERSION = 2;
    public static final int MSG_TRY_TO_RELOGIN = 911;
    public static final int MSG_TIMER = 1115;
    public static final int MSG_RUN_UPDATE = 20000;
    public static final int MSG_CHECK_LOCAL_FILELIST = 20001;
    public static final int MSG_DOWN_SERVER_FILELIST = 20002;
    public static final int MSG_FINISHED_DOWN_FILELIST = 20003;
    public static final int MSG_UPDATE_PROGRESS = 20004;
    public static final int MSG_SUCCESS_UPDATE = 20005;
    public static final int MSG_FAILD_UPDATE = 20006;
    public static final int MSG_RUN_BATTLE = 10000;
    public static final int MSG_FINISHED_BATTLE = 10001;
    public static final int MSG_FILE_UPDATE_PROGRESS = 4000;
    public static final int MSG_FILE_UPDATE_START = 4001;
    public static final int MSG_FILE_UPDATE_SUCCESS = 4002;
    public static final int MSG_FILE_UPDATE_FAILED = 4003;
    public static final int MSG_DOWN_VERSION_FILELIST = 40000;
    public static final int MSG_CHECK_LOCAL_FILELIST_START = 3000;
    public static final int MSG_DOWNLOAD_SERVER_FILELIST_START = 3011;
    public static final int MSG_DOWNLOAD_SERVER_FILELIST_SUCCESS = 3012;
    public static final int MSG_DOWNLOAD_SERVER_FILELIST_FAILED = 3013;
    public static final int MSG_RUN_TUTORIAL = 30000;
    public static final int MSG_FINISHED_TUTORIAL = 30001;
    public static final int MSG_RUN_INVENTORY = 51000;
    public static final int MSG_FINISHED_INVENTORY = 51001;
    public static final int MSG_RUN_DECKS = 50000;
    public static final int MSG_FINISHED_DECKS = 50001;
    public static final int MSG_RUN_EVOLUTION = 52000;
    public static final int MSG_FINISHED_EVOLUTION = 52001;
    public static final int MSG_RUN_ENHANCEMENT = 53000;
    public static final int MSG_FINISHED_ENHANCEMENT = 53001;
    public static final int MSG_RUN_MAP = 60000;
    public static final int MSG_FINISHED_MAP = 60001;

    /**
     * Mutable ints, not constants: the four display classes are numbered 0 to 3, and DEVICE_TYPE
     * stays at -1 until some code assigns one of them.
     */
    public static int DEVICE_DISPLAY_HDPI_480 = 0;
    public static int DEVICE_DISPLAY_HDPI = 1;
    public static int DEVICE_DISPLAY_XHDPI = 2;
    public static int DEVICE_DISPLAY_XXHDPI = 3;
    public static int DEVICE_TYPE = -1;
    public static int PIXEL_WIDTH = 0;
    public static int PIXEL_HEIGHT = 0;
    public static float DENSITY = 0;
    public static int DENSITY_DPI = 0;

    /**
     * GAME_STATE, MSG_ID and MSG_STRING are mutable slots; this class never writes them after
     * their initial values.
     */
    public static int GAME_STATE = 0;
    public static int MSG_ID = 0;
    public static String MSG_STRING = null;

    /**
     * Background music and effect sound switches, both on at start; nothing here reads them.
     */
    public static boolean BGM_FLAG = true;
    public static boolean EFS_FLAG = true;

    public static String getEocRootPath(){
        // Root game folder is the EOC subfolder under NcHelper's writable path; getSoundPath
        // builds on it.
        return NcHelper.getWritablePath() + File.separator + "EOC";
    }

    public static String getDataPath(){
        return NcHelper.getWritablePath();
    }

    public static String getSoundPath(){
        // Gives writablePath/EOC/www/sounds, with no trailing separator, which is why the PATH_
        // constants carry a leading one.
        return getEocRootPath() + File.separator + "www/sounds";
    }

    public static String getVideoPath(){
        // Relative name with no leading separator, unlike the other path getters, so it has to be
        // resolved against some base directory before use.
        return "videos";
    }

    // Get Memory Size
    public static long getAvailableInternalStorage() {
        // Free space on the data partition in whole megabytes. The block size is cast to long
        // before multiplying so large volumes don't overflow int: 4096-byte blocks times 262144
        // free blocks is 1073741824 bytes, divided by 1048576 gives 1024.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());

        return (long)stat.getBlockSize() * stat.getAvailableBlocks() / (1024 * 1024);
    }

    public static long getAvailableExternalStorage() {
        // When the volume is not writable the status code is returned as the size: 0 for
        // read-only, -1 for absent. A mounted volume with under 1 MB free also yields 0, so 0
        // alone does not tell the two cases apart.
        int esState = getExternalStorageExists();
        if (esState <= 0)
            return esState;

        String path = Environment.getExternalStorageDirectory().getPath();
        StatFs stat = new StatFs(path);

        return (long)stat.getBlockSize() * stat.getAvailableBlocks() / (1024 * 1024);
    }

    public static long getTotalInternalStorage() {
        // Same megabyte arithmetic as the available-space version, but over getBlockCount, the
        // total number of blocks.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());

        return (long)stat.getBlockSize() * stat.getBlockCount() / (1024 * 1024);
    }

    public static long getTotalExternalStorage() {
        // Shares the 0 and -1 status returns of getAvailableExternalStorage when the volume is not
        // writable.
        int esState = getExternalStorageExists();
        if (esState <= 0)
            return esState;

        String path = Environment.getExternalStorageDirectory().getPath();
        StatFs stat = new StatFs(path);

        return (long)stat.getBlockSize() * stat.getBlockCount() / (1024 * 1024);
    }

    public static int getExternalStorageExists() {
        // Maps the platform's mount state to 1 for read-write, 0 for read-only and -1 for every
        // other state (removed, unmounted, shared and so on).
        String externalStorageState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(externalStorageState))
            return 1;

        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState))
            return 0;

        return -1;
    }

    public static void preLoadEffectSounds(){
        // Effect ids 0 to 14 follow the order of the main effect constants, and 15 to 20 are
        // ADDITIONAL_01 to _06. ADDITIONAL_07 to _10 are not registered, so a new effect needs
        // both a constant and a call here with the next free id.
        NcHelper.preloadEffect(0, getSoundPath()+PATH_EFFECT_MENUCLICK);
        NcHelper.preloadEffect(1, getSoundPath()+PATH_EFFECT_BATTLE_DEFEAT);
        NcHelper.preloadEffect(2, getSoundPath()+PATH_EFFECT_BATTLE_WIN);
        NcHelper.preloadEffect(3, getSoundPath()+PATH_EFFECT_CARD_EQUIP);
        NcHelper.preloadEffect(4, getSoundPath()+PATH_EFFECT_CARD_RETURN);
        NcHelper.preloadEffect(5, getSoundPath()+PATH_EFFECT_ENCHANT_FAIL);
        NcHelper.preloadEffect(6, getSoundPath()+PATH_EFFECT_ENCHANT_SUCCESS);
        NcHelper.preloadEffect(7, getSoundPath()+PATH_EFFECT_GACHA_HEIGHT);
        NcHelper.preloadEffect(8, getSoundPath()+PATH_EFFECT_GACHA_LOW);
        NcHelper.preloadEffect(9, getSoundPath()+PATH_EFFECT_GET_CARD);
        NcHelper.preloadEffect(10, getSoundPath()+PATH_EFFECT_GET_ITEM);
        NcHelper.preloadEffect(11, getSoundPath()+PATH_EFFECT_ITEM_EQUIP);
        NcHelper.preloadEffect(12, getSoundPath()+PATH_EFFECT_LEVEL_UP);
        NcHelper.preloadEffect(13, getSoundPath()+PATH_EFFECT_MENUCLICK_PING);
        NcHelper.preloadEffect(14, getSoundPath()+PATH_EFFECT_POSION_EQUIP);

        NcHelper.preloadEffect(15, getSoundPath()+PATH_EFFECT_ADDITIONAL_01);
        NcHelper.preloadEffect(16, getSoundPath()+PATH_EFFECT_ADDITIONAL_02);
        NcHelper.preloadEffect(17, getSoundPath()+PATH_EFFECT_ADDITIONAL_03);
        NcHelper.preloadEffect(18, getSoundPath()+PATH_EFFECT_ADDITIONAL_04);
        NcHelper.preloadEffect(19, getSoundPath()+PATH_EFFECT_ADDITIONAL_05);
        NcHelper.preloadEffect(20, getSoundPath()+PATH_EFFECT_ADDITIONAL_06);
    }



    /**
     * 지정된 범위의 랜덤수 return
     * @param min
     * @param max
     * @return
     */
    public static int randomInteger(int min, int max){
        // Both bounds are inclusive because of the +1: min 3 and max 5 give nextInt(3), which
        // returns 0 to 2, plus 3, giving 3 to 5. If max is below min the bound is zero or negative
        // and nextInt throws IllegalArgumentException.
        Random r = new Random();
        return r.nextInt((max - min) + 1) + min;
    }

    /**
     * 지연 함수
     * @param delayTime
     */
    public static void DelayTime(int delayTime){
        // Waits by polling the wall clock in a tight loop, so the calling thread stays busy for
        // the whole delay. A zero or negative delay returns on the first check, and a backward
        // clock change lengthens the wait.
        long currTime = 0;
        long saveTime = System.currentTimeMillis();
        while(true)
        {
            currTime = System.currentTimeMillis();
            if(currTime - saveTime >= delayTime)
                break;
        }
    }

    /**
     * Text -> Base64
     * @param strText
     * @return
     */
    public static String encodeBase64(String strText){

        // Base64.DEFAULT wraps the output every 76 characters and ends it with a newline, so the
        // result may carry line breaks.
        byte[] data = strText.getBytes();
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * Base64 -> Text
     * @param strBase64
     * @return
     */
    public static String decodeBase64(String strBase64){

        // Starts as an empty string so that a failed UTF-8 conversion returns "" and not null.
        // Malformed Base64 input makes Base64.decode throw IllegalArgumentException, which is not
        // caught here.
        String strText = "";
        byte[] data = Base64.decode(strBase64, Base64.DEFAULT);
        try {
            strText = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strText;
    }

    public static boolean isTablet(Context context) {
        // Masks the size bits out of screenLayout and compares them with LARGE, so both large and
        // xlarge screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * 디바이스 WIFI MAC Address 얻기
     * @param context
     * @return
     */
    public static String getMacAddr(Context context) {

        // Reads the MAC address from the current WiFi connection info; the value the platform
        // returns can depend on OS level and granted permissions.
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();

        return info.getMacAddress();
    }

    /**
     * 패키지 App Name 얻기
     * @param context
     * @return
     */
    public static String getAppName(Context context, int id) {

        // The name comes from whatever string resource id the caller passes; a missing id makes
        // getString throw Resources.NotFoundException.
        return context.getResources().getString(id);
    }

    /**
     * 패키지 App Version 얻기
     * @param context
     * @return
     */
    public static String getAppVersion(Context context) {

        // Falls back to "1.0" when the package lookup fails, which matches the default value of
        // strAppVersion and g_strAppVer.
        String strVersion = "1.0";
        try{
            PackageInfo info		= context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            strVersion				= info.versionName;
        }catch (PackageManager.NameNotFoundException e) {
            strVersion = "1.0";
        }

        return strVersion;
    }

    /**
     * 패키지 App Version Code 얻기
     * @param context
     * @return
     */
    public static int getAppVersionCode(Context context) {

        // Falls back to version code 1 when the package cannot be found.
        int nVersionCode = 1;
        try{
            PackageInfo info		= context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            nVersionCode			= info.versionCode;
        }catch (PackageManager.NameNotFoundException e) {
            nVersionCode = 1;
        }

        return nVersionCode;
    }

    /**
     * 전화번호 얻기
     * @param context
     * @return
     */
    public static String getPhoneNumber(Context context) {

        // getLine1Number may return null or an empty string when the SIM or carrier does not
        // expose the number, and the call needs phone-state permission.
        TelephonyManager tmgr=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        return tmgr.getLine1Number();
    }

    /**
     * 디바이스 ID 얻기
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {

        // Returns the telephony device identifier, which is null on devices without telephony.
        TelephonyManager tmgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        return tmgr.getDeviceId();
    }

    /**
     * 현재일자 형식 변경하여 얻기
     * @param formatDate
     * @return
     */
    public static String getCurrentDate(String formatDate){

        // Prints the current time to standard output before formatting it.
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        String s = "";
        // An empty pattern selects "yyyyMMddHHmm", a 12-digit year-month-day-hour-minute string. A
        // null pattern throws NullPointerException at isEmpty, and an invalid pattern makes
        // SimpleDateFormat throw IllegalArgumentException.
        if(formatDate.isEmpty())
        {
            s = "yyyyMMddHHmm";
        }
        else
        {
            s = formatDate;
        }
        SimpleDateFormat df = new SimpleDateFormat(s);
        return df.format(c.getTime());
    }

    /**
     * Recursive copy of an asset folder tree into toPath, creating missing target folders. Returns
     * false if any nested copy failed or if an exception occurred.
     */
    public static boolean copyAssetFolder(AssetManager assetManager, String fromAssetPath, String toPath) {
        try {
            String[] files = assetManager.list(fromAssetPath);
            // Combined with &= so that one failed copy makes the overall result false while the
            // remaining entries are still copied.
            boolean res = true;

            new File(toPath).mkdirs();

            for(String file : files) {
                // Entry names containing a dot are treated as files and all others as subfolders,
                // so a file without an extension is recursed into as a folder.
                if(file.contains("."))
                    res &= copyAsset(assetManager, fromAssetPath + "/" + file, toPath + "/" + file);
                else
                    res &= copyAssetFolder(assetManager, fromAssetPath + "/" +file, toPath + "/" +file);
            }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies a single asset into the given file path, replacing its contents. Returns true on
     * success and false after printing any exception.
     */
    public static boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath) {
        try {
            InputStream in = assetManager.open(fromAssetPath);
            new File(toPath).createNewFile();
            OutputStream out = new FileOutputStream(toPath);
            // copyFile does not close the streams, so they are closed here, with the output
            // flushed first, once the copy has finished.
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Moves data in 1024-byte chunks until read returns -1 at end of stream, writing only the
     * bytes actually read. The caller owns both streams and must close them.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * 원하는 Intent가 설치되어 있는지 확인한다.
     *
     * @param urlScheme
     * @return intent가 사용가능할 시엔 true, 아닐 경우엔 false
     */
    public static boolean isAvailableIntent(String urlScheme, Context context){
        // marketInfoChecker라는 이름의 intent를 만들고 등록된 intent중 urlScheme에 해당하는 intent를 체크해본다.
        Uri gameLinkTestUri = Uri.parse(urlScheme);

        // An ACTION_VIEW intent for the URI is resolved against installed activities with
        // MATCH_DEFAULT_ONLY. The result is true only when at least one activity can handle the
        // scheme; a null or empty list means false.
        Intent marketInfoChecker = new Intent(Intent.ACTION_VIEW, gameLinkTestUri);
        List<ResolveInfo> list = context
                .getPackageManager()
                .queryIntentActivities(marketInfoChecker,
                        PackageManager.MATCH_DEFAULT_ONLY);

		/*
		 * 만약 intent 설치되어 있다면 list.size()의 크기가 0보다 큰 상황이된다. 그러므로 이것이 체크 포인트가 되겠다.
		 * 우리는 이 marketInfoChecker이라는 이름을 가진 intent의 체크 여부가 필요한 것이다.
		 */
        if (list == null || list.size() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * WeME 실행한다.
     *
     * @param userId
     */
    public static void runWeMe(Context context, String userId) {

        // The nested target URI is percent-encoded so that it travels as one query value of the
        // outer URI. gameCode and platformCode come from the static fields at call time, and
        // userId is appended without any encoding.
        String gameCodeInfo = "weme://execute?uri=wemeui%3A//game.home%3FgameCode%3D";
        String platformCodeInfo = "%26platformCode%3D";
        String userCodeInfo = "%26userId%3D";

        // WeME App이 설치되어 있다면..
        if (isAvailableIntent("weme://execute", context)) {
            // FLAG_ACTIVITY_NEW_TASK is set on both launches because a non-Activity Context can
            // only start an activity with that flag.
            Intent login = new Intent(Intent.ACTION_VIEW);

            // - User 지급 -
            Uri uri = Uri.parse(gameCodeInfo + gameCode + platformCodeInfo
                    + platformCode + userCodeInfo + userId);

            login.setData(uri);
            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(login);
        } else {
            // WeME를 설치될 곳으로 이동시킨다.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=com.wemade.weme")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * List<String[]> 타입을 String[]로 변환한다.
     *
     * @param from
     * @return
     */
    static String[] convert(List<String[]> from) {
        // Flattens the arrays in list order into one array: [["a","b"],["c"]] becomes
        // ["a","b","c"]. An empty list gives an empty array, and a null element array makes
        // Collections.addAll throw.
        ArrayList<String> list = new ArrayList<String>();
        for (String[] strings : from) {
            Collections.addAll(list, strings);
        }

        return list.toArray(new String[list.size()]);
    }

    public static void mute(Context ctx) {
        // Mutes only the music stream, which is shared with other apps; unmute reverses it with
        // the same call.
        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true); // Silence music stream
    }

    public static void unmute(Context ctx) {
        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    public static void logEvent(String eventId, HashMap<String, String> inparameters, boolean timed){

        // A null map is passed on as null; otherwise entries are copied into a new map so the
        // caller's map is not handed to Flurry.
        HashMap<String, String> parameters = inparameters == null?null:new HashMap<String, String>();
        if (inparameters != null){

            // More than 10 parameters or a value over 255 characters only logs a warning under the
            // tag "wtf"; every entry is still copied and sent unchanged.
            if (inparameters.size() > 10){
                Log.d("wtf", "Each event can have no more than 10 parameters.");
            }
            for (HashMap.Entry<String, String> entry : inparameters.entrySet()) {
                String value = entry.getValue();
                if (value != null && value.length() > 255){
                    Log.d("wtf", "The parameter value must be no more than 255 characters in length.");
                }
                parameters.put(entry.getKey(), value);
            }
        }

        FlurryAgent.logEvent(eventId, parameters, timed);
        Log.d("wtf", "logEvent: "+eventId+" "+parameters+", timed:"+timed);
    }
    /**
     * Single key-value form: a one-entry map is built and sent to Flurry with the given timed
     * flag.
     */
    public static void logEvent(String eventId, String key, String value, boolean timed){

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(key, value);

        FlurryAgent.logEvent(eventId, params, timed);
        Log.d("wtf", "logEvent: "+eventId+", "+key+", "+value);
    }

    /**
     * Closes a timed Flurry event started by logTimedEvent; the eventId must match the one used to
     * start it.
     */
    public static void endTimedEvent(String eventId){
        FlurryAgent.endTimedEvent(eventId);
        Log.d("wtf", "endTimedEvent: "+eventId);
    }
    /**
     * The untimed convenience overloads report to both Flurry and Tapstream, while logTimedEvent
     * reports to Flurry only.
     */
    public static void logEvent(String eventId, HashMap<String, String> inparameters){

        logEvent(eventId, inparameters, false);
        tsEvent(eventId, inparameters);
    }

    public static void logEvent(String eventId, String key, String value){

        logEvent(eventId, key, value, false);
        tsEvent(eventId, key, value);
    }

    public static void logTimedEvent(String eventId, HashMap<String, String> inparameters){

        logEvent(eventId, inparameters, true);
    }

    public static void logTimedEvent(String eventId, String key, String value){

        logEvent(eventId, key, value, true);
    }

    public static void tsEvent(String eventId, HashMap<String, String> inparameters){

        // A null parameter map still fires the event, just without any pairs.
        Event event = new Event(eventId, false);
        if (inparameters != null) {
            for (HashMap.Entry<String, String> entry : inparameters.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                event.addPair(key, value);
            }
        }
        Tapstream.getInstance().fireEvent(event);
    }

    public static void tsEvent(String eventId, String key, String value){

        // Same as the map version, but with exactly one key-value pair attached.
        Event event = new Event(eventId, false);
        event.addPair(key, value);
        Tapstream.getInstance().fireEvent(event);
    }
}
