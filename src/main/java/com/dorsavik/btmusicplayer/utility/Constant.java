/*
 * Defines the values the player shares: button tags, play and channel mode numbers, display-name
 * tables indexed by those numbers, and byte-array frames for talking to a device. Every frame
 * starts with SOP1 and SOP2, then a byte giving the number of payload bytes, a group byte and an
 * item byte; events reuse the command group with its high bit set. In each frame without payload,
 * the last byte brings the sum of all bytes after the sync pair to zero modulo 256. The arrays and
 * sync bytes are static but not final, so they are shared and can be changed by any user in the
 * process.
 */
package com.dorsavik.btmusicplayer.utility;

public class Constant {

    public static final int AUTO_CANCEL_VOLBAR = 3000;//自动隐藏音量条的时间
    public static final String BLUETOOTH_INFO = "bluetoothInfo";//已连接的蓝牙设备信息
    public static final String BUTTON_TYPE = "buttonType";//按钮类型，用来区分是连接按钮 还是 断开按钮
    /**
     * The button-type values -1, 0 and 1 are distinct, so a value stored under BUTTON_TYPE can
     * tell connect, disconnect and unset apart.
     */
    public static final int CREATE_BUTTON = 0;//创建连接
    public static final int DISCONNECT_BUTTON = 1;//断开连接
    public static final int DEFAULT_BUTTON = -1;//按钮的默认状态

    //播放模式
    public static final int PLAY_MODE_ALL = 0;//全部循环
    /**
     * With PLAY_MODE_ALL above, these four values run 0 to 3 and index play_mode_show at the end
     * of the class, e.g. PLAY_MODE_RANDOM (2) gives "RANDOM".
     */
    public static final int PLAY_MODE_ONE = 1;//一首循环
    public static final int PLAY_MODE_RANDOM = 2;//随机
    public static final int PLAY_MODE_NORMAL = 3;//普通模式
    /**
     * MODE_IDLE to MODE_LINEIN (0 to 6) index the first seven entries of mode_show, e.g. MODE_BT
     * (3) gives "BlueTooth"; they share numbers with PLAY_MODE_*, so the two kinds must be kept in
     * separate variables.
     */
    public static final int MODE_IDLE = 0;////空闲模式(初始化模式)
    public static final int MODE_SD = 1;/////SD(本地音乐)通道
    public static final int MODE_USB = 2;////USB(本地音乐)通道
    public static final int MODE_BT = 3;/////BT通道
    public static final int MODE_REC = 4;/////REC(录音)通道
    public static final int MODE_FM = 5;//////FM通道
    public static final int MODE_LINEIN = 6;


    //命令同步字
    //--------------------------------------------------
    public static byte SOP1 = (byte) 0x55;
    /**
     * SOP1 and SOP2 are copied into each array below when the class initialises, so assigning new
     * values to these fields later leaves the built frames unchanged.
     */
    public static byte SOP2 = (byte) 0xAA;

    //--------------------------------------------------
    //通道模式命令
    //--------------------------------------------------
    public static byte cmd_mode_next[] = {SOP1, SOP2, 0x00, 0x01, 0x01, (byte) 0xFE};//下一个模式
    /**
     * The zero after item byte 0x02 is the payload slot; with it still zero the sum rule would
     * give 0x100-(0x01+0x01+0x02)=0xFC, not the 0x00 stored, so the last byte is only a
     * placeholder.
     */
    public static byte cmd_mode_select[] = {SOP1, SOP2, 0x01, 0x01, 0x02, 0x00, 0x00};//用于选择通道模式
    public static byte cmd_mode_get[] = {SOP1, SOP2, 0x00, 0x01, 0x03, (byte) 0xFC};//获取当前的模式
    /**
     * Worked check of the sum rule: 0x00+0x01+0x04=0x05 and 0x100-0x05=0xFB, the stored last byte.
     */
    public static byte cmd_get_devicelink[] = {SOP1, SOP2, 0x00, 0x01, 0x04, (byte) 0xFB};
    /**
     * These four values are separate bits (1, 2, 4, 8), so several can be OR-ed into one int and
     * tested with &; e.g. 1|4=5 holds USB_LINK and AUX_LINK.
     */
    public static int USB_LINK = 1;
    public static int SD_LINK = 2;
    public static int AUX_LINK = 4;
    public static int PC_LINK = 8;

