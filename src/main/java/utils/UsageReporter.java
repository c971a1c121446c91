package utils;

import java.net.URLEncoder;

import org.apache.log4j.Logger;

/**
 * Reports one run of the program to the vendor's web service. A failure is logged and ignored.
 */
public class UsageReporter {

    /**
     * reportUsage
     *
     * @param start
     * @param end
     * @param status
     */
    public void reportUsage(String start, String end, String status) {
        try {
            String requestString = "request=usage&product_name=ProbeIT"
                    + "&start=" + URLEncoder.encode(start, "UTF-8")
                    + "&end=" + URLEncoder.encode(end, "UTF-8")
                    + "&status=" + URLEncoder.encode(status, "UTF-8");
            logger.debug(ProductKey.callWebService(requestString));
        } catch (Exception ex) {
            logger.error("Usage report failed => " + ex);
        }
    }

    static final Logger logger = Logger.getLogger(UsageReporter.class);
}
