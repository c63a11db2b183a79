/*
 * Plain holder for one settings row, whose constructor gives the defaults: id 0, service enabled,
 * notification mode 0 and current pixbar 0.
 */
package com.quadanex.pixbars.domain;

public class ConfigDomain {

    public Integer id;
    public Boolean enablePixbarsService;
    public Integer modeNotification;
    public Integer currentPixbar;

    public ConfigDomain(){
        id = 0;
        enablePixbarsService = true;
        modeNotification = 0;
        currentPixbar = 0;
    }
}