    //事件
    public static byte evnt_mode_next[] = {SOP1, SOP2, 0x01, (byte) 0x81, 0x01};
    /**
     * These two event arrays end after the item byte although their length byte announces one
     * payload byte, so they hold only the first five bytes of such an event.
     */
    public static byte evnt_mode_get[] = {SOP1, SOP2, 0x01, (byte) 0x81, 0x03};
    //--------------------------------------------------
    //文件命令
    //--------------------------------------------------
    public static byte cmd_file_foldersum[] = {SOP1, SOP2, 0x00, 0x02, 0x01, (byte) 0xFD};//获取当前选中磁盘文件夹总数
    public static byte cmd_file_filesum[] = {SOP1, SOP2, 0x00, 0x02, 0x02, (byte) 0xFC};//获取当前文件夹下的文件总数
    /**
     * Length 0x04 is matched by four zeroed payload bytes plus a zeroed last byte, ten bytes in
     * all; cmd_file_fileinfo differs only in item byte 0x04.
     */
    public static byte cmd_file_folderinfo[] = {SOP1, SOP2, 0x04, 0x02, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00};//获取文件夹序号对应文件夹名字
    public static byte cmd_file_fileinfo[] = {SOP1, SOP2, 0x04, 0x02, 0x04, 0x00, 0x00, 0x00, 0x00, 0x00};//获取文件序号对应的文件名字

    //--------------------------------------------------
    //音乐播放命令
    //--------------------------------------------------
    public static byte cmd_music_play[] = {SOP1, SOP2, 0x00, 0x03, 0x01, (byte) 0xFC};
    public static byte cmd_music_pause[] = {SOP1, SOP2, 0x00, 0x03, 0x02, (byte) 0xFB};
    public static byte cmd_music_stop[] = {SOP1, SOP2, 0x00, 0x03, 0x03, (byte) 0xFA};
    public static byte cmd_music_next[] = {SOP1, SOP2, 0x00, 0x03, 0x04, (byte) 0xF9};
    public static byte cmd_music_prev[] = {SOP1, SOP2, 0x00, 0x03, 0x05, (byte) 0xF8};
    public static byte cmd_music_playpause[] = {SOP1, SOP2, 0x00, 0x03, 0x06, (byte) 0xF7};
    public static byte cmd_music_ff[] = {SOP1, SOP2, 0x00, 0x03, 0x07, (byte) 0xF6};
    public static byte cmd_music_fb[] = {SOP1, SOP2, 0x00, 0x03, 0x08, (byte) 0xF5};
    public static byte cmd_music_stopf[] = {SOP1, SOP2, 0x00, 0x03, 0x09, (byte) 0xF4};

    public static byte cmd_music_seekplaytime[] = {SOP1, SOP2, 0x04, 0x03, 0x0A, 0x00, 0x00, 0x00, 0x00, 0x00};
    public static byte cmd_music_nextfolder[] = {SOP1, SOP2, 0x00, 0x03, 0x0B, (byte) 0xF2};
    public static byte cmd_music_prefolder[] = {SOP1, SOP2, 0x00, 0x03, 0x0C, (byte) 0xF1};
    /**
     * Like cmd_music_seekplaytime this frame carries four zeroed payload bytes, while
     * cmd_music_selallsong below carries two; payload and last bytes all start at zero.
     */
    public static byte cmd_music_selsong[] = {SOP1, SOP2, 0x04, 0x03, 0x0D, 0x00, 0x00, 0x00, 0x00, 0x00};//设置当前播放歌曲序号
    public static byte cmd_music_selallsong[] = {SOP1, SOP2, 0x02, 0x03, 0x0E, 0x00, 0x00, 0x00};//选择全部歌曲

    public static byte cmd_music_getplaystatus[] = {SOP1, SOP2, 0x00, 0x03, 0x20, (byte) 0xDD};//获取当前播放信息
    public static byte cmd_music_getsonginfo[] = {SOP1, SOP2, 0x00, 0x03, 0x21, (byte) 0xDC};
    public static byte cmd_music_setrepeat_mode[] = {SOP1, SOP2, 0x01, 0x03, 0x22, 0x00, 0x00};//重复播放模式，加入播放顺序和单曲循环等

