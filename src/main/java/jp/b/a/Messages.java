/*
 * Loads key-to-text pairs from an XML properties resource beside the class once, when the class is
 * initialised, and returns the text for a key, or the key itself when it has no entry. A missing
 * or unreadable resource is ignored, leaving an empty table, so every lookup then returns its key.
 */
package jp.b.a;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class Messages {
    private static final Properties messages;

    private Messages(){
    }
    
    static {
        Properties properties = new Properties();
        InputStream is = null;
        try {
        	is = Messages.class.getResourceAsStream("MessageStrings.xml");
            properties.loadFromXML(is);
        } catch (Exception e) {
        } finally {
        	if (is != null) {
        		try {
					is.close();
				} catch (IOException e) {
				}
        	}
        }
        if (AppConfig.logLevel > 0) {
        	Log.v("aid", "MessageStrings props:" + properties);
        }
        messages=properties;
    }

    static public String getMessage(String aMessageKey){
        String rv = messages.getProperty(aMessageKey);
        return rv != null ? rv : aMessageKey;
    }


}
