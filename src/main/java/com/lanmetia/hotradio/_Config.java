/*
 * Holds fixed project settings, the project name, default colour, agent name and several keys,
 * each returned unchanged by its getter; nothing in the class writes the fields after
 * initialization.
 */
package com.lanmetia.hotradio;

public class _Config {

    private String PROJECT_NAME = "2016";
    private String DATABASE_KEY = "YOUR_DATABASE_KEY";
    private String DEFAULT_COLOR = "red";
    private String AGENT_NAME = "HOTRADIO-ANDROID";
    private String ADMOB_ID = "YOUR_ADMOB_APP_ID";
    private String LAST_FM_API = "YOUR_LAST_FM_API_KEY";
    /**
     * Boxed Boolean, so callers unboxing it get true as initialized.
     */
    private Boolean REMOTE_MAILER = true;
    public String getLAST_FM_API(){
        return LAST_FM_API;
    }
    public String getProject(){
        return PROJECT_NAME;
    }
    public String getDatabase(){
        return DATABASE_KEY;
    }
    public String getDefaultColor(){
        return DEFAULT_COLOR;
    }
    public Boolean getREMOTE_MAILER(){
        return REMOTE_MAILER;
    }
    public String getAGENT_NAME(){
        return AGENT_NAME;
    }
    public String getADMOB_ID(){
        return ADMOB_ID;
    }
}