    /**
     * Music events put group 0x03 with its high bit set (0x83) and keep the command item numbers;
     * the sum rule still holds: 0x00+0x83+0x01=0x84 and 0x100-0x84=0x7C.
     */
    public static byte evnt_music_play[] = {SOP1, SOP2, 0x00, (byte) 0x83, 0x01, 0x7C};
    public static byte evnt_music_pause[] = {SOP1, SOP2, 0x00, (byte) 0x83, 0x02, 0x7B};
    public static byte evnt_music_stop[] = {SOP1, SOP2, 0x00, (byte) 0x83, 0x03, 0x7A};
    public static byte evnt_music_next[] = {SOP1, SOP2, 0x00, (byte) 0x83, 0x04, 0x79};
    public static byte evnt_music_prev[] = {SOP1, SOP2, 0x00, (byte) 0x83, 0x05, 0x78};
    public static byte evnt_music_playpause[] = {SOP1, SOP2, 0x00, (byte) 0x83, 0x06, 0x77};
    public static byte evnt_music_ff[] = {SOP1, SOP2, 0x00, (byte) 0x83, 0x07, 0x76};
    public static byte evnt_music_fb[] = {SOP1, SOP2, 0x00, (byte) 0x83, 0x08, 0x75};
    public static byte evnt_music_stopf[] = {SOP1, SOP2, 0x00, (byte) 0x83, 0x09, 0x74};

    //--------------------------------------------------
    //声音命令
    //--------------------------------------------------
    public static byte cmd_audio_voladd[] = {SOP1, SOP2, 0x00, 0x04, 0x01, (byte) 0xFB};
    public static byte cmd_audio_volsub[] = {SOP1, SOP2, 0x00, 0x04, 0x02, (byte) 0xFA};
    /**
     * This frame and cmd_audio_setEQ below each declare one payload byte, followed by a zeroed
     * payload slot and a zeroed last byte.
     */
    public static byte cmd_audio_volset[] = {SOP1, SOP2, 0x01, 0x04, 0x03, 0x00, 0x00};
    public static byte cmd_audio_volget[] = {SOP1, SOP2, 0x00, 0x04, 0x04, (byte) 0xF8};

    public static byte cmd_audio_setEQ[] = {SOP1, SOP2, 0x01, 0x04, 0x05, 0x00, 0x00};
    public static byte cmd_audio_getEQ[] = {SOP1, SOP2, 0x00, 0x04, 0x06, (byte) 0xF6};
    public static byte cmd_audio_mute[] = {SOP1, SOP2, 0x00, 0x04, 0x07, (byte) 0xF5};
    public static byte cmd_audio_unmute[] = {SOP1, SOP2, 0x00, 0x04, 0x08, (byte) 0xF4};
    public static byte cmd_audio_set3DEQ[] = {SOP1, SOP2, 0x00, 0x04, 0x0C, (byte) 0xF0};

    public static byte event_audio_voladd[] = {SOP1, SOP2, 0x00, (byte) 0x84, 0x01, 0x7B};
    public static byte event_audio_volsub[] = {SOP1, SOP2, 0x00, (byte) 0x84, 0x02, 0x7A};
    public static byte event_audio_volset[] = {SOP1, SOP2, 0x00, (byte) 0x84, 0x03, 0x79};
    /**
     * Unlike the other audio events, this one and event_audio_getEQ declare one payload byte,
     * giving seven bytes with the last two zeroed.
     */
    public static byte event_audio_volget[] = {SOP1, SOP2, 0x01, (byte) 0x84, 0x04, 0x00, 0x00};

    public static byte event_audio_setEQ[] = {SOP1, SOP2, 0x00, (byte) 0x84, 0x05, 0x77};
    public static byte event_audio_getEQ[] = {SOP1, SOP2, 0x01, (byte) 0x84, 0x06, 0x00, 0x00};
    public static byte event_audio_mute[] = {SOP1, SOP2, 0x00, (byte) 0x84, 0x07, 0x75};
    public static byte event_audio_unmute[] = {SOP1, SOP2, 0x00, (byte) 0x84, 0x08, 0x74};

    //--------------------------------------------------
    //ADC电压命令
    //--------------------------------------------------
    public static byte cmd_adc_vin[] = {SOP1, SOP2, 0x00, 0x07, 0x04, (byte) 0xF5};
    /**
     * Group 0x87 is command group 0x07 with the high bit set, and length 0x02 leaves three zeros
     * after the item byte: two payload bytes and the last byte.
     */
    public static byte event_adc_vin[] = {SOP1, SOP2, 0x02, (byte) 0x87, 0x04, 0x00, 0x00, 0x00};

