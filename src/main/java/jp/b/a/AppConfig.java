/*
 * Reads Config.properties from this class's own package once, when the class loads, into four
 * constants: the ad server URL, the featured-page URL template, a log level and a debug level. A
 * missing key takes a built-in default, and both levels end up as non-negative integers.
 */
package jp.b.a;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Development Settings */
abstract class AppConfig {
	/** server url for ads */
	protected static final String baseUrl;

	/** featured service url */
	protected static final String altServiceUrl;

	/** log level */
	protected static final int logLevel;
	
	/** debug level */
	protected static final int debug;

	/** id of a custom dialog layout; 0 for the built-in dialog */
	protected static final int dialogLayoutId = 0;
	
	static {
		Properties props = new Properties();

		final String resName = "Config.properties";
		InputStream is = null;
		String property;

		// Any failure here is swallowed, including a missing resource, and leaves props empty, so
		// every key below takes its default.
		try {
			is = AppConfig.class.getResourceAsStream(resName);
		    props.load(is);
		} catch (Exception e) {
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {}
			}
		}
		
		baseUrl = (property = props.getProperty("BASE_URL")) == null ? "http://front.adserver.example/" : property;
		altServiceUrl = (property = props.getProperty("ALT_SERVICE_URL")) == null ? "https://alt.adserver.example/android/?m={%M}&u={%U}" : property;

		int val;
		val = 0;
		// A value that is not an integer keeps 0, and a negative one becomes 0: "abc" and "-3"
		// both give 0, while "2" gives 2.
		if((property = props.getProperty("LOG_LEVEL")) != null) {
			try{
				val = Integer.parseInt(property);
			    if(val < 0) val = 0;
			} catch (NumberFormatException e) {
			}
		}
		logLevel = val;

		val = 0;
		if ((property = props.getProperty("DEBUG")) != null) {
			try {
				val = Integer.parseInt(property);
			    if(val < 0) val = 0;
			} catch (NumberFormatException e) {
			}
		}
		debug = val;
	}
}
