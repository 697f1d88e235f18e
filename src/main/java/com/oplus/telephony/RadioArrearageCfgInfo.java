/*
 * Plain mutable holder, not Parcelable, for a set of int settings plus an option code and an
 * enable flag. The constructor sets only option. enable stays false and every other field stays 0
 * until setSbpEnable, setArrearageCfg and setLimitedServiceCfg fill them. Each getter returns its
 * field unchanged. The setters may be called in any order or repeated, each overwriting only its
 * own group of fields.
 */
package com.oplus.telephony;

public class RadioArrearageCfgInfo{
    private int option;
    private boolean enable;
    /**
     * The five oos_duration_level values, read back through getOosLv1 to getOosLv5.
     */
    private int oos_duration_level_1;
    private int oos_duration_level_2;
    private int oos_duration_level_3;
    private int oos_duration_level_4;
    private int oos_duration_level_5;
    /**
     * Three short limit timers plus watch_timer, repeat_unit, long_limit_timer and four enter/exit
     * judge values, all written only by setArrearageCfg.
     */
    private int short_limit_timer_1;
    private int short_limit_timer_2;
    private int short_limit_timer_3;
    private int watch_timer;
    private int repeat_unit;
    private int long_limit_timer;
    private int enter_judge_screen;
    private int exit_judge_screen;
    private int enter_judge_inactive_mode;
    private int exit_judge_inactive_mode;
    /**
     * Six ls_ values, set only together through setLimitedServiceCfg.
     */
    private int ls_limit_timer_1;
    private int ls_limit_timer_2;
    private int ls_limit_timer_3;
    private int ls_watch_timer;
    private int ls_repeat_unit;
    private int ls_duration_level;


    public RadioArrearageCfgInfo(int option){
        this.option = option;
    }

    public void setOption(int option){
        this.option = option;
    }

    public int getOption(){
        return this.option;
    }

    /**
     * Sets the field that getSbpEnable returns, independent of option.
     */
    public void setSbpEnable(boolean enable){
        this.enable = enable;
    }

    public boolean getSbpEnable(){
        return enable;
    }

    /**
     * Arguments map to fields by position. oosLv1 to oosLv5 go to the five duration levels and
     * s_lv1 to s_lv3 to the short timers. s_watch and s_repeat go to watch_timer and repeat_unit,
     * and l_Lv to long_limit_timer. screen, screen_off, in_cmode and out_cmode go to the
     * enter/exit screen and inactive-mode values. Swapping two int arguments still compiles, so
     * order matters at every call site.
     */
    public void setArrearageCfg(int oosLv1, int oosLv2, int oosLv3, int oosLv4, int oosLv5,
                  int s_lv1, int s_lv2, int s_lv3, int s_watch, int s_repeat, int l_Lv, int screen,
                  int screen_off, int in_cmode, int out_cmode) {
       oos_duration_level_1 = oosLv1;
       oos_duration_level_2 = oosLv2;
       oos_duration_level_3 = oosLv3;
       oos_duration_level_4 = oosLv4;
       oos_duration_level_5 = oosLv5;
       short_limit_timer_1 = s_lv1;
       short_limit_timer_2 = s_lv2;
       short_limit_timer_3 = s_lv3;
       watch_timer = s_watch;
       repeat_unit = s_repeat;
       long_limit_timer = l_Lv;
       enter_judge_screen = screen;
       exit_judge_screen = screen_off;
       enter_judge_inactive_mode = in_cmode;
       exit_judge_inactive_mode = out_cmode;
    }

    /**
     * Same positional rule: ls1 to ls3 go to ls_limit_timer_1 to 3, then ls_wtime, ls_repeat and
     * ls_level to the watch timer, repeat unit and duration level.
     */
    public void setLimitedServiceCfg(int ls1, int ls2, int ls3, int ls_wtime, int ls_repeat, int ls_level) {
        ls_limit_timer_1 = ls1;
        ls_limit_timer_2 = ls2;
        ls_limit_timer_3 = ls3;
        ls_watch_timer = ls_wtime;
        ls_repeat_unit = ls_repeat;
        ls_duration_level = ls_level;
    }

    public int getOosLv1(){
        return oos_duration_level_1;
    }

    public int getOosLv2(){
        return oos_duration_level_2;
    }
    public int getOosLv3(){
        return oos_duration_level_3;
    }
    public int getOosLv4(){
        return oos_duration_level_4;
    }
    public int getOosLv5(){
        return oos_duration_level_5;
    }


    public int getShortTimerLv1(){
        return short_limit_timer_1;
    }

    public int getShortTimerLv2(){
        return short_limit_timer_2;
    }

    public int getShortTimerLv3(){
        return short_limit_timer_3;
    }

    public int getWatchTimer(){
        return watch_timer;
    }

    public int getRepeatUnit(){
        return repeat_unit;
    }
    public int getLongTimer(){
        return long_limit_timer;
    }
    public int getEnterScreen(){
        return enter_judge_screen;
    }
    public int getExitScreen(){
        return exit_judge_screen;
    }
    public int getEnterInactiveMode(){
        return enter_judge_inactive_mode;
    }
    public int getExitInactiveMode(){
        return exit_judge_inactive_mode;
    }

    public int getLsTimerLv1(){
        return ls_limit_timer_1;
    }

    public int getLsTimerLv2(){
        return ls_limit_timer_2;
    }

    public int getLsTimerLv3(){
        return ls_limit_timer_3;
    }

    /**
     * Spelled as here; returns ls_watch_timer.
     */
    public int getLsWacthTimer(){
        return ls_watch_timer;
    }

    public int getLsRepeatUnit(){
        return ls_repeat_unit;
    }

    public int getLsDurLv(){
        return ls_duration_level;
    }

    @Override
    public String toString(){
        // Lists every field in declaration order as name = value, giving the whole configuration
        // in one string.
        return "option = " + option
                + "enable = " + enable
                + "oos_duration_level_1 = " + oos_duration_level_1
                + "oos_duration_level_2 = " + oos_duration_level_2
                + "oos_duration_level_3 = " + oos_duration_level_3
                + "oos_duration_level_4 = " + oos_duration_level_4
                + "oos_duration_level_5 = " + oos_duration_level_5
                + "short_limit_timer_1 = " + short_limit_timer_1
                + "short_limit_timer_2 = " + short_limit_timer_2
                + "short_limit_timer_3 = " + short_limit_timer_3
                + "watch_timer = " + watch_timer
                + "repeat_unit = " + repeat_unit
                + "long_limit_timer = " + long_limit_timer
                + "enter_judge_screen = " + enter_judge_screen
                + "exit_judge_screen = " + exit_judge_screen
                + "enter_judge_inactive_mode = " + enter_judge_inactive_mode
                + "exit_judge_inactive_mode = " + exit_judge_inactive_mode
                + "ls_limit_timer_1 = " + ls_limit_timer_1
                + "ls_limit_timer_2 = " + ls_limit_timer_2
                + "ls_limit_timer_3 = " + ls_limit_timer_3
                + "ls_watch_timer = " + ls_watch_timer
                + "ls_repeat_unit = " + ls_repeat_unit
                + "ls_duration_level = " + ls_duration_level;
    }
}