    //--------------------------------------------------
    //无线电命令
    //--------------------------------------------------
    public static byte cmd_radio_para[] = {SOP1, SOP2, 0x02, 0x0A, 0x01, 0x00, 0x00, 0x00};//无线电参数设置
    /**
     * Both radio setting frames declare two payload bytes; the stepping and seek frames below have
     * none and carry a fixed last byte.
     */
    public static byte cmd_radio_freq[] = {SOP1, SOP2, 0x02, 0x0A, 0x02, 0x00, 0x00, 0x00};//无限电频率设置

    public static byte cmd_radio_nextstep[] = {SOP1, SOP2, 0x00, 0x0A, 0x03, (byte) 0xF3};//无限电搜台下一步
    public static byte cmd_radio_prevstep[] = {SOP1, SOP2, 0x00, 0x0A, 0x04, (byte) 0xF2};//无线电搜台上一步
    public static byte cmd_radio_nextstation[] = {SOP1, SOP2, 0x00, 0x0A, 0x05, (byte) 0xF1};//无限电搜台下一个电台
    public static byte cmd_radio_prevstation[] = {SOP1, SOP2, 0x00, 0x0A, 0x06, (byte) 0xF0};//无限电搜台上一个电台
    public static byte cmd_radio_autoscan[] = {SOP1, SOP2, 0x00, 0x0A, 0x07, (byte) 0xEF};//无线电自动搜台
    public static byte cmd_radio_nextseek[] = {SOP1, SOP2, 0x00, 0x0A, 0x08, (byte) 0xEE};//无线电搜索下一个电台
    public static byte cmd_radio_prevseek[] = {SOP1, SOP2, 0x00, 0x0A, 0x09, (byte) 0xED};//无线电搜索上一个电台

    /**
     * Item numbers in group 0x0A jump from 0x09 to 0x0D here; the sum rule gives 0x0A+0x0D=0x17
     * and 0x100-0x17=0xE9.
     */
    public static byte cmd_radio_getstation[] = {SOP1, SOP2, 0x00, 0x0A, 0x0D, (byte) 0xE9};

    //--------------------------------------------------
    //特殊命令
    //--------------------------------------------------
    public static byte cmd_special_vbon[] = {SOP1, SOP2, 0x00, 0x70, 1, (byte) 0x8F};
    /**
     * Items are written in decimal here, the same values as 0x01 and 0x02; group 0x70 becomes 0xF0
     * in the matching events.
     */
    public static byte cmd_special_vboff[] = {SOP1, SOP2, 0x00, 0x70, 2, (byte) 0x8E};

    public static byte event_special_vbon[] = {SOP1, SOP2, 0x00, (byte) 0xF0, 0x01, 0x0F};
    public static byte event_special_vboff[] = {SOP1, SOP2, 0x00, (byte) 0xF0, 0x02, 0x0E};


    //模式
    public static int MODE_CNT = 13;
    /**
     * Thirteen names, the same as MODE_CNT; only the first seven have a MODE_ constant above.
     */
    public static String mode_show[] =
    {
        "IDLE",
        "SD",
        "USB",
        "BlueTooth",
        "Recorder",
        "Radio",
        "LineIn",
        "USB Audio",
        "USB Reader",
        "USB Audio&Reader",
        "RTC",
        "Browser",
         "Setting"
    };

    //EQ
    public static String EQ_show[] =
            {
                    "NORMAL",
                    "ROCK",
                    "POP",
                    "CLASSIC",
                    "JAZZ",
                    "BLUE",
                    "HALL",
                    "BASS",
                    "SOFT",
                    "COUNTRY",
                    "OPERA"
            };
    /**
     * EQ_CNT repeats the length of EQ_show (11 names, NORMAL to OPERA) rather than being read from
     * it, so adding a name means changing both.
     */
    public static int EQ_CNT = 11;//EQ数量

    //声音
    public static int VOL_MAX = 32;


    //电量
    public static int BATT_MAX = 4600;
    /**
     * The span BATT_MAX-BATT_MIN is 4600-3200=1400, which BATT_STEP divides into 1400/200=7 steps.
     */
    public static int BATT_MIN = 3200;
    public static int BATT_STEP = 200;

    /**
     * Starts as the single slash and is not final, so any code in the process can reassign it.
     */
    public static String rootPath = "/";


    //播放模式
    public static String play_mode_show[] =
            {
                    "ALL",
                    "ONE",
                    "RANDOM",
                    "NORMAL"
            };
}
